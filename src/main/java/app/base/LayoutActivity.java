package app.base;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.study.english.pronunciation.R;

public class LayoutActivity extends AppCompatActivity {
    public LayoutState screenState;
    //dùng để load Quảng cáo
    public LayoutCallback layoutCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A callback assigned before super.onCreate is kept; the state is built in any case.
        this.screenState = new LayoutState(this);
        if (this.layoutCallback == null) {
            this.layoutCallback = this.screenState;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void dispatchLayoutCallback() {
        if (layoutCallback != null) {
            // The tablet check comes first, so on tablets the orientation flags are ignored.
            if (getResources().getBoolean(R.bool.isTablet)) {
                //Kiểm tra Platform android là Tablet
                Log.v("Table", "Tablet");
                layoutCallback.onTabletLayout();
            } else {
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
                    layoutCallback.onActivityLayout(this);
                }
            }
        }
    }

    public LayoutState getScreenState() {
        return screenState;
    }
}
