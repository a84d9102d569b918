package com.study.english.pronunciation.pronun;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.study.english.pronunciation.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.DatabaseHelper;
import app.adapter.PronunciationListAdapter;
import app.base.LayoutState;
import app.base.TemplateActivity;
import app.fragment.CompareWordFragment;
import app.fragment.ExpandableWordFragment;
import app.fragment.FragmentListPagerAdapter;
import app.fragment.PronunciationDetailFragment;
import app.fragment.PronunciationFragment;
import callback.OnSelectListener;
import model.Candidate;

/**
 * Hosts a header tab strip and a ViewPager for one sound: three pages, plus a fourth only when
 * hasExtraLessons() is true.
 */
public class MoTaAmActivity extends TemplateActivity implements OnSelectListener
{

    public TextView   titleView;
    public ViewPager  viewPager;
    public Candidate  lesson;
    public int        lessonId;

    public RecyclerView           headerRecycler;
    public PronunciationListAdapter headerAdapter;
    public LinearLayoutManager    layoutManager;
    public FragmentListPagerAdapter pagerAdapter;

    public PronunciationFragment  secondFragment;
    public ExpandableWordFragment firstFragment;
    public CompareWordFragment    thirdFragment;

    @Override
    public void onCreate(Bundle activityData)
    {
        super.onCreate(activityData);
        // Falls back to sound id 1 when the launching intent carries no currentItemID.
        lessonId = getIntent().getIntExtra("currentItemID", 1);
        lesson = DatabaseHelper.getInstance().getSoundInfo(lessonId);
        // Order matters: lesson must be loaded and the views bound before setupTitle reads
        // lesson.getSymbol(), writes titleView and sets the pager adapter.
        bindViews();
        setupTitle();
    }

    /**
     * Header tab clicked -> switch page.
     * <p>
     * 0 = Cách phát âm (first slide)
     * 1 = Dấu hiệu nhận biết (second slide)
     * 2 = Ví dụ (third slide)
     * 3 = Phân biệt từ (fourth slide, if present)
     */
    public void onRecyclerClick(View view)
    {
        try
        {
            TextView itemView = (TextView) view.findViewById(R.id.txtPronunciation);
            String clicked = itemView.getText().toString();

            // Tabs are matched by their visible label, so these strings must stay the same ones
            // getTabTitles() adds. Page indexes follow the fragment order in setupViewPager.
            if (clicked.equals(getString(R.string.cachphatam)))
            {
                viewPager.setCurrentItem(0);
                layoutManager.scrollToPosition(1);
            }

            if (clicked.equals(getString(R.string.dauhieunhanbiet)))
            {
                viewPager.setCurrentItem(1);
            }

            if (clicked.equals(getString(R.string.vidu)))
            {
                viewPager.setCurrentItem(2);
            }

            if (clicked.equals(getString(R.string.phanbiettu)))
            {
                // Page 3 exists only while hasExtraLessons() is true for the shown sound;
                // ViewPager clamps a larger index to its last page.
                viewPager.setCurrentItem(3);
                layoutManager.scrollToPosition(4);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void attachState(LayoutState state)
    {
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.layout_phat_am;
    }

    /**
     * Check whether the current sound has word-distinction lessons available.
     */
    public final boolean hasExtraLessons()
    {
        // Queried again on each call. getTabTitles and setupViewPager each call it, and onSelect
        // adds or removes the last tab and page when the result changes.
        return DatabaseHelper.getInstance().countSsByVid(lessonId) > 0;
    }

    public final void setupViewPager()
    {
        List<Fragment> fragments = new ArrayList<Fragment>();

        // Page order must match the tab order in getTabTitles and the indexes in onRecyclerClick:
        // detail, firstFragment, secondFragment, then the optional thirdFragment.
        PronunciationDetailFragment detailFragment = new PronunciationDetailFragment();
        detailFragment.lesson = lesson;
        detailFragment.listener = this;
        fragments.add(detailFragment);

        firstFragment = new ExpandableWordFragment();
        firstFragment.lesson = lesson;
        fragments.add(firstFragment);

        secondFragment = new PronunciationFragment();
        secondFragment.lesson = lesson;
        fragments.add(secondFragment);

        // thirdFragment stays null when there are no extra lessons; onSelect checks for that.
        if (hasExtraLessons())
        {
            thirdFragment = new CompareWordFragment();
            thirdFragment.lesson = lesson;
            fragments.add(thirdFragment);
        }

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

        // Keeps every page alive off screen: the pages load their data only in onCreate, so a
        // page whose view the pager destroyed would come back empty.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Find and store references to every view used by this activity.
     */
    public void bindViews()
    {
        titleView = (TextView) findViewById(R.id.txtTitle);
        viewPager = (ViewPager) findViewById(R.id.viewpager_main);

        headerRecycler = (RecyclerView) findViewById(R.id.recyclerviewHeader);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        headerRecycler.setLayoutManager(layoutManager);

        headerAdapter = new PronunciationListAdapter(getTabTitles());
        headerRecycler.setAdapter(headerAdapter);
    }

    /**
     * Set up the heading and build the view pager.
     */
    public void setupTitle()
    {
        titleView.setText(getString(R.string.huongdanphatam) + ": /" + lesson.getSymbol() + "/");
        setupViewPager();
    }

    /**
     * Build the list of header tab labels for the header recycler adapter.
     */
    public final ArrayList<String> getTabTitles()
    {
        ArrayList<String> titleList = new ArrayList<String>();

        titleList.add(getString(R.string.cachphatam));
        titleList.add(getString(R.string.dauhieunhanbiet));
        titleList.add(getString(R.string.vidu));

        // Phân biệt từ
        if (hasExtraLessons())
        {
            titleList.add(getString(R.string.phanbiettu));
        }

        return titleList;
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            try
            {
                // Keeps the highlighted header tab in step with the pager position passed to this
                // callback.
                headerAdapter.setSelectedPosition(position);
                headerAdapter.notifyDataSetChanged();
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageSelected(int position)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    /**
     * Called by PronunciationDetailFragment, which holds this activity as its listener. soundId
     * is passed to getSoundInfo, and lessonId is then taken from the loaded record's
     * getSoundId().
     */
    @Override
    public void onSelect(int soundId)
    {
        lesson = DatabaseHelper.getInstance().getSoundInfo(soundId);
        lessonId = lesson.getSoundId();

        titleView.setText(getString(R.string.huongdanphatam) + ": /" + lesson.getSymbol() + "/");

        secondFragment.lesson = lesson;
        secondFragment.initData();
        // The comparison page only exists when the sound had word-distinction lessons
        if (thirdFragment != null)
        {
            thirdFragment.lesson = lesson;
            thirdFragment.loadWordsInBackground();
        }
        // The comparison page and its tab are added or removed when the new sound differs
        if (hasExtraLessons() != (pagerAdapter.getCount() > 3))
        {
            if (thirdFragment == null)
            {
                thirdFragment = new CompareWordFragment();
                thirdFragment.lesson = lesson;
            }
            if (hasExtraLessons())
            {
                pagerAdapter.fragments.add(thirdFragment);
                headerAdapter.items.add(getString(R.string.phanbiettu));
            }
            else
            {
                pagerAdapter.fragments.remove(thirdFragment);
                headerAdapter.items.remove(getString(R.string.phanbiettu));
            }
            headerAdapter.notifyDataSetChanged();
        }
        // Every fragment gets the new lesson before loadGroupsInBackground and the adapter refresh, so they all
        // show the same sound.
        firstFragment.lesson = lesson;

        firstFragment.loadGroupsInBackground(soundId);

        pagerAdapter.notifyDataSetChanged();
    }
}
