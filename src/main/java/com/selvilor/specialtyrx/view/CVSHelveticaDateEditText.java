/*
 * Turns typed input into a date laid out as two month digits, "/", two day digits, "/" and four
 * year digits. Each constructor installs a TextWatcher that classifies every change as a growth or
 * a shrink. It applies typed digits or removed positions to the five segment fields through
 * insertChar and deleteCharAt, and clamps month and day with the fix methods. It then writes the
 * joined segments back with setText and places the cursor. The segment fields are the real state,
 * and the visible text is rebuilt from them; once a '.' appears, the watcher stops parsing and
 * only extends or trims its own copy of the text.
 */
package com.selvilor.specialtyrx.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.selvilor.specialtyrx.R;

public class CVSHelveticaDateEditText extends AppCompatEditText {
    /**
     * Set by recordLengthChange at the start of each handled change and cleared after the text is
     * rebuilt; an early return leaves them set until the next change overwrites them.
     */
    public boolean inserting;
    public boolean deleting;
    /**
     * The segments hold at most two, two and four characters, filled in that order by insertChar;
     * each separator is either empty or "/".
     */
    public String month = "";
    public String monthSeparator = "";
    public String day = "";
    public String daySeparator = "";
    public String year = "";
    /**
     * Each constructor creates and registers its own instance.
     */
    public TextWatcher watcher;

    public CVSHelveticaDateEditText(Context context) {
        super(context);


        watcher = new TextWatcher() {
            // The last text this listener wrote or accepted; each new text is compared with it so
            // changes made by the listener's own setText, which re-enter onTextChanged, are
            // recognised and skipped.
            public String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stops recursion: setText further down re-enters this method with text equal to
                // previousText.
                if(!s.toString().equals(previousText)) {
                    String text = s.toString();
                    int newCursor = start;
                    // A change with equal lengths, such as one character replaced by another,
                    // counts as an insertion.
                    recordLengthChange(previousText.length(), s.length());
                    if (isInserting()) {
                        // Cursor just after the typed character; insertChar may add one more to
                        // step over a new separator.
                        newCursor++;

                        // Once a '.' is present the segments are no longer updated; the typed
                        // character is only added to previousText, and the field keeps what the
                        // user typed.
                        if (s.charAt(start) == '.' || previousText.contains(".")) {
                            previousText += s.charAt(start);
                            moveCursor(previousText.length());
                            return;
                        }
                        // A typed separator is rejected by restoring the prior text, since
                        // separators are added automatically; the restore passes the equality
                        // guard on re-entry.
                        if (s.charAt(start) == '-' || s.charAt(start) == '/') {
                            setText(previousText);
                            moveCursor(previousText.length());
                            return;
                        }
                        char intToInsert = s.charAt(start);

                        // Puts back a separator that deleteCharAt removed while the month or day
                        // stayed full, so the rebuilt text keeps the fixed layout.
                        if (getMonth().length() == 2) {
                            setMonthSeparator("/");
                        }
                        if (getDay().length() == 2) {
                            setDaySeparator("/");
                        }

                        // A digit is taken only when typed at the end of the date so far; typing
                        // into the middle leaves the segments unchanged, and the rebuild below
                        // undoes the edit.
                        if (isSegmentComplete(start)) {
                            newCursor = insertDigit(newCursor, intToInsert);
                        }
                        // Pasted or multi-character input: each further digit is taken in turn at
                        // the advancing cursor, and non-digits are dropped.
                        for (int i = start + 1; i < start + count; i++) {
                            if (Character.isDigit(s.charAt(i)) && isSegmentComplete(newCursor)) {
                                newCursor = insertDigit(newCursor + 1, s.charAt(i));
                            }
                        }
                    } else if (isDeleting()) {
                        // Mirrors the insertion case: previousText loses its last character and
                        // the field is left as the user edited it.
                        if (previousText.contains(".")) {
                            if (previousText.length() > 0)
                                previousText = previousText.substring(0, previousText.length() - 1);
                            else
                                previousText = "";
                            moveCursor(previousText.length() > 0 ? previousText.length() : 0);
                            return;
                        } else {
                            // The offset of each removed character, last one first, is passed to
                            // deleteCharAt, which works out which part it falls in.
                            newCursor = start;
                            // Going from the highest offset down means each offset is still
                            // measured against segments that have lost nothing before it.
                            for (int i = start + before - 1; i >= start; i--) {
                                deleteAtPosition(i);
                            }
                        }
                    }
                    // Keeps setSelection from being handed a negative offset.
                    if (newCursor < 0) {
                        newCursor = 0;
                    }
                    // The visible text is regenerated from the segments; for example, month "12",
                    // separator "/" and day "3" give "12/3".
                    text = getMonth() + getMonthSeparator() + getDay() + getDaySeparator()
                            + getYear();
                    // previousText is updated before setText so the re-entrant call sees equal
                    // text and returns at once.
                    previousText = text;
                    setText(text);
                    // A cursor past the end would make setSelection throw, which setCursor answers
                    // with reset, so the cursor is moved only when it fits.
                    if (text.length() > 0 && newCursor <= text.length())
                        moveCursor(newCursor);
                    setInserting(false);
                    setDeleting(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        addTextChangedListener(watcher);
    }

    public CVSHelveticaDateEditText(Context context, AttributeSet attrs) {
        // Passes the theme's edit text style attribute as the default style, as a plain EditText
        // gets when inflated.
        super(context, attrs, R.attr.editTextStyle);

        // Same listener as in the one-argument constructor, with its own previousText.
        watcher = new TextWatcher() {
            public String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals(previousText)) {
                    String text = s.toString();
                    int newCursor = start;
                    recordLengthChange(previousText.length(), s.length());
                    if (isInserting()) {
                        newCursor++;

                        if (s.charAt(start) == '.' || previousText.contains(".")) {
                            previousText += s.charAt(start);
                            moveCursor(previousText.length());
                            return;
                        }
                        if (s.charAt(start) == '-' || s.charAt(start) == '/') {
                            setText(previousText);
                            moveCursor(previousText.length());
                            return;
                        }
                        char intToInsert = s.charAt(start);

                        if (getMonth().length() == 2) {
                            setMonthSeparator("/");
                        }
                        if (getDay().length() == 2) {
                            setDaySeparator("/");
                        }

                        if (isSegmentComplete(start)) {
                            newCursor = insertDigit(newCursor, intToInsert);
                        }
                        for (int i = start + 1; i < start + count; i++) {
                            if (Character.isDigit(s.charAt(i)) && isSegmentComplete(newCursor)) {
                                newCursor = insertDigit(newCursor + 1, s.charAt(i));
                            }
                        }
                    } else if (isDeleting()) {
                        if (previousText.contains(".")) {
                            if (previousText.length() > 0)
                                previousText = previousText.substring(0, previousText.length() - 1);
                            else
                                previousText = "";
                            moveCursor(previousText.length() > 0 ? previousText.length() : 0);
                            return;
                        } else {
                            newCursor = start;
                            for (int i = start + before - 1; i >= start; i--) {
                                deleteAtPosition(i);
                            }
                        }
                    }
                    if (newCursor < 0) {
                        newCursor = 0;
                    }
                    text = getMonth() + getMonthSeparator() + getDay() + getDaySeparator()
                            + getYear();
                    previousText = text;
                    setText(text);
                    if (text.length() > 0 && newCursor <= text.length())
                        moveCursor(newCursor);
                    setInserting(false);
                    setDeleting(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        addTextChangedListener(watcher);
    }

    public CVSHelveticaDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Same listener again; only the default style, taken from the caller, differs.
        watcher = new TextWatcher() {
            public String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals(previousText)) {
                    String text = s.toString();
                    int newCursor = start;
                    recordLengthChange(previousText.length(), s.length());
                    if (isInserting()) {
                        newCursor++;

                        if (s.charAt(start) == '.' || previousText.contains(".")) {
                            previousText += s.charAt(start);
                            moveCursor(previousText.length());
                            return;
                        }
                        if (s.charAt(start) == '-' || s.charAt(start) == '/') {
                            setText(previousText);
                            moveCursor(previousText.length());
                            return;
                        }
                        char intToInsert = s.charAt(start);

                        if (getMonth().length() == 2) {
                            setMonthSeparator("/");
                        }
                        if (getDay().length() == 2) {
                            setDaySeparator("/");
                        }

                        if (isSegmentComplete(start)) {
                            newCursor = insertDigit(newCursor, intToInsert);
                        }
                        for (int i = start + 1; i < start + count; i++) {
                            if (Character.isDigit(s.charAt(i)) && isSegmentComplete(newCursor)) {
                                newCursor = insertDigit(newCursor + 1, s.charAt(i));
                            }
                        }
                    } else if (isDeleting()) {
                        if (previousText.contains(".")) {
                            if (previousText.length() > 0)
                                previousText = previousText.substring(0, previousText.length() - 1);
                            else
                                previousText = "";
                            moveCursor(previousText.length() > 0 ? previousText.length() : 0);
                            return;
                        } else {
                            newCursor = start;
                            for (int i = start + before - 1; i >= start; i--) {
                                deleteAtPosition(i);
                            }
                        }
                    }
                    if (newCursor < 0) {
                        newCursor = 0;
                    }
                    text = getMonth() + getMonthSeparator() + getDay() + getDaySeparator()
                            + getYear();
                    previousText = text;
                    setText(text);
                    if (text.length() > 0 && newCursor <= text.length())
                        moveCursor(newCursor);
                    setInserting(false);
                    setDeleting(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        addTextChangedListener(watcher);
    }

    /**
     * A full day larger than the month allows keeps only its first digit; for example, "35" in a
     * 30-day month becomes "03" and "00" becomes "01". With no full month, getDaysInMonth gives
     * 31, so only days above 31 are cut.
     */
    public final void fixDay() {
        if (day.length() == 2) {
            if (Integer.parseInt(day) > getDaysInMonth()) {
                day = "0" + day.charAt(0);
            }
            if (Integer.parseInt(day) == 0) {
                day = "01";
            }

        }
    }

    //fix February 29 problem
    public final void fixYear() {
        // Acts only once every segment is numeric and the year has four digits; then a February
        // day over 28 in a common year becomes 28, so 02/29/2023 turns into 02/28/2023.
        if (year.length() == 4
                && year.matches("[0-9]+")
                && day.matches("[0-9]+")
                && month.matches("[0-9]+")) {
            if (!isLeapYear(Integer.parseInt(year))
                    && month.length() == 2
                    && Integer.parseInt(month) == 2
                    && day.length() == 2
                    && Integer.parseInt(day) > 28) {
                day = "28";
            }
        }
    }

    /**
     * Divisible by 4, except centuries unless divisible by 400: 2024 and 2000 are leap years, 1900
     * is not.
     */
    private boolean isLeapYear(int year) {
        if (year % 4 != 0) {
            return false;
        } else if (year % 400 == 0) {
            return true;
        } else return year % 100 != 0;
    }

    /**
     * A full month above 12 keeps its first digit as a single-digit month, so "15" becomes "01"
     * and "20" becomes "02"; "00" becomes "01".
     */
    public final void fixMonth() {
        if (month.length() == 2) {
            if (Integer.parseInt(month) > 12) {
                month = "0" + month.charAt(0);
            }
            if (Integer.parseInt(month) == 0) {
                month = "01";
            }
        }
    }

    /**
     * Appends to the first segment with room, month then day then year, so the caller must first
     * check that the character belongs at the end. Filling the month or day adds its "/" and moves
     * the returned cursor one step past it; month "1" plus '2' with cursor 2 gives "12", "/" and
     * cursor 3. With every segment full, the character is dropped and the cursor comes back
     * unchanged.
     */
    public final int insertChar(int newCursor, char intToInsert) {
        if (month.length() < 2) {
            month += intToInsert;
            if (month.length() == 2) {
                monthSeparator = "/";
                newCursor++;
                fixMonth();
            }
        } else if (day.length() < 2) {
            day += intToInsert;
            if (day.length() == 2) {
                daySeparator = "/";
                newCursor++;
                fixDay();
            }
        } else if (year.length() < 4) {
            year += intToInsert;
            // Runs on every year digit but changes nothing until the year has four.
            fixYear();
        }
        return newCursor;
    }

    /**
     * pos must be a valid index of s, otherwise substring throws; ("2024", 1) gives "224".
     */
    public final String removeCharAt(String s, int pos) {
        return s.substring(0, pos) + s.substring(pos + 1);
    }

    /**
     * Without a full month, 31 is returned so no day is rejected. February counts as 29 until a
     * four-digit year that is not a leap year is present; fixYear then turns a 29 into 28.
     */
    public final int getDaysInMonth(){
        if (month.length()<2) {
            return 31;
        }
        int intMonth = Integer.parseInt(month);
        if (intMonth==1||intMonth==3||intMonth==5||intMonth==7||intMonth==8||intMonth==10||intMonth==12) {
            return 31;
        }
        else if (intMonth == 2) {
            if (year.length() < 4 || isLeapYear(Integer.parseInt(year))) {
                return 29;
            }
            else {
                return 28;
            }
        }
        else {
            return 30;
        }
    }

    /**
     * pos is an offset in the text before deletion, measured against the current segments. The
     * bounds split the text into month, separator, day, separator and year; for "12/34/2024" they
     * are 3, 5, 6 and 10.
     */
    public final void deleteCharAt(int pos) {
        int secondSeparatorStart = month.length() + monthSeparator.length();
        int daySeparatorStart = month.length() + monthSeparator.length() + day.length();
        int yearStart = month.length() + monthSeparator.length() + day.length() + daySeparator.length();
        int yearEnd = month.length() + monthSeparator.length() + day.length() + daySeparator.length() + year.length();


        if (pos < month.length()) {
            if (month.length()==2) {
                // With two month digits the one not at pos stays: pos 0 keeps the second digit,
                // pos 1 keeps the first.
                month = "" + (month.charAt(month.length() - pos - 1));
            }
            else if (month.length()==1) {
                month = "";
            }
        } else if (pos < secondSeparatorStart) {
            // Only the separator goes; the month stays full, and the watcher adds the "/" back on
            // the next insertion.
            monthSeparator = "";
        } else if (pos < daySeparatorStart) {
            if (day.length()==2) {
                // Same rule for the day, counted back from its end: in "12/34", pos 3 keeps '4'
                // and pos 4 keeps '3'.
                day = "" + (day.charAt(daySeparatorStart - pos - 1));
            }
            else if (day.length()==1) {
                day = "";
            }
        } else if (pos < yearStart) {
            daySeparator = "";
        } else if (pos < yearEnd) {
            // Converts pos to an index in the year: in "12/34/2024", pos 7 gives 4 - (10 - 7) = 1,
            // so the year becomes "224". Offsets at or past the end change nothing.
            year = removeCharAt(year, year.length() - (yearEnd - pos));
        }
    }

    /**
     * Clears every segment and the text, leaving the cursor at the start.
     */
    private void reset() {
        month = "";
        day = "";
        year = "";
        monthSeparator = "";
        daySeparator = "";
        setText("");
        setCursor(0);
    }

    private void moveCursor(int newCursor) {
        setCursor(newCursor);
    }

    /**
     * setSelection throws IndexOutOfBoundsException for an offset outside the text; the field is
     * then cleared by reset.
     */
    private void setCursor(int newCursor) {
        try {
            setSelection(newCursor);
        } catch (IndexOutOfBoundsException e) {
            reset();
        }
    }

    /**
     * Only the two lengths decide: a shorter text is a deletion, anything else is an insertion,
     * and exactly one flag is true afterwards.
     */
    public final void recordLengthChange(int l1, int l2) {
        if (l2 < l1) {
            setDeleting(true);
            setInserting(false);
        } else {
            setInserting(true);
            setDeleting(false);
        }
    }

    private int insertDigit(int newCursor, char intToInsert) {
        newCursor = insertChar(newCursor, intToInsert);
        return newCursor;
    }

    /**
     * The value passed in is the text offset of a removed character, not a cursor.
     */
    private void deleteAtPosition(int newCursor) {
        deleteCharAt(newCursor);
    }

    /**
     * Offsets follow the fixed layout: 0-1 month, 2 month separator, 3-4 day, 5 day separator, 6-9
     * year. The result is true only when start equals the length of the joined text up to the
     * segment holding start, so input is accepted only at the current end. With "12/0", start 4
     * gives 2+1+1 = 4, true, while start 1 compares month length 2 with 1, false; offsets of 10 or
     * more give false.
     */
    public final boolean isSegmentComplete(int start) {
        if (start < 2) {
           return month.length() == start;
        } else if (start == 2) {
            return month.length() + monthSeparator.length() == start;
        } else if (start < 5) {
            return month.length() + monthSeparator.length() + day.length() == start;
        } else if (start == 5) {
            return month.length() + monthSeparator.length() + day.length()
                    + daySeparator.length() == start;
        } else if (start < 10) {
            return month.length() + monthSeparator.length() + day.length() + daySeparator.length()
                    + year.length() == start;
        }
        return false;
    }

    private boolean isDeleting() {
        return deleting;
    }
    private boolean isInserting() {
        return inserting;
    }
    private String getMonthSeparator() {
        return monthSeparator;
    }
    private String getDaySeparator() {
        return daySeparator;
    }
    public String getMonth() {
        return month;
    }
    public String getDay() {
        return day;
    }
    public String getYear() {
        return year;
    }
    private void setDeleting(boolean b) {
        deleting = b;
    }
    private void setInserting(boolean b) {
        inserting = b;
    }
    private void setMonthSeparator(String s) {
        monthSeparator = s;
    }
    private void setDaySeparator(String s) {
        daySeparator = s;
    }

}
