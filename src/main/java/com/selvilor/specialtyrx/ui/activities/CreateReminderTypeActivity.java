package com.selvilor.specialtyrx.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvilor.specialtyrx.R;

import app.reminder.Reminder;

/**
 * First step of creating a reminder: the user picks its type, and CreateReminderActivity opens
 * with that type's label in "reminder_type".
 */
public class CreateReminderTypeActivity extends BaseMenuActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContainerRootContent(R.layout.activity_create_reminder_type);
        setUpEnabled(true);
        setNavEnabled(true);
        ListView typeList = (ListView) findViewById(R.id.reminder_type_list);
        typeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                Reminder.ReminderType.labels()));
        typeList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CreateReminderActivity.class);
        intent.putExtra("reminder_type", (String) parent.getItemAtPosition(position));
        startActivity(intent);
    }
}
