/*
 * Base fragment that builds a LayoutState from its view once the view exists. The state serves
 * both as the orientation flags and as the default layout callback, and dispatchLayoutCallback
 * uses those flags to pick at most one callback.
 */
package app.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public LayoutState screenState;
    //dùng để load Quảng cáo
    public LayoutCallback layoutCallback;

    /**
     * Checks portrait, then landscape, then hasActivity, and calls only the first one that is
     * true; if all three are false, nothing is called. screenState is dereferenced here, so call
     * this only after onViewCreated.
     */
    public void dispatchLayoutCallback() {
        if (layoutCallback != null) {
            Log.v("Table", "Smartphone");
            //Kiểm tra quảng cáo Portrait
            if (screenState.isPortrait) {
                layoutCallback.onPortraitLayout();
            }
            //Kiểm tra quảng cáo Landscape
            else if (screenState.isLandscape) {
                layoutCallback.onLandscapeLayout();
            }
            //Load ở các dạng layout khác
            else if (screenState.hasActivity) {
                layoutCallback.onActivityLayout(getActivity());
            }
        }
    }

    public LayoutState getScreenState() {
        return screenState;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        this.screenState = new LayoutState(view);
        // The state is also the callback; its callback methods are empty, so a subclass has to
        // assign another callback to get any effect.
        this.layoutCallback = this.screenState;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
