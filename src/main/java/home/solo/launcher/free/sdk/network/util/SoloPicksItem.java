package home.solo.launcher.free.sdk.network.util;

/**
 * One offer: the app to install, and the install postback url and company that ADInstallDB keeps.
 */
public class SoloPicksItem {
    /**
     * The fields never change after construction. posturl and company may be empty strings when
     * the server left them out.
     */
    private final String appPackage, posturl, company;

    public SoloPicksItem(String appPackage, String posturl, String company) {
        this.appPackage = appPackage;
        this.posturl = posturl;
        this.company = company;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getPosturl() {
        return posturl;
    }

    public String getCompany() {
        return company;
    }
}
