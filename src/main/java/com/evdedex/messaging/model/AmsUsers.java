package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdedex.infra.database.DataBaseCommand;

import app.participant.Participant;
import data.UserData;
import database.DataBaseHelper;

/**
 * The participants' profiles in the SDK's database (table "users"), keyed by user id.
 */
public class AmsUsers {

    /** The stored profile of the user, or null when none is stored. */
    public DataBaseCommand<UserData> findUser(final String userId) {
        return new DataBaseCommand<>(() -> {
            if (userId == null) {
                return null;
            }
            SQLiteDatabase db = DataBaseHelper.getInstance().getReadableDatabase();
            try (Cursor cursor = db.rawQuery("SELECT userId, firstName, lastName, nickname, avatarUrl, employeeId,"
                    + " accountId, role, description, participantType FROM users WHERE userId = ?", new String[]{userId})) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                String type = cursor.getString(9);
                UserData user = new UserData(cursor.getString(0), cursor.getString(1),
                        type == null ? null : Participant.ParticipantType.valueOf(type));
                user.lastName = cursor.getString(2);
                user.nickname = cursor.getString(3);
                user.avatarUrl = cursor.getString(4);
                user.employeeId = cursor.getString(5);
                user.accountId = cursor.getString(6);
                user.role = cursor.getString(7);
                user.description = cursor.getString(8);
                return user;
            }
        });
    }

    /** Stores the profile, replacing the one stored under the same user id. */
    public void addUser(final UserData user) {
        new DataBaseCommand<>(() -> {
            ContentValues values = new ContentValues();
            values.put("userId", user.userId);
            values.put("firstName", user.firstName);
            values.put("lastName", user.lastName);
            values.put("nickname", user.nickname);
            values.put("avatarUrl", user.avatarUrl);
            values.put("employeeId", user.employeeId);
            values.put("accountId", user.accountId);
            values.put("role", user.role);
            values.put("description", user.description);
            values.put("participantType", user.participantType == null ? null : user.participantType.name());
            values.put("originatorId", user.userId);
            values.put("profileImage", user.avatarUrl);
            return DataBaseHelper.getInstance().getWritableDatabase()
                    .insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }).execute();
    }
}
