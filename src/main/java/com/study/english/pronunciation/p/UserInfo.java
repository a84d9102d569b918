package com.study.english.pronunciation.p;

import java.io.Serializable;

import app.json.JsonField;

public class UserInfo implements Serializable {
    @JsonField("UserID")
    private String UserID;
    @JsonField("UserName")
    private String UserName;
    private boolean signedIn;
    @JsonField("ISBUY")
    private boolean ISBUY;
    @JsonField("ISTransfer")
    private boolean ISTransfer;
    @JsonField("FullName")
    private String FullName;
    @JsonField("Gender")
    private int Gender;
    @JsonField("Country")
    private String Country;
    @JsonField("FacebookID")
    private String FacebookID;
    @JsonField("GoogleID")
    private String GoogleID;
    @JsonField("GoogleMail")
    private String GoogleMail;
    @JsonField("FacebookPhone")
    private String FacebookPhone;
    @JsonField("GooglePhone")
    private String GooglePhone;
    @JsonField("AvatarFaceURL")
    private String AvatarFaceURL;
    @JsonField("AvatarGoogleURL")
    private String AvatarGoogleURL;
    @JsonField("IsSync")
    private int IsSync;
    @JsonField("Manufacture")
    private String Manufacture;
    @JsonField("OSName")
    private String OSName;
    @JsonField("OSVersion")
    private String OSVersion;
    @JsonField("OSDevice")
    private int OSDevice;
    @JsonField("Screen")
    private String Screen;
    @JsonField("Package")
    private String Package;
    @JsonField("FacebookMail")
    private String FacebookMail;
    @JsonField("AppName")
    private String AppName;
    @JsonField("ExternalAccessToken")
    private String ExternalAccessToken;
    @JsonField("ExternalType")
    private int ExternalType;
    @JsonField("Provider")
    private String Provider;
    @JsonField("PictureProfile")
    private String PictureProfile;
    @JsonField("ModifiedDate")
    private String ModifiedDate;

    /**
     * Same value as isISBUY().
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

    public boolean isISBUY() {
        return ISBUY;
    }

    public boolean isISTransfer() {
        return ISTransfer;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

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
     * Setters store values as given. Null strings are accepted, and nothing is validated or
     * trimmed.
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
     * Default is false.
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
