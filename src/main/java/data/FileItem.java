package data;

import android.database.Cursor;

import files.FileState;

/**
 * A row of the SDK's files table: the file a message carries, its local copy and where the
 * file store keeps it.
 */
public class FileItem {
    public long id = -1;
    public String localUrl;
    public String fileType;
    public String preview;
    public String swiftPath;
    public long relatedMessageRowId = -1;
    public FileState.LoadStatus loadStatus = FileState.LoadStatus.NOT_STARTED;

    public FileItem(String localUrl, String fileType, String preview, String swiftPath, long relatedMessageRowId) {
        this.localUrl = localUrl;
        this.fileType = fileType;
        this.preview = preview;
        this.swiftPath = swiftPath;
        this.relatedMessageRowId = relatedMessageRowId;
    }

    /** The same file under the row id the table gave it. */
    public FileItem(FileItem other, long id) {
        this(other.localUrl, other.fileType, other.preview, other.swiftPath, other.relatedMessageRowId);
        this.loadStatus = other.loadStatus;
        this.id = id;
    }

    /** Reads the file columns of a row (a files row, or a message row joined with its file). */
    public static FileItem fromCursor(Cursor cursor) {
        FileItem item = new FileItem(string(cursor, "localUrl"), string(cursor, "fileType"), string(cursor, "preview"),
                string(cursor, "swiftPath"), cursor.getLong(cursor.getColumnIndex("relatedMessageRowID")));
        int idIndex = cursor.getColumnIndex("file_row_id");
        item.id = cursor.getLong(idIndex >= 0 ? idIndex : cursor.getColumnIndex("_id"));
        item.loadStatus = FileState.LoadStatus.values()[cursor.getInt(cursor.getColumnIndex("loadStatus"))];
        return item;
    }

    public static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    public long getId() {
        return id;
    }

    public long getRowId() {
        return id;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPreview() {
        return preview;
    }

    public String getSwiftPath() {
        return swiftPath;
    }

    public FileState.LoadStatus getLoadStatus() {
        return loadStatus;
    }
}
