/*
 * Holds app and ad version info together with bilingual titles, ad links, a server link and a
 * notified flag. It has no logic beyond getters and setters: values are stored as given, with no
 * validation.
 */
package com.study.english.pronunciation.p;

/**
 * Fields are package-private, so other classes in this package can read and write them without the
 * accessors; notified defaults to false and the version numbers default to 0.
 */
public class AppModel {
    int appVersion;
    int adsVersion;
    String appVersionTitleEN;
    String appVersionTitleVI;
    String adsTitleVI;

    public String getAppVersionTitleEN() {
        return appVersionTitleEN;
    }

    public String getAppVersionTitleVI() {
        return appVersionTitleVI;
    }

    public String getAdsTitleVI() {
        return adsTitleVI;
    }

    public String getAdsTitleEN() {
        return adsTitleEN;
    }

    public String getAdsLinkEN() {
        return adsLinkEN;
    }

    public String getAdsLinkVN() {
        return adsLinkVN;
    }

    /**
     * The English ad title and both ad links are declared here, below their getters; they are
     * ordinary fields like the ones at the top.
     */
    String adsTitleEN;
    String adsLinkEN;
    String adsLinkVN;

    /**
     * serverLink is stored as given and returned unchanged by getServerLink.
     */
    public void setServerLink(String serverLink) {
        this.serverLink = serverLink;
    }

    String serverLink;

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    boolean notified;


    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAdsVersion(int adsVersion) {
        this.adsVersion = adsVersion;
    }

    public void setAppVersionTitleEN(String appVersionTitleEN) {
        this.appVersionTitleEN = appVersionTitleEN;
    }

    public void setAppVersionTitleVI(String appVersionTitleVI) {
        this.appVersionTitleVI = appVersionTitleVI;
    }

    public void setAdsTitleVI(String adsTitleVI) {
        this.adsTitleVI = adsTitleVI;
    }

    public void setAdsTitleEN(String adsTitleEN) {
        this.adsTitleEN = adsTitleEN;
    }

    public void setAdsLinkEN(String adsLinkEN) {
        this.adsLinkEN = adsLinkEN;
    }

    public void setAdsLinkVN(String adsLinkVN) {
        this.adsLinkVN = adsLinkVN;
    }




    public int getAdsVersion() {
        return adsVersion;
    }

    public String getServerLink() {
        return serverLink;
    }

    public int getAppVersion() {
        return appVersion;
    }
}
