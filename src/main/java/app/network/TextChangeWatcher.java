/*
 * Classifies each edit of a text field and passes it to observers as an InputEvent that carries an
 * input code rather than the typed text. A multi-character insertion is compared with the
 * clipboard's first item to tell a paste (code 1) from another bulk insert (2). Single spaces get
 * 3, deletions 4 and uppercase letters 5, and secure fields always report 0. Observers are
 * notified synchronously on the thread that edits the text.
 */
package app.network;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Observable;

public class TextChangeWatcher extends Observable implements TextWatcher {

    public final int inputSource;
    public final String fieldName;
    public boolean isPaste;
    public boolean isMultiCharInsert;
    public boolean isSecure;
    public final Context appContext;
    public int lastLength;

    public TextChangeWatcher(Context appContext, int inputSource, String fieldName, boolean isSecure) {
        lastLength = 0;
        this.isPaste = false;
        this.isMultiCharInsert = false;
        this.appContext = appContext;
        this.inputSource = inputSource;
        this.fieldName = fieldName;
        this.isSecure = isSecure;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {

            isPaste = false;
            isMultiCharInsert = false;

            String insertedText = "";
            int inputCode = 0;

            try {
                // The bounds checks and the min() clamp keep subSequence in range. For example,
                // start 3 with count 4 on a length-5 string takes characters 3 to 5.
                if (count > 0 && start >= 0 && start < s.length()) {
                    insertedText = s.subSequence(start, Math.min(start + count, s.length())).toString();
                }
            } catch (Exception e) {
                // fallback: leave insertedText empty
            }

            // This branch covers any insertion of two or more characters, including one that
            // replaces a selection.
            if (count > 1) {
                // Check for paste
                ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(OrientationTracker.decodeString(""));
                CharSequence clipboardContents = null;
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    ClipData clipData = clipboard.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() > 0) {
                        clipboardContents = clipData.getItemAt(0).getText();
                    }
                }
                // Only an exact match with the clipboard's first item as text counts as a paste;
                // any other bulk insert is flagged separately.
                if (clipboardContents != null && insertedText.equals(clipboardContents.toString())) {
                    isPaste = true;
                } else {
                    isMultiCharInsert = true; // multi-char insert not matching the clipboard
                }
                // This is a placeholder: one of isPaste or isMultiCharInsert is always set in this
                // branch, so the code becomes 1 or 2 below (or 0 for a secure field).
                inputCode = -1;
            } else {
                // Single-char insert or delete
                if (count == 1 && " ".equals(insertedText)) {
                    inputCode = 3;
                } else if (before >= 1) {
                    inputCode = 4;
                } else if (count == 1 && insertedText.length() > 0 && Character.isUpperCase(insertedText.charAt(0))) {
                    inputCode = 5;
                }
            }
            if (isPaste){
                inputCode = 1;
            }
            if (isMultiCharInsert){
                inputCode = 2;
            }
            // Checked last so a secure field reports 0 whatever was detected above.
            if (isSecure){
                inputCode = 0;
            }
            setChanged();
            long eventTime = SystemClock.uptimeMillis();
            notifyObservers(new InputEvent(eventTime, "", inputSource, this.fieldName, inputCode));

            lastLength = s.length();
        } catch (Exception e) {

        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Do nothing
    }
}
