/*
 * Device queries for the SDK. One returns a country code, trying the SIM, then the network, then
 * the default locale, and upper-cases it. The other reports whether a package is installed by
 * asking PackageManager for its info.
 */
package home.solo.launcher.free.sdk.network.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

    /**
     * The SIM's country, else the network's, else the locale's.
     */
    public static String getCountryISOCode(Context context) {
        String code = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            code = tm.getSimCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language, so "de" always
        // becomes "DE".
        return code.toUpperCase(Locale.US);
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
