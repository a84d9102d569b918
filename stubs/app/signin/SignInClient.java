// Stand-in for Google Sign-In: returns the account in `next` (a test sets it; null means cancelled).
package signin;

import android.content.Context;

public class SignInClient {

    public static class Account {
        public final String id;
        public final String displayName;
        public final String email;
        public final String photoUrl;

        public Account(String id, String displayName, String email, String photoUrl) {
            this.id = id;
            this.displayName = displayName;
            this.email = email;
            this.photoUrl = photoUrl;
        }
    }

    public static final Account TEST_ACCOUNT = new Account("local-test-user", "Test User", "test.user@example.com", "");

    public static Account next = TEST_ACCOUNT;

    public static Account signIn(Context context) {
        return next;
    }
}
