package com.study.english.pronunciation.m;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.pronun.DetailActivity;
import com.study.english.pronunciation.service.CheckBuyAppService;
import com.study.english.pronunciation.service.ShowNotificationReceiver;
import com.study.english.pronunciation.stress.SoAmTietActivity;
import com.study.english.pronunciation.stress.StressActivity;
import com.study.english.pronunciation.stress.WritePhoneticActitivty;
import com.study.english.pronunciation.stress.XacDinhTrongAmActivity;

import java.util.Calendar;

import app.ads.DatabaseHelper;
import app.base.LayoutState;
import app.base.TemplateActivity;
import app.prefs.Preferences;
import app.tabs.FragmentFactory;
import app.tabs.Tab1Fragment;
import app.tabs.Tab2Fragment;
import app.tabs.Tab3Fragment;
import app.tabs.Tab4Fragment;
import app.tabs.Tab5Fragment;
import app.tabs.TabPagerAdapter;
import model.Candidate;

/**
 * Main screen: five tabs in a pager (sounds, stress, speaking, translate, settings). The tabs'
 * layouts call the click handlers below from XML.
 */
public class MainActivity extends TemplateActivity {
    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = findViewById(R.id.mainPager);
        // Each tab puts its content fragment into its own container, so every page stays alive.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                FragmentFactory.createFragment(Tab1Fragment.class),
                FragmentFactory.createFragment(Tab2Fragment.class),
                FragmentFactory.createFragment(Tab3Fragment.class),
                FragmentFactory.createFragment(Tab4Fragment.class),
                FragmentFactory.createFragment(Tab5Fragment.class)));
        // Re-checks the purchases and stores the remove-ads state.
        startService(new Intent(this, CheckBuyAppService.class));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void attachState(LayoutState state) {
    }

    /**
     * Tab bar: the view's tag is the page index, 0 to 4.
     */
    public void onTabClick(View view) {
        pager.setCurrentItem(Integer.parseInt(view.getTag().toString()));
    }

    /**
     * Sound chart cell: the tag is the sound's VID, the content description its term.
     */
    public void onSoundClick(View view) {
        Candidate sound = DatabaseHelper.getInstance().getSoundInfo(Integer.parseInt(view.getTag().toString()));
        sound.setTerm(String.valueOf(view.getContentDescription()));
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("DetailActivity", sound);
        startActivity(intent);
    }

    /**
     * Stress rule: the tag is the rule id.
     */
    public void onStressRuleClick(View view) {
        Intent intent = new Intent(this, StressActivity.class);
        intent.putExtra("RuleID", Integer.parseInt(view.getTag().toString()));
        startActivity(intent);
    }

    public void onSyllableQuizClick(View view) {
        startActivity(new Intent(this, SoAmTietActivity.class));
    }

    public void onStressQuizClick(View view) {
        startActivity(new Intent(this, XacDinhTrongAmActivity.class));
    }

    public void onWritePhoneticClick(View view) {
        startActivity(new Intent(this, WritePhoneticActitivty.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tabs' fragments get their results through super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            scheduleReminder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms the daily reminder that splash cancels at each launch. typeSetting 1 is 20:00, 2 is
     * 21:00, 3 the saved time; the first alarm is the next such time.
     */
    public final void scheduleReminder() {
        Intent intent = new Intent(this, ShowNotificationReceiver.class);
        // Same receiver and request code 0 as splash, so its cancel matches this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        if (Preferences.getInstance().getBoolean(Preferences.remindingRunningKey, false)) {
            int type = Preferences.getInstance().getIntOrDefault(Preferences.typeSettingKey, 1);
            int hour = 20;
            int minute = 0;
            if (type == 2) {
                hour = 21;
            } else if (type == 3) {
                hour = Preferences.getInstance().getIntOrDefault(Preferences.remindTimeHourKey, 20);
                minute = Preferences.getInstance().getIntOrDefault(Preferences.remindTimeMinuteKey, 0);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
