/*
 * Exercises the translate views of the main screen with `Translator` pointed at a local
 * `TranslatorServer` over HTTPS. Before each test the server's socket factory becomes the default
 * for `HttpsURLConnection`, the host and token URL are redirected to it and the cached token time
 * is cleared; the server is closed after each test. `pick` opens a language row's popup menu,
 * finds its list in the newest window and clicks the item with the given title. `translate` fills
 * the input, taps the button and waits for the progress view to be gone. The server's request log
 * shows which calls the app made and in what order.
 */
package app.pronunciation.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import app.prefs.Preferences;
import app.translate.Translator;
import servers.TranslatorServer;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TranslateTest extends AppTest {
    private TranslatorServer server;
    private MainActivity main;

    @Before
    public void startServerAndOpenTheTab() throws Exception {
        server = new TranslatorServer();
        // Every `HttpsURLConnection` opened after this uses the server's socket factory, so the
        // app's calls reach the local server.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.socketFactory());
        Translator.host = server.url();
        Translator.tokenUrl = server.url() + "/sts/v1.0/issueToken";
        // A null timestamp means no token is cached, so the first translation of each test must
        // fetch one; the expected request lists start from that.
        Translator.tokenTimestamp = null;
        db();
        main = open(MainActivity.class);
        // The views are looked up across the whole activity, not inside one tab.
        click(main.findViewById(R.id.tab3));
    }

    @After
    public void stopServer() {
        server.close();
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /** Opens the language menu of the row and picks the item with the title. */
    private void pick(int row, String title) {
        click(view(row));
        // The popup menu is the newest view the window manager holds, so the last entry is
        // searched for its list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // Clicks by position and then idles the main looper so the menu's callback has run
                // before the caller checks anything.
                list.performItemClick(null, i, i);
                shadowOf(main.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no item has the title, so a misspelt language fails the test.
        fail("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first `ListView` met, or null when the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void translate(String text) {
        ((EditText) view(R.id.edtOriginalWord)).setText(text);
        click(view(R.id.btnTranslate));
        // The progress view is gone once the call has ended; for blank input it is never shown, so
        // the wait passes at once.
        waitFor(() -> view(R.id.prWaiting).getVisibility() == View.GONE);
    }

    @Test
    public void languagesArePickedFromTheMenuSavedSwappedAndTheInputCleared() {
        pick(R.id.lnOrLanguage, "French");
        pick(R.id.lnTaLanguage, "Korea");
        assertEquals("French", ((TextView) view(R.id.txtOriginalLanguage)).getText().toString());
        assertEquals("Korea", Preferences.getInstance().getString(Preferences.targetLanguageKey));
        EditText input = view(R.id.edtOriginalWord);
        input.setText("bonjour");
        assertEquals(View.VISIBLE, view(R.id.btnClear).getVisibility());
        // a new target keeps the text, a new source language clears it
        pick(R.id.lnTaLanguage, "Thai");
        assertEquals("bonjour", input.getText().toString());
        pick(R.id.lnOrLanguage, "German");
        assertEquals("", input.getText().toString());

        // Swapping exchanges both labels and both saved languages.
        click(view(R.id.btnChange));
        assertEquals("Thai", ((TextView) view(R.id.txtOriginalLanguage)).getText().toString());
        assertEquals("German", ((TextView) view(R.id.txtTargetLanguage)).getText().toString());
        assertEquals("Thai", Preferences.getInstance().getString(Preferences.originalLanguageKey));
        assertEquals("German", Preferences.getInstance().getString(Preferences.targetLanguageKey));

        input.setText("hello");
        click(view(R.id.btnClear));
        assertEquals("", input.getText().toString());
        // Clearing the text also hides the clear button.
        assertEquals(View.INVISIBLE, view(R.id.btnClear).getVisibility());
    }

    @Test
    public void translationShowsUnderTheInputAndTheTokenIsReused() {
        pick(R.id.lnTaLanguage, "Japanese");
        translate("Good morning");
        TextView result = view(R.id.txtTargetWord);
        assertEquals(View.VISIBLE, result.getVisibility());
        // The server echoes the text with the target code in brackets, here "ja" for Japanese.
        assertEquals("[ja] Good morning", result.getText().toString());
        translate("Good night");
        assertEquals("[ja] Good night", result.getText().toString());
        // One token request serves both translations: the token is fetched once and reused.
        assertEquals(List.of("/sts/v1.0/issueToken", "/translate", "/translate"), server.requests);
    }

    @Test
    public void noNetworkShowsAToastAndBlankInputIsNotSent() {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // The connected network is kept so it can be restored for the blank input check.
        shadowOf(cm).setActiveNetworkInfo(null);
        translate("Hello");
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(connected);
        translate("   ");
        assertEquals(View.GONE, view(R.id.prWaiting).getVisibility());
        // Neither the offline attempt nor the blank input produced any request.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aFailedCallEndsInTheErrorTextAndTheTokenIsFetchedAgain() {
        // The token URL points to a path the server does not serve, so the token fetch fails and
        // no translate call follows.
        Translator.tokenUrl = server.url() + "/sts/v1.0/noSuchPath";
        translate("Hello");
        TextView result = view(R.id.txtTargetWord);
        assertTrue(server.requests.isEmpty());
        // The failure is shown in the result view as the input error text, and the view is made
        // visible.
        assertEquals(main.getString(R.string.errorInput), result.getText().toString());
        assertEquals(View.VISIBLE, result.getVisibility());
        // After the failed attempt no token is cached, so this call fetches one again and
        // translates into the default "en".
        Translator.tokenUrl = server.url() + "/sts/v1.0/issueToken";
        translate("Hello");
        assertEquals("[en] Hello", result.getText().toString());
    }

    @Test
    public void everyMenuTitleHasItsOwnLanguageCode() {
        android.widget.PopupMenu menu = new android.widget.PopupMenu(main, view(R.id.lnTaLanguage));
        menu.inflate(R.menu.menu_choose_language);
        java.util.Set<String> codes = new java.util.HashSet<>();
        TranslateFragment fragment = new TranslateFragment();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            codes.add(fragment.toLanguageCode(menu.getMenu().getItem(i).getTitle().toString()));
        }
        // The set keeps one entry for each distinct code, so this requires that the menu titles
        // give 17 different codes.
        assertEquals(17, codes.size());
    }
}
