/*
 * Settings screen for two values held in Preferences: the spoken accent (UK or US) and a daily
 * reminder (on/off plus 20:00, 21:00 or a custom time). onCreate loads the accent flag, then
 * initViews finds the views, shows the section named by the "ModeLayout" extra, restores the
 * checked states and wires the listeners. Each change writes Preferences first and then calls
 * setResult, so the caller receives an intent for the latest choice. sendResult reads the saved
 * values back to build its "Value" text; accent changes use result code 2001 and reminder changes
 * code 0.
 */
package com.study.english.pronunciation.setting;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;

import java.util.Calendar;

import app.prefs.Preferences;

import app.base.LayoutState;
import app.base.TemplateActivity;

public class Reminder_NativeSound_SettingActivity extends TemplateActivity
{
    public TextView titleText;
    public View nativeSpeakerLayout;
    public View reminderLayout;
    public LinearLayout timeSettingLayout;
    public TextView hourText;
    public TextView minutesText;
    public RadioButton radioUK;
    public RadioButton radioUS;

    public RadioButton radio8PM;
    public RadioButton radio9PM;

    public RadioButton radioOtherOption;


    /**
     * Loaded by loadUSAccent with a default of true, so US is selected when nothing is stored.
     */
    public boolean isUSAccent;
    /**
     * Custom reminder hour; it and minute are filled by initTimeFromClock or the picker and give
     * the picker its starting time.
     */
    public int hour;

    public int minute;

    public CompoundButton.OnCheckedChangeListener serviceSwitchListener = (view, state) -> onServiceToggled(view, state);
    public RadioGroup.OnCheckedChangeListener timeGroupListener = (view, id) -> onTimeOptionChanged(view, id);
    public View.OnClickListener hourClickListener = (view) -> onSetHourClick(view);
    /**
     * Pads single digits with a leading zero: 7 gives "07", 12 gives "12".
     */
    public static String formatTwoDigits(int value) {
        return (value < 10) ? "0" + String.valueOf(value) : String.valueOf(value);
    }
    /**
     * Stores the picked time in the fields, labels and Preferences before sendResult reads it
     * back; typeSettingKey is left unchanged here.
     */
    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener(){

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
            hour = hourOfDay;
            minute = minuteOfHour;
            hourText.setText(formatTwoDigits(hour));
            Preferences.getInstance().saveInt(Preferences.remindTimeHourKey, hour);
            Preferences.getInstance().saveInt(Preferences.remindTimeMinuteKey, minute);
            minutesText.setText(formatTwoDigits(minute));
            sendResult();
        }
    };

    public View.OnClickListener accentClickListener = (view) -> onAccentChecked(view);
    /**
     * Only a button that is checked after the click saves anything: UK writes audioUsKey false and
     * US writes true. Either one then sets result 2001 with "NativeSpeaker" true.
     */
    private void onAccentChecked(View view) {
        try {
            RadioButton radioButton = (RadioButton) view;
            Intent intent = new Intent();
            intent.putExtra("NativeSpeaker", true);
            if (radioButton.isChecked()) {
                switch (view.getId()) {
                    case R.id.rdoUK:
                        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, false);
                        radioUK.setChecked(true);
                        setResult(2001, intent);
                        break;
                    case R.id.rdoUS:
                        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, true);
                        radioUS.setChecked(true);
                        setResult(2001, intent);
                        break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onSetHourClick(View view) {
        try {
            showTimePicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each option writes the hour, the minute and a type code (1 for 20:00, 2 for 21:00, 3 for
     * custom) and hides or shows the custom time row before reporting.
     */
    private void onTimeOptionChanged(RadioGroup view, int id) {
        try {
            switch (id) {
                case R.id.rdo8PM:
                    timeSettingLayout.setVisibility(View.GONE);
                    Preferences.getInstance().saveInt(Preferences.remindTimeHourKey, 20);
                    Preferences.getInstance().saveInt(Preferences.remindTimeMinuteKey, 0);
                    Preferences.getInstance().saveInt(Preferences.typeSettingKey, 1);
                    sendResult();
                    break;
                case R.id.rdo9PM:
                    timeSettingLayout.setVisibility(View.GONE);
                    Preferences.getInstance().saveInt(Preferences.remindTimeHourKey, 21);
                    Preferences.getInstance().saveInt(Preferences.remindTimeMinuteKey, 0);
                    Preferences.getInstance().saveInt(Preferences.typeSettingKey, 2);
                    sendResult();
                    break;
                case R.id.rdoOtherOption:
                    // Loads the saved time, or the current clock time if none is stored, and saves
                    // it right away so sendResult reports the time shown.
                    initTimeFromClock();
                    timeSettingLayout.setVisibility(View.VISIBLE);
                    Preferences.getInstance().saveInt(Preferences.remindTimeHourKey, hour);
                    Preferences.getInstance().saveInt(Preferences.remindTimeMinuteKey, minute);
                    Preferences.getInstance().saveInt(Preferences.typeSettingKey, 3);
                    sendResult();
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The switch enables or greys out the time options, saves the running flag and reports the
     * reminder result.
     */
    private void onServiceToggled(CompoundButton view, boolean state) {
        try {
            updateControlsEnabled(state);
            Preferences.getInstance().saveBoolean(Preferences.remindingRunningKey, state);
            sendResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the LayoutState with fixed flags and three strings taken from AppConfig.
     */
    @Override
    public void attachState(LayoutState state)
    {
        state.isTablet = true;
        state.isPortrait = true;
        state.caption = AppConfig.getInstance().faceNative1();
        state.title = AppConfig.getInstance().googleBanner1();
        state.subtitle = AppConfig.getInstance().faceBanner3();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUSAccent();
        initViews();
    }

    /**
     * The last argument selects the 24-hour picker; it opens at the current hour and minute
     * fields.
     */
    public final void showTimePicker() {
        new TimePickerDialog(this, timeSetListener, hour, minute, true).show();
    }

    /**
     * With true, the text is dark and the custom row shows only if the custom option is checked;
     * with false, the text is grey and the row is hidden. Clickability follows state, so disabled
     * options cannot be toggled by tapping.
     */
    public final void updateControlsEnabled(boolean state) {
        if (state) {
            radio8PM.setTextColor(Color.parseColor("#3b3b3b"));
            radio9PM.setTextColor(Color.parseColor("#3b3b3b"));
            radioOtherOption.setTextColor(Color.parseColor("#3b3b3b"));
            if (radioOtherOption.isChecked()) {
                timeSettingLayout.setVisibility(View.VISIBLE);
            } else {
                timeSettingLayout.setVisibility(View.GONE);
            }
        }
        else {
            radio8PM.setTextColor(Color.parseColor("#cccccc"));
            radio9PM.setTextColor(Color.parseColor("#cccccc"));
            radioOtherOption.setTextColor(Color.parseColor("#cccccc"));
            timeSettingLayout.setVisibility(View.GONE);
        }
        radio8PM.setClickable(state);
        radio9PM.setClickable(state);
        radioOtherOption.setClickable(state);
    }

    public final void initTimeFromClock() {
        Calendar calendar = Calendar.getInstance();
        // The current hour and minute are only the defaults passed to getIntOrDefault when no time
        // is stored.
        hour = Preferences.getInstance().getIntOrDefault(Preferences.remindTimeHourKey, calendar.get(Calendar.HOUR_OF_DAY));
        minute = Preferences.getInstance().getIntOrDefault(Preferences.remindTimeMinuteKey, calendar.get(Calendar.MINUTE));
        hourText.setText(formatTwoDigits(hour));
        minutesText.setText(formatTwoDigits(minute));
    }

    /**
     * Type 1 gives "20 PM" and type 2 gives "21 PM"; anything else formats the saved time, so hour
     * 7 and minute 5 give "07 : 05".
     */
    public final void sendResult() {
        Intent intent = new Intent();
        intent.putExtra("Reminder", true);

        if (Preferences.getInstance().getInt(Preferences.typeSettingKey) == 1){
            intent.putExtra("Value", "20 PM");
        } else if (Preferences.getInstance().getInt(Preferences.typeSettingKey) == 2){
            intent.putExtra("Value", "21 PM");
        } else {
            int hourValue = Preferences.getInstance().getInt(Preferences.remindTimeHourKey);
            int minuteValue = Preferences.getInstance().getInt(Preferences.remindTimeMinuteKey);

            intent.putExtra("Value", formatTwoDigits(hourValue) + " : " + formatTwoDigits(minuteValue) );
        }
        setResult(0, intent);
    }

    public final void initViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        nativeSpeakerLayout = findViewById(R.id.viewNativeSpeaker);
        reminderLayout = findViewById(R.id.viewReminder);
        // If "ModeLayout" is missing or unknown, both sections keep their layout visibility and
        // the title is left as it is.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("ModeLayout") != null) {
                String templateName = getIntent().getStringExtra("ModeLayout");
                if (templateName.equalsIgnoreCase("NativeSpeaker")) {
                    titleText.setText(getString(R.string.native_speaker));
                    nativeSpeakerLayout.setVisibility(View.VISIBLE);
                    reminderLayout.setVisibility(View.INVISIBLE);
                } else if (templateName.equalsIgnoreCase("Reminder")) {
                    titleText.setText(getString(R.string.reminder));
                    reminderLayout.setVisibility(View.VISIBLE);
                    nativeSpeakerLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        // When no type is stored it defaults to 1, the 20:00 option.
        int typeSettingOption = Preferences.getInstance().getIntOrDefault(Preferences.typeSettingKey, 1);
        Switch onOffSw = (Switch) findViewById(R.id.swtService);
        // The switch is set before its listener is attached below, so restoring it neither saves
        // nor sends a result.
        onOffSw.setChecked(Preferences.getInstance().getBoolean(Preferences.remindingRunningKey, false));

        //Time setting
        View setHourButton = findViewById(R.id.btnSetHour);
        hourText = (TextView) findViewById(R.id.txtHour);
        minutesText = (TextView) findViewById(R.id.txtMinutes);
        setHourButton.setOnClickListener(hourClickListener);

        //Native speaker
        radioUK = (RadioButton) findViewById(R.id.rdoUK);
        radioUS = (RadioButton) findViewById(R.id.rdoUS);
        radioUK.setOnClickListener(accentClickListener);
        radioUS.setOnClickListener(accentClickListener);

        RadioGroup groupTime = (RadioGroup) findViewById(R.id.rdoGrTime);
        // This listener is attached before the saved option is checked below. Restoring that
        // option can therefore call onTimeOptionChanged, which rewrites the preferences and calls
        // sendResult; for the custom option it also loads the saved time into the fields and
        // labels.
        groupTime.setOnCheckedChangeListener(timeGroupListener);

        radio8PM = (RadioButton) findViewById(R.id.rdo8PM);
        radio9PM = (RadioButton) findViewById(R.id.rdo9PM);
        radioOtherOption = (RadioButton) findViewById(R.id.rdoOtherOption);

        timeSettingLayout = (LinearLayout) findViewById(R.id.lnSetTime);

        // The accent radios use click listeners, so setChecked here neither saves nor sets a
        // result.
        if (isUSAccent) {
            radioUS.setChecked(true);
        } else {
            radioUK.setChecked(true);
        }

        onOffSw.setOnCheckedChangeListener(serviceSwitchListener);

        if (typeSettingOption == 1){
            radio8PM.setChecked(true);
        } else if (typeSettingOption == 2) {
            radio9PM.setChecked(true);
        } else {
            radioOtherOption.setChecked(true);
            timeSettingLayout.setVisibility(View.VISIBLE);
        }

        // Runs after the time option is restored, so the custom row's visibility matches both the
        // switch and the chosen option.
        if (Preferences.getInstance().getBoolean(Preferences.remindingRunningKey, false)) {
            updateControlsEnabled(true);
        } else {
            updateControlsEnabled(false);
        }
    }

    public final void loadUSAccent() {
        isUSAccent = Preferences.getInstance().getBoolean(Preferences.audioUsKey, true);
    }
}
