/*
 * Base activity that sets its content layout. Unless the isRemoveAds preference is true, it lets
 * the subclass fill the layout state and then dispatches the layout callback.
 */
package app.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.prefs.Preferences;

public abstract class TemplateActivity extends LayoutActivity {

    public abstract void attachState(LayoutState state);

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which has already created the state that attachState
        // receives.
        setContentView(getLayoutResId());

        //Kiểm tra cờ trong SharePreferences là Remove Ads
        if (!Preferences.getInstance().getBoolean("isRemoveAds", false)) {

            Log.v("ADS", "App có quảng cáo");
            attachState(getScreenState());
            dispatchLayoutCallback();
        } else {
            Log.v("ADS", "App đã mua");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (Preferences.getInstance().getBoolean("isRemoveAds", false))
                getScreenState().applyLayout();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes a View so that a layout's onClick attribute can bind to it; it only triggers back
     * navigation.
     */
    public void onBackPress(View view) {
        onBackPressed();
    }
}
