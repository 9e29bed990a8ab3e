package files;

/**
 * The file a download task fetches: its row in the files table, the message row it belongs to,
 * the brand and conversation it was shared in, where the file store keeps it (its relative path)
 * and the file store's address (the config's basePath).
 */
public class FileInfo {
    public long fileRowId = -1;
    public long messageRowId = -1;
    public String brandId;
    public String conversationId;
    public String relativePath;
    public final Config config = new Config();

    /** Where the file store is: files are fetched from basePath followed by their relative path. */
    public static class Config {
        public String basePath;
    }

    public long getRowId() {
        return fileRowId;
    }

    public long getFileId() {
        return messageRowId;
    }

    public String getAccountId() {
        return brandId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getUrl() {
        return relativePath;
    }

    public Config getConfig() {
        return config;
    }
}
