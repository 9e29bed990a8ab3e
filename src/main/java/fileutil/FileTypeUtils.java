package fileutil;

import filesharing.FileSharingType;

/**
 * What the conversation's file rows know of a file type.
 */
public abstract class FileTypeUtils {
    /** A document type, whose row shows its fixed thumbnail instead of the file itself. */
    public static boolean isKnown(FileSharingType type) {
        return type.getKind() == FileSharingType.Kind.DOCUMENT;
    }
}
