/*
 * Fourth tab: inflates tab4 and places a new TranslateFragment in its template container once the
 * activity is created.
 */
package app.tabs;

import android.os.Bundle;

import com.study.english.pronunciation.R;

import app.base.LayoutState;
import app.base.SpeechFragment;
import app.pronunciation.ui.TranslateFragment;

public class Tab4Fragment extends SpeechFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.tab4;
    }

    @Override
    public void attachState(LayoutState state) {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: replaceContent reads templateLayoutId as the target and copies it into
        // the new fragment.
        setTemplateLayoutId(R.id.templateLayoutID4);
        replaceContent(new TranslateFragment());
    }
}
