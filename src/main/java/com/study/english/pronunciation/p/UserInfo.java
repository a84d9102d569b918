/*
 * Carries one user's account, login-provider, device and purchase data as plain fields with
 * getters and setters. Each SerializedName key matches the JSON name exactly, so Gson reads and
 * writes those names, capital letters included. signedIn has no annotation; with Gson's default
 * naming it appears under its Java name. In the launch screen, the migration sets signedIn to true
 * before saving a restored record, and ISBUY decides how the remove-ads preference is synced.
 * Implementing Serializable lets the whole object be passed through Java serialization, for
 * example in an Intent extra.
 */
package com.study.english.pronunciation.p;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Serializable {
    @SerializedName("UserID")
    private String UserID;
    @SerializedName("UserName")
    private String UserName;
    /**
     * Local sign-in flag, not mapped by SerializedName; the splash migration forces it to true
     * when it copies a user into the new database.
     */
    private boolean signedIn;
    @SerializedName("ISBUY")
    private boolean ISBUY;
    @SerializedName("ISTransfer")
    private boolean ISTransfer;
    @SerializedName("FullName")
    private String FullName;
    /**
     * Stored as a raw int with no range check; the same holds for IsSync, OSDevice and
     * ExternalType below.
     */
    @SerializedName("Gender")
    private int Gender;
    @SerializedName("Country")
    private String Country;
    @SerializedName("FacebookID")
    private String FacebookID;
    @SerializedName("GoogleID")
    private String GoogleID;
    @SerializedName("GoogleMail")
    private String GoogleMail;
    @SerializedName("FacebookPhone")
    private String FacebookPhone;
    @SerializedName("GooglePhone")
    private String GooglePhone;
    @SerializedName("AvatarFaceURL")
    private String AvatarFaceURL;
    @SerializedName("AvatarGoogleURL")
    private String AvatarGoogleURL;
    @SerializedName("IsSync")
    private int IsSync;
    @SerializedName("Manufacture")
    private String Manufacture;
    @SerializedName("OSName")
    private String OSName;
    @SerializedName("OSVersion")
    private String OSVersion;
    @SerializedName("OSDevice")
    private int OSDevice;
    @SerializedName("Screen")
    private String Screen;
    @SerializedName("Package")
    private String Package;
    @SerializedName("FacebookMail")
    private String FacebookMail;
    @SerializedName("AppName")
    private String AppName;
    /**
     * Held as a plain string like the other fields and returned unchanged by its getter.
     */
    @SerializedName("ExternalAccessToken")
    private String ExternalAccessToken;
    @SerializedName("ExternalType")
    private int ExternalType;
    @SerializedName("Provider")
    private String Provider;
    @SerializedName("PictureProfile")
    private String PictureProfile;
    /**
     * Kept as the string received, with no date parsing or format check.
     */
    @SerializedName("ModifiedDate")
    private String ModifiedDate;

    /**
     * Returns the same field as isISBUY; the two accessors are interchangeable.
     */
    public boolean ISBUY() {
        return ISBUY;
    }

    public String getAppName() {
        return AppName;
    }

    public String getAvatarFaceURL() {
        return AvatarFaceURL;
    }

    public String getAvatarGoogleURL() {
        return AvatarGoogleURL;
    }

    public String getCountry() {
        return Country;
    }

    public String getExternalAccessToken() {
        return ExternalAccessToken;
    }

    public int getExternalType() {
        return ExternalType;
    }

    public String getFacebookID() {
        return FacebookID;
    }

    public String getFacebookMail() {
        return FacebookMail;
    }

    public String getFacebookPhone() {
        return FacebookPhone;
    }

    public String getFullName() {
        return FullName;
    }

    public int getGender() {
        return Gender;
    }

    public String getGoogleID() {
        return GoogleID;
    }

    public String getGoogleMail() {
        return GoogleMail;
    }

    public String getGooglePhone() {
        return GooglePhone;
    }

    public int getIsSync() {
        return IsSync;
    }

    public String getManufacture() {
        return Manufacture;
    }

    public String getModifiedDate() {
        return ModifiedDate;
    }

    public int getOSDevice() {
        return OSDevice;
    }

    public String getOSName() {
        return OSName;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getPackage() {
        return Package;
    }

    public String getPictureProfile() {
        return PictureProfile;
    }

    public String getProvider() {
        return Provider;
    }

    public String getScreen() {
        return Screen;
    }

    public String getUserID() {
        return UserID;
    }

    public String getUserName() {
        return UserName;
    }

    /**
     * Same value as ISBUY(); changing one accessor's behaviour would make the two disagree.
     */
    public boolean isISBUY() {
        return ISBUY;
    }

    public boolean isISTransfer() {
        return ISTransfer;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /**
     * The setters assign values as given, with no null or format checks, and change only this
     * object; nothing is saved until a caller stores it.
     */
    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setAvatarFaceURL(String avatarFaceURL) {
        AvatarFaceURL = avatarFaceURL;
    }

    public void setAvatarGoogleURL(String avatarGoogleURL) {
        AvatarGoogleURL = avatarGoogleURL;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public void setExternalAccessToken(String externalAccessToken) {
        ExternalAccessToken = externalAccessToken;
    }

    public void setExternalType(int externalType) {
        ExternalType = externalType;
    }

    public void setFacebookID(String facebookID) {
        FacebookID = facebookID;
    }

    public void setFacebookMail(String facebookMail) {
        FacebookMail = facebookMail;
    }

    public void setFacebookPhone(String facebookPhone) {
        FacebookPhone = facebookPhone;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public void setGoogleID(String googleID) {
        GoogleID = googleID;
    }

    public void setGoogleMail(String googleMail) {
        GoogleMail = googleMail;
    }

    public void setGooglePhone(String googlePhone) {
        GooglePhone = googlePhone;
    }

    /**
     * The parameter has the same name as the field, so this. is what makes the assignment reach
     * the field; the same applies to setISTransfer, setOSDevice, setOSName, setOSVersion and
     * setSignedIn.
     */
    public void setISBUY(boolean ISBUY) {
        this.ISBUY = ISBUY;
    }

    public void setISTransfer(boolean ISTransfer) {
        this.ISTransfer = ISTransfer;
    }

    public void setIsSync(int isSync) {
        IsSync = isSync;
    }

    public void setManufacture(String manufacture) {
        Manufacture = manufacture;
    }

    public void setModifiedDate(String modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    public void setOSDevice(int OSDevice) {
        this.OSDevice = OSDevice;
    }

    public void setOSName(String OSName) {
        this.OSName = OSName;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    /**
     * The parameter is called aPackage because package is a Java keyword and cannot be used as a
     * name.
     */
    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public void setPictureProfile(String pictureProfile) {
        PictureProfile = pictureProfile;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public void setScreen(String screen) {
        Screen = screen;
    }

    /**
     * The splash migration calls this with true before saving a restored user.
     */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
