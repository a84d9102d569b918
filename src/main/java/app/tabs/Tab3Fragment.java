/*
 * Third tab: inflates tab3, leaves the layout state untouched and shows a new
 * PronunciationQuizFragment in its template container.
 */
package app.tabs;

import android.os.Bundle;

import com.study.english.pronunciation.R;

import app.base.LayoutState;
import app.base.SpeechFragment;
import app.pronunciation.ui.PronunciationQuizFragment;

public class Tab3Fragment extends SpeechFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.tab3;
    }

    @Override
    public void attachState(LayoutState state) {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The container id must be set before replaceContent, which targets it and passes it to
        // the quiz fragment.
        setTemplateLayoutId(R.id.templateLayoutID3);
        replaceContent(new PronunciationQuizFragment());
    }
}
