/*
 * Names the three kinds of content a user can share.
 */
package app.sharing;

public enum SharingType {
    PHOTO_SHARING,
    DOCUMENT_SHARING,
    VOICE_RECORDING
}
