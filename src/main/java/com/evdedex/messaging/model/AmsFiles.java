package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.evdedex.infra.database.DataBaseCommand;

import sdk.messaging.SdkRegistry;

import data.FileItem;

import files.FileState;

import java.util.ArrayList;

import app.logging.Logger;

import database.DataBaseTable;
import database.ThreadExecutor;

/**
 * Table access for rows of the "files" table, each linked to a message by relatedMessageRowID.
 */
public class AmsFiles extends DataBaseTable {

    private static final String TAG = "AmsFiles";

    /**
     * Callback run after an async update; updateLoadStatus calls it with no arguments.
     */
    public interface ExecutionCallback<T> {void onComplete(T... t);}

    public AmsFiles() {
        super("files");
    }

    /**
     * Command wrappers defer the query until the command is executed.
     */
    public DataBaseCommand createAddFileCommand(long messageRowId, FileItem fileItem) {
        return new DataBaseCommand(() -> addFile(fileItem, messageRowId));
    }

    public DataBaseCommand<FileItem> createGetFileCommand(long rowId) {
        return new DataBaseCommand<>(() -> getFile(rowId));
    }

    public DataBaseCommand<ArrayList<String>> createGetOldestLocalPathsCommand(String consumerId, int numberOfFiles, String typeOfDocuments) {
        return new DataBaseCommand<>(() -> getOldestLocalPaths(consumerId,typeOfDocuments,numberOfFiles));
    }

    public DataBaseCommand<Integer> createCountLocalFilesCommand(String consumerId, String typeOfDocuments) {
        return new DataBaseCommand<>(() -> countLocalFiles(consumerId, typeOfDocuments));
    }


    /**
     * Matches by path, so every row sharing this localUrl is cleared.
     */
    public DataBaseCommand<Integer> createRemoveLocalUrlCommand(String localUrl) {
        return new DataBaseCommand<>(()-> removeLocalUrl(localUrl));
    }

    public DataBaseCommand createUpdateLocalUrlCommand(long rowId, String newLocalUrl) {
        return new DataBaseCommand(() -> updateLocalUrl(newLocalUrl, rowId));
    }

    /**
     * Runs on the shared executor; the caller gets no completion signal.
     */
    public void updateSwiftPathAsync(Long rowId, String newSwiftPath) {
        ThreadExecutor.execute(() -> updateSwiftPath(newSwiftPath, rowId));
    }

    /**
     * The callback runs on the executor thread, not the caller's thread.
     */
    public void updateLoadStatusAsync(final long rowId, final FileState.LoadStatus status, final ExecutionCallback<Void> executionCallback) {
        ThreadExecutor.execute(() -> updateLoadStatus(status, rowId, executionCallback));
    }

    /**
     * @param originalLocalPath local path on the phone, which points to the file
     * @return number of rows affected
     */
    public final Integer removeLocalUrl(final String originalLocalPath) {
        Logger.INSTANCE.debug(
                TAG, "query: searching and removing localUrl: " + originalLocalPath);
        ContentValues values = new ContentValues();
        // Empty string, not null, marks "no local file"; the path queries filter with localUrl <>
        // ''.
        String noLocalPath = "";
        values.put("localUrl", noLocalPath);
        // Resetting to NOT_STARTED lets the file be fetched again after its local copy is gone.
        values.put("loadStatus", FileState.LoadStatus.NOT_STARTED.ordinal());
        // The lookup must happen before the update, since afterwards no row has this localUrl.
        // Only the first matching row's id is reported.
        FileItem fileItem = queryFileByLocalUrl(originalLocalPath);
        long rowId = -1;
        if (fileItem != null) {
            rowId = fileItem.getId();
        }
        int affectedRows = getDataBaseManager().update(values, "localUrl=?",
                new String[]{originalLocalPath});
        // With no matching row, -1 is passed as the row id.
        SdkRegistry.getInstance().getSdkContext().messages.updateFileChanged(rowId);
        Logger.INSTANCE.debug(TAG, "query: removed " + affectedRows + " records");
        return affectedRows;
    }

    /**
     * Updating local file path
     *
     * @param newLocalPath local path on the phone, which points to the downloaded file
     * @param rowId        The rowId of the corresponding file record
     */
    public final Void updateLocalUrl(String newLocalPath, long rowId) {
        ContentValues values = new ContentValues();
        values.put("localUrl", newLocalPath);
        // The timestamp drives the oldest-first order in getOldestLocalPaths.
        values.put("localUrlTimestamp", System.currentTimeMillis());
        getDataBaseManager().update(values, "_id =? ",
                new String[]{String.valueOf(rowId)});
        return null;
    }

    public final void updateSwiftPath(String swiftPath, Long rowId) {
        ContentValues values = new ContentValues();
        values.put("swiftPath", swiftPath);
        getDataBaseManager().update(values, "_id =? ",
                new String[]{String.valueOf(rowId)});
    }

    /**
     * Status is stored as its enum ordinal, so reordering LoadStatus changes the meaning of stored
     * rows.
     */
    public final void updateLoadStatus(final FileState.LoadStatus status, final long rowId, final ExecutionCallback executionCallback) {
        ContentValues values = new ContentValues();
        values.put("loadStatus", status.ordinal());
        getDataBaseManager().update(values, "_id =? ",
                new String[]{String.valueOf(rowId)});
        Logger.INSTANCE.debug(TAG, "updateStatus :" + status + " file:" + rowId);
        if (null != executionCallback) {
            executionCallback.onComplete();
        }
    }


    /**
     * Get the oldest local paths of files.
     *
     * @param consumerId Consumer to which the files refer to
     * @param fileType   optional - Type of the files. If provided, only paths
     *                   connected with these types of files will be provided.
     * @param numberOfPaths Number of paths we want to bring. This will be the number of most
     *                      old paths, sorted by the local url timestamp
     * @return list with local paths
     */
    public final ArrayList<String> getOldestLocalPaths(String consumerId, String fileType, int numberOfPaths) {
        ArrayList<String> path = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        query.append("select ");
        query.append("localUrl");
        query.append(" from ");
        query.append("files");
        query.append(", ");
        query.append("messages");
        query.append(", ");
        query.append("dialogs");
        query.append(" where ");
        query.append("dialogs");
        query.append(".");
        query.append("target_id");
        query.append("=");
        query.append("'");
        // Single quotes are doubled so the consumer id stays a single SQL string literal; a null
        // id becomes the text "null".
        query.append(String.valueOf(consumerId).replace("'", "''"));
        query.append("'");
        query.append(" and ");
        query.append("localUrl");
        query.append(" <> '' ");
        // fileType is inserted verbatim inside IN ( ... ), so it must already be a quoted,
        // comma-separated, lowercase list such as 'jpg','png'.
        if (fileType != null) {
            query.append(" and LOWER(");
            query.append("files");
            query.append(".");
            query.append("fileType");
            query.append(") in (");
            query.append(fileType);
            query.append(") ");
        }
        // Join: dialogs to messages by dialog id, then files to messages by row id.
        query.append(" and ");
        query.append("dialogs");
        query.append(".");
        query.append("dialog_id");
        query.append("=");
        query.append("messages");
        query.append(".");
        query.append("dialogId");
        query.append(" and ");
        query.append("files");
        query.append(".");
        query.append("relatedMessageRowID");
        query.append("=");
        query.append("messages");
        query.append(".");
        query.append("_id");
        // Ascending timestamp puts the oldest first, so the limit keeps the numberOfPaths oldest.
        query.append(" order by ");
        query.append("localUrlTimestamp");
        query.append(" limit ");
        query.append(numberOfPaths);
        query.append(";");
        Logger.INSTANCE.debug(TAG, "query: " + query.toString());

        // A null cursor yields an empty list.
        Cursor cursor = getDataBaseManager().rawQuery(query.toString());
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String localPath = cursor.getString(0);
                        Logger.INSTANCE.debug(TAG, "getMultipleOldestLocalPathFromDB: Add to list old file with local url: " + localPath);
                        path.add(localPath);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    @SuppressWarnings("JavadocReference")
    /**
     * Get the number of local files related to a consumer.
     *
     * @param consumerId Consumer to which the files refer to
     * @param fileType Type of the files we want count
     * @return Number of local files
     */
    public final Integer countLocalFiles(String consumerId, String fileType) {

        StringBuilder query = new StringBuilder();
        // Same filter and joins as getOldestLocalPaths, without order or limit, so the count
        // matches the rows that method can return.
        query.append("select count(*) from ");
        query.append("files");
        query.append(", ");
        query.append("messages");
        query.append(", ");
        query.append("dialogs");
        query.append(" where ");
        query.append("dialogs");
        query.append(".");
        query.append("target_id");
        query.append("=");
        query.append("'");
        query.append(String.valueOf(consumerId).replace("'", "''"));
        query.append("'");
        query.append(" and ");
        query.append("localUrl");
        query.append(" <> '' ");
        if (fileType != null) {
            query.append(" and LOWER(");
            query.append("files");
            query.append(".");
            query.append("fileType");
            query.append(") in (");
            query.append(fileType);
            query.append(") ");
        }
        query.append(" and ");
        query.append("dialogs");
        query.append(".");
        query.append("dialog_id");
        query.append("=");
        query.append("messages");
        query.append(".");
        query.append("dialogId");
        query.append(" and ");
        query.append("files");
        query.append(".");
        query.append("relatedMessageRowID");
        query.append("=");
        query.append("messages");
        query.append(".");
        query.append("_id");

        // Stays 0 when the cursor is null or empty.
        int numberOfRecords = 0;
        Cursor cursor = getDataBaseManager().rawQuery(query.toString());
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    numberOfRecords = cursor.getInt(0);
                    Logger.INSTANCE.debug(TAG, "query: number of records with localUrl: " + numberOfRecords);
                }
            } finally {
                cursor.close();
            }
        }
        return numberOfRecords;
    }

    public final Long addFile(FileItem file, long messageDBRowId) {
        Logger.INSTANCE.debug(TAG, "Adding file: " + file.getLocalUrl() + " type: " + file.getFileType());
        ContentValues fileContentValues = new ContentValues();
        fileContentValues.put("preview", file.getPreview());
        // Timestamp set only with a path, so rows added without a file have no age for ordering.
        if (file.getLocalUrl() != null) {
            fileContentValues.put("localUrl", file.getLocalUrl());
            fileContentValues.put("localUrlTimestamp", System.currentTimeMillis());
        }
        fileContentValues.put("fileType", file.getFileType());
        // getLoadStatus must be non-null here or the ordinal call fails.
        fileContentValues.put("loadStatus", file.getLoadStatus().ordinal());
        fileContentValues.put("swiftPath", file.getSwiftPath());
        fileContentValues.put("relatedMessageRowID", messageDBRowId);

        // Returns the new row id from the database manager's insert.
        return getDataBaseManager().insert(fileContentValues);
    }

    public final FileItem getFile(long fileDBRowId) {
        return queryFileById(fileDBRowId);
    }

    /**
     * Select a file by id
     */
    public FileItem queryFileById(long rowId) {
        FileItem fileItem = null;
        Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM files WHERE _id=? ", String.valueOf(rowId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    fileItem = FileItem.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return fileItem;
    }

    /**
     * Select a file by localUrl
     */
    public final FileItem queryFileByLocalUrl(String localUrl) {
        FileItem fileItem = null;
        // Null columns selects all columns; only the first match is returned.
        Cursor cursor = getDataBaseManager().query(null,
                "localUrl=? ",
                new String[]{localUrl},
                null,
                null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    fileItem = FileItem.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return fileItem;
    }

    /**
     * Select a file by messageId
     */
    public FileItem queryFileByMessageId(long messageRowId) {
        FileItem fileItem = null;
        // Only the first file of the message is returned; null when none exists.
        Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM files WHERE relatedMessageRowID=? ", String.valueOf(messageRowId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    fileItem = FileItem.fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return fileItem;
    }

}
