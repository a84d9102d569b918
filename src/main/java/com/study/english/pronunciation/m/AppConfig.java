package com.study.english.pronunciation.m;

/**
 * Ad unit ids, product ids and keys. Their values are hidden, so every id here is empty. The
 * byte converters hand back their input: the bundled database text and the stored user blob are
 * plain.
 */
public class AppConfig {
    public static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String googleBanner1() {
        return "";
    }

    public String googleBanner2() {
        return "";
    }

    public String googleBanner3() {
        return "";
    }

    public String googleBanner4() {
        return "";
    }

    public String googleBanner5() {
        return "";
    }

    public String googleInterstial1() {
        return "";
    }

    public String googleInterstial2() {
        return "";
    }

    public String faceBanner1() {
        return "";
    }

    public String faceBanner2() {
        return "";
    }

    public String faceBanner3() {
        return "";
    }

    public String faceBanner4() {
        return "";
    }

    public String faceBanner5() {
        return "";
    }

    public String faceInterstial1() {
        return "";
    }

    public String faceNative1() {
        return "";
    }

    public String faceNative2() {
        return "";
    }

    public String skuMonthly() {
        return "";
    }

    public String skuHalfYear() {
        return "";
    }

    public String skuYearly() {
        return "";
    }

    public String skuPremium() {
        return "";
    }

    public String licenseApp() {
        return "";
    }

    public String youtubeAPIID() {
        return "";
    }

    /**
     * Text read from the bundled database.
     */
    public byte[] gmText(byte[] data) {
        return data;
    }

    /**
     * User blob read from the database.
     */
    public byte[] gmUserInfo(byte[] data) {
        return data;
    }

    /**
     * User blob written to the database.
     */
    public byte[] mhUserInfo(byte[] data) {
        return data;
    }
}
