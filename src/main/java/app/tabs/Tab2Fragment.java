/*
 * Second tab: inflates tab2 and fills its template container with a fresh StressFragment each time
 * onActivityCreated runs.
 */
package app.tabs;

import android.os.Bundle;

import com.study.english.pronunciation.R;

import app.base.LayoutState;
import app.base.SpeechFragment;
import app.pronunciation.ui.StressFragment;

public class Tab2Fragment extends SpeechFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.tab2;
    }

    @Override
    public void attachState(LayoutState state) {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set first, because replaceContent uses this id as the target container and hands it on.
        setTemplateLayoutId(R.id.templateLayoutID2);
        replaceContent(new StressFragment());
    }
}
