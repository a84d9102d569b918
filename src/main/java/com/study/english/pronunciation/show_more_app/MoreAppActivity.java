package com.study.english.pronunciation.show_more_app;

import android.os.Bundle;
import android.widget.ListView;

import com.study.english.pronunciation.R;

import app.ads.DatabaseHelper;
import app.base.LayoutState;
import app.base.TemplateActivity;
import app.moreapps.MoreAppAdapter;

/**
 * Lists the other apps stored in the bundled database.
 */
public class MoreAppActivity extends TemplateActivity {
    public ListView appList;
    public MoreAppAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter casts its context to Activity when it opens the store.
        adapter = new MoreAppAdapter(this);
        adapter.setItems(DatabaseHelper.getInstance().getMoreApps());
        appList = findViewById(R.id.lvMoreApp);
        appList.setAdapter(adapter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_more_app;
    }

    @Override
    public void attachState(LayoutState state) {
    }
}
