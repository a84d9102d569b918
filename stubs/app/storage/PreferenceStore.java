// Stand-in for the server call that pushes a signed-in user's premium flag; it only records its arguments.
package storage;

import com.study.english.pronunciation.p.UserInfo;

public class PreferenceStore {
    public static volatile UserInfo lastUser;
    public static volatile boolean lastPremium;

    public static void updatePremiumStatus(UserInfo user, boolean premium) {
        lastUser = user;
        lastPremium = premium;
    }
}
