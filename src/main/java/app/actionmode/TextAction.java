/*
 * Lists four text-editing actions. Each has a code equal to its declaration position, 0 to 3, and
 * an altCode set to the same value. getLabelRes maps each action to a fixed resource id, and its
 * default branch cannot be reached with these four constants.
 */
package app.actionmode;

import kotlin.NoWhenBranchMatchedException;

public enum TextAction {
    Copy(0),
    Paste(1),
    Cut(2),
    SelectAll(3);

    public final int code;
    public final int altCode;

    TextAction(int code) {
        this.code = code;

        altCode = code;
    }

    /**
     * Returns a new array on each call, so a caller may change it without affecting any other
     * caller.
     */
    public static final TextAction[] all() {
        return new TextAction[]{Copy, Paste, Cut, SelectAll};

    }

    public final int getCode() {
        return this.code;
    }

    public final int getAltCode() {
        return this.altCode;
    }

    public final int getLabelRes() {
        int labelRes;
        switch (this) {
            case Copy:
                labelRes = 17039361;
                break;
            case Paste:
                labelRes = 17039371;
                break;
            case Cut:
                labelRes = 17039363;
                break;
            case SelectAll:
                labelRes = 17039373;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return labelRes;
    }
}
