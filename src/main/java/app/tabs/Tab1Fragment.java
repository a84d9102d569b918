/*
 * First tab: inflates tab1 and, once its activity exists, puts a new MainFragment into its
 * template container.
 */
package app.tabs;

import android.os.Bundle;

import com.study.english.pronunciation.R;

import app.base.LayoutState;
import app.base.SpeechFragment;
import app.pronunciation.ui.MainFragment;

public class Tab1Fragment extends SpeechFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.tab1;
    }

    @Override
    public void attachState(LayoutState state) {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This has to come before replaceContent, which reads the id both as the target and to
        // pass on.
        setTemplateLayoutId(R.id.templateLayoutID1);
        replaceContent(new MainFragment());
    }
}
