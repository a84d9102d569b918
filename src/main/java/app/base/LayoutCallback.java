package app.base;

import android.app.Activity;

/**
 * Mô tả việc load Ads theo kiểu layout
 */

public interface LayoutCallback {

    void onActivityLayout(Activity activity);

    /**
     * LayoutActivity calls this instead of the orientation callbacks when R.bool.isTablet is true.
     */
    void onTabletLayout();

    void onLandscapeLayout();

    void onPortraitLayout();
}
