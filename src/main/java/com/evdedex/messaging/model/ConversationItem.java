package com.evdedex.messaging.model;

import android.database.Cursor;

import crypto.EncryptionVersion;
import data.FileItem;
import db.encryption.VersionCompat;

/**
 * One row of the conversation list: a message with its sender's avatar and nickname and the file
 * it carries, if any.
 */
public class ConversationItem {
    public final ChatMessage message;
    public String avatarUrl;
    public String nickname;
    public final FileItem fileItem;

    public ConversationItem(ChatMessage message, String avatarUrl, FileItem fileItem) {
        this.message = message;
        this.avatarUrl = avatarUrl;
        this.fileItem = fileItem;
    }

    /** Reads a row of the messages select joined with its user and its file (AmsMessages). */
    public ConversationItem(Cursor cursor) {
        int encryptVer = cursor.getColumnIndex("message_encryptVer");
        EncryptionVersion version = EncryptionVersion.fromValue(cursor.getInt(encryptVer >= 0 ? encryptVer : cursor.getColumnIndex("encryptVer")));
        this.message = new ChatMessage(string(cursor, "originatorId"),
                VersionCompat.translateForVersion(version, string(cursor, "text")),
                cursor.getLong(cursor.getColumnIndex("timeStamp")), string(cursor, "dialogId"), string(cursor, "eventId"),
                ChatMessage.ContentType.values()[cursor.getInt(cursor.getColumnIndex("type"))],
                ChatMessage.MessageState.values()[cursor.getInt(cursor.getColumnIndex("status"))],
                cursor.getInt(cursor.getColumnIndex("serverSequence")), string(cursor, "contentType"), version);
        this.message.setLocalId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.avatarUrl = string(cursor, "profileImage");
        this.nickname = string(cursor, "nickname");
        int fileRowId = cursor.getColumnIndex("file_row_id");
        this.fileItem = fileRowId >= 0 && !cursor.isNull(fileRowId) ? FileItem.fromCursor(cursor) : null;
    }

    public static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /** Orders rows by their message's time, oldest first. */
    public static int compareByTimestamp(ConversationItem a, ConversationItem b) {
        return Long.compare(a.message.getTimeStamp(), b.message.getTimeStamp());
    }

    public ChatMessage getMessage() {
        return message;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    /** The row that heads the list while older messages load. */
    public static ConversationItem createLoadingRow() {
        return new ConversationItem(new ChatMessage(null, "", 0, null, null, ChatMessage.ContentType.LOADING,
                ChatMessage.MessageState.RECEIVED, EncryptionVersion.NONE), null, null);
    }

    /** The date header row of a day: its text is the day's date. */
    public static ConversationItem createDateRow(long timestamp, String text) {
        return new ConversationItem(new ChatMessage(null, text, timestamp, null, null, ChatMessage.ContentType.DATE_HEADER,
                ChatMessage.MessageState.RECEIVED, EncryptionVersion.NONE), null, null);
    }
}
