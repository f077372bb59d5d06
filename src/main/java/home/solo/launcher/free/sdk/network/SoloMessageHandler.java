/*
 * Handler that reopens loading notices: message 1, which SoloRequest sends with a one-second
 * delay, sets loadingAllowed back to true.
 */
package home.solo.launcher.free.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SoloMessageHandler extends Handler {

    SoloMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 1:
            SoloRequest.loadingAllowed = true;
            break;
        }
    }
}
