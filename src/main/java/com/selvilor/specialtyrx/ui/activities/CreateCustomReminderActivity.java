package com.selvilor.specialtyrx.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.selvilor.specialtyrx.R;

import java.util.ArrayList;

import app.reminder.Reminder;

/**
 * Custom recurrence of a reminder: a monthly frequency, then either "each" chosen day of the month
 * or "on the" nth weekday. The choice goes back to CreateReminderActivity.onNewIntent as
 * FREQUENCY, CUSTOM_TYPE ("each" or "on_the"), DAYS (32 flags, index = day of month) or
 * NTH_VALUE and DAY_VALUE; back sends "back pressed".
 */
public class CreateCustomReminderActivity extends BaseMenuActivity implements View.OnClickListener {
    public Spinner frequencySpinner;
    public RadioGroup typeGroup;
    public ListView dayList;
    public Spinner nthSpinner;
    public Spinner weekdaySpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContainerRootContent(R.layout.activity_create_custom_reminder);
        setUpEnabled(true);

        ArrayList<String> frequencies = new ArrayList<>();
        for (Reminder.Frequency frequency : new Reminder.Frequency[]{Reminder.Frequency.MONTHLY,
                Reminder.Frequency.EVERY_TWO_MONTHS, Reminder.Frequency.EVERY_THREE_MONTHS,
                Reminder.Frequency.EVERY_FOUR_MONTHS, Reminder.Frequency.EVERY_FIVE_MONTHS,
                Reminder.Frequency.EVERY_SIX_MONTHS}) {
            frequencies.add(frequency.getLabel());
        }
        frequencySpinner = (Spinner) findViewById(R.id.custom_frequency);
        frequencySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, frequencies));
        String editedFrequency = getIntent().getStringExtra("Custom Month Value");
        if (frequencies.contains(editedFrequency)) {
            frequencySpinner.setSelection(frequencies.indexOf(editedFrequency));
        }

        ArrayList<String> days = new ArrayList<>();
        for (int day = 1; day <= 31; day++) {
            days.add(String.valueOf(day));
        }
        dayList = (ListView) findViewById(R.id.custom_days);
        dayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dayList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, days));

        ArrayList<String> positions = new ArrayList<>();
        for (Reminder.WeekPosition position : Reminder.WeekPosition.allPositions()) {
            positions.add(position.getLabel());
        }
        nthSpinner = (Spinner) findViewById(R.id.custom_nth);
        nthSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, positions));
        ArrayList<String> weekdays = new ArrayList<>();
        for (Reminder.Weekday weekday : Reminder.Weekday.allDays()) {
            weekdays.add(weekday.getLabel());
        }
        weekdaySpinner = (Spinner) findViewById(R.id.custom_weekday);
        weekdaySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, weekdays));

        typeGroup = (RadioGroup) findViewById(R.id.custom_type);
        findViewById(R.id.custom_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, CreateReminderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("FREQUENCY", (String) frequencySpinner.getSelectedItem());
        if (typeGroup.getCheckedRadioButtonId() == R.id.custom_type_on_the) {
            intent.putExtra("CUSTOM_TYPE", "on_the");
            intent.putExtra("NTH_VALUE", (String) nthSpinner.getSelectedItem());
            intent.putExtra("DAY_VALUE", (String) weekdaySpinner.getSelectedItem());
        } else {
            boolean[] selectedDays = new boolean[32];
            SparseBooleanArray checked = dayList.getCheckedItemPositions();
            for (int position = 0; position < 31; position++) {
                selectedDays[position + 1] = checked.get(position);
            }
            intent.putExtra("CUSTOM_TYPE", "each");
            intent.putExtra("DAYS", selectedDays);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CreateReminderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("back pressed", true);
        startActivity(intent);
        finish();
    }
}
