/*
 * Holds a screen's host (an activity or a root view) together with layout flags and text fields.
 * It implements LayoutCallback with empty methods, so when it is used as the callback, dispatching
 * does nothing.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class LayoutState implements LayoutCallback {
    public View rootView;
    public Context context;
    /**
     * Every flag starts false and nothing in this class sets one.
     */
    public boolean isTablet = false;
    public boolean isFullscreen = false;
    public boolean isPortrait = false;
    public boolean hasActivity = false;
    public boolean isLandscape = false;
    public Activity hostActivity;
    public String title = "";
    public String subtitle = "";
    public String header = "";
    public String footer = "";
    public String caption = "";

    public LayoutState(Activity hostActivity) {
        this.hostActivity = hostActivity;
        this.context = hostActivity;
    }

    /**
     * The context comes from the view; hostActivity stays null here and hasActivity stays false.
     */
    public LayoutState(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
    }

    public void applyLayout() {
    }

    @Override
    public void onActivityLayout(Activity activity) {
    }

    @Override
    public void onTabletLayout() {
    }

    @Override
    public void onLandscapeLayout() {
    }

    @Override
    public void onPortraitLayout() {
    }
}
