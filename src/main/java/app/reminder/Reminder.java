/*
 * Holds one reminder's settings, plus the enums that describe its kind, repeat interval, weekday
 * and week position. The enums map between display labels and constants, and the fromLabel methods
 * also accept a few alias texts. Android Time is not serializable, so the two Time fields are
 * transient. writeObject and readObject store each of them by hand as a time zone followed by an
 * instant in milliseconds, always start time first and last time second. Equality and hashing
 * depend only on reminderId and alarmMillis.
 */
package app.reminder;

import android.text.TextUtils;
import android.text.format.Time;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Reminder implements Serializable {
    public String name = "";
    public Frequency frequency;
    public ReminderType type;
    public String message;
    /**
     * Transient because Time cannot go through default serialization; writeObject writes it by
     * hand instead.
     */
    public transient Time startTime;
    public long reminderId;
    public int adherencePercentage;
    public long sequence;
    public String title;
    public String subtitle;
    public int priority;
    /**
     * Shared by every Reminder and, being static, not written by serialization; nextId reads and
     * advances it.
     */
    public static int idCounter;
    public String caption;
    public boolean enabled = false;
    public String note;
    public int displayOrder;
    public boolean vibrate = false;
    public long timestamp;
    public transient Time lastTime;
    /**
     * dayOffset, maxCount and alarmMillis start at -1 and keep it until set; alarmMillis also
     * takes part in equals and hashCode.
     */
    public int dayOffset = -1;
    public int maxCount = -1;
    public long alarmMillis = -1;


    public Reminder() {

    }

    /** Time is not serializable: the start and last times are written as their zone and instant. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default fields go first, then the two times; readObject must read them back in exactly
        // this order.
        out.defaultWriteObject();
        writeTime(out, startTime);
        writeTime(out, lastTime);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        startTime = readTime(in);
        lastTime = readTime(in);
    }

    private static void writeTime(ObjectOutputStream out, Time time) throws IOException {
        // A null Time is written as a null zone plus a 0 instant, so every time takes the same two
        // stream slots and the reader stays aligned.
        out.writeObject(time == null ? null : time.timezone);
        out.writeLong(time == null ? 0 : time.toMillis(false));
    }

    private static Time readTime(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String timezone = (String) in.readObject();
        // The instant is read even when the zone is null, to consume the placeholder 0 written for
        // a null Time.
        long millis = in.readLong();
        if (timezone == null) {
            return null;
        }
        // Rebuilds the Time in its saved zone and sets it from the instant, so its fields are
        // recomputed for that zone.
        Time time = new Time(timezone);
        time.set(millis);
        return time;
    }

    /**
     * Generate a new reminder based on the type, frequency, message, startTime, priority, note, title and subtitle
     */
    public Reminder(ReminderType reminderType, Frequency frequency, String message, Time startTime, int priority, String note, String title, String subtitle) {
        // name stays "" and reminderId stays 0 here; the other two constructors set the id and
        // sequence instead of message, start time and priority.
        this.frequency = frequency;
        this.message = message;
        this.type = reminderType;
        this.startTime = startTime;
        this.priority = priority;
        this.title = title;
        this.subtitle = subtitle;
        this.note = note;
    }

    /**
     * Leaves message, startTime and priority unset. The next constructor is the same without a
     * name, which then stays "".
     */
    public Reminder(ReminderType reminderType, Frequency frequency, long reminderId, String name, long sequence, String subtitle) {
        this.type = reminderType;
        this.frequency = frequency;
        this.reminderId = reminderId;
        this.name = name;
        this.sequence = sequence;
        this.subtitle = subtitle;
    }

    public Reminder(ReminderType reminderType, Frequency frequency, long reminderId, long sequence, String subtitle) {
        this.type = reminderType;
        this.frequency = frequency;
        this.reminderId = reminderId;
        this.sequence = sequence;
        this.subtitle = subtitle;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setType(ReminderType type) {
        this.type = type;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public int getAdherencePercentage() {
        return adherencePercentage;
    }

    public long getAlarmMillis() {
        return alarmMillis;
    }

    public int getDayOffset() {
        return dayOffset;
    }

    public Time getLastTime() {
        return lastTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getReminderId() {
        return reminderId;
    }

    public String getNote() {
        return note;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getPriority() {
        return priority;
    }

    public ReminderType getType() {
        return type;
    }

    public Time getStartTime() {
        return startTime;
    }

    /**
     * Post-increment returns the current counter and then raises it, so with the counter at 0 the
     * first call returns 0 and the next returns 1.
     */
    public int nextId() {
        return idCounter++;
    }


    public enum ReminderType {
        TAKE_MEDICATIONS("Take Medications"),
        DOCTOR_APPOINTMENT("Doctor Appt."),
        REFILL_REMINDER("Refill Reminder"),
        LAB_VISIT("Lab Visit");

        public String label;

        ReminderType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public static ReminderType[] allTypes() {
            return new ReminderType[]{TAKE_MEDICATIONS, DOCTOR_APPOINTMENT, REFILL_REMINDER, LAB_VISIT};
        }

        /**
         * Looks for an exact, case-sensitive label match first; "Doctor Appointment" in any case
         * is also accepted for DOCTOR_APPOINTMENT. An unknown label gives null, and label must not
         * be null because equalsIgnoreCase is called on it.
         */
        public static ReminderType fromLabel(String label) {
            ReminderType result = null;
            for (ReminderType reminderType : ReminderType.values()) {
                if (reminderType.getLabel().equals(label)) {
                    result = reminderType;
                }
            }
            if (label.equalsIgnoreCase("Doctor Appointment")) {
                return ReminderType.DOCTOR_APPOINTMENT;
            }

            return result;
        }

        /**
         * Raw list of the labels in declaration order.
         */
        public static ArrayList labels() {
            ArrayList retlist = new ArrayList();
            for (ReminderType reminderType : ReminderType.values()) {
                retlist.add(reminderType.getLabel());
            }
            return retlist;
        }
    }

    public enum Weekday {
        /**
         * Numbers run from 1 for Sunday to 7 for Saturday, the same values as java.util.Calendar's
         * day constants.
         */
        SUNDAY("Sunday", 1),
        MONDAY("Monday", 2),
        TUESDAY("Tuesday", 3),
        WEDNESDAY("Wednesday", 4),
        THURSDAY("Thursday", 5),
        FRIDAY("Friday", 6),
        SATURDAY("Saturday", 7);

        public String label;
        public int number;

        Weekday(String label, int number) {
            this.label = label;
            this.number = number;
        }

        public String getLabel() {
            return label;
        }

        /**
         * The label must match exactly, case included; otherwise result stays null and reading its
         * number throws NullPointerException.
         */
        public static int numberForLabel(String label) {
            Weekday result = null;
            for (Weekday weekday : Weekday.values()) {
                if (weekday.getLabel().equals(label)) {
                    result = weekday;
                }
            }
            return result.number;
        }

        public static Weekday[] allDays() {
            return new Weekday[]{SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY};
        }
    }

    public enum WeekPosition {
        FIRST("First", 1),
        SECOND("Second", 2),
        THIRD("Third", 3),
        FOURTH("Fourth", 4),
        FIFTH("Fifth", 5),
        /**
         * LAST is numbered 6, one past FIFTH, so it differs from every counted position.
         */
        LAST("Last", 6);

        public String label;
        public int number;

        WeekPosition(String label, int number) {
            this.label = label;
            this.number = number;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Same rule as Weekday: an unmatched label leaves result null and the number lookup throws
         * NullPointerException.
         */
        public static int numberForLabel(String label) {
            WeekPosition result = null;
            for (WeekPosition weekPosition : WeekPosition.values()) {
                if (weekPosition.getLabel().equals(label)) {
                    result = weekPosition;
                }
            }
            return result.number;
        }

        public static WeekPosition[] allPositions() {
            return new WeekPosition[]{FIRST, SECOND, THIRD, FOURTH, FIFTH, LAST};
        }
    }

    public enum Frequency {
        /**
         * One-time only
         */
        ONCE("One time only", -1),
        /**
         * Every day
         */
        EVERY_DAY("Every day", 24 * 60 * 60 * 1000),
        /**
         * Day and week intervals use int arithmetic, which fits: two weeks is 2*86,400,000*7 =
         * 1,209,600,000 ms, below Integer.MAX_VALUE (2,147,483,647).
         */
        EVERY_OTHER_DAY("Every other day", 2 * 24 * 60 * 60 * 1000),
        EVERY_THREE_DAYS("Every 3 days", 3 * 24 * 60 * 60 * 1000),
        EVERY_FOUR_DAYS("Every 4 days", 4 * 24 * 60 * 60 * 1000),
        EVERY_FIVE_DAYS("Every 5 days", 5 * 24 * 60 * 60 * 1000),
        EVERY_SIX_DAYS("Every 6 days", 6 * 24 * 60 * 60 * 1000),
        ONCE_A_WEEK("Every week", 24 * 60 * 60 * 1000 * 7),
        EVERY_OTHER_WEEK("Every other week", 2 * 24 * 60 * 60 * 1000 * 7),
        /**
         * The 30L forces long arithmetic, since a 30-day month is 2,592,000,000 ms and would
         * overflow int. Months are a fixed 30 days, so six months is 15,552,000,000 ms.
         */
        MONTHLY("Every month", 30L * 24 * 60 * 60 * 1000),
        EVERY_TWO_MONTHS("Every 2 months", 2L * 30 * 24 * 60 * 60 * 1000),
        EVERY_THREE_MONTHS("Every 3 months", 3L * 30 * 24 * 60 * 60 * 1000),
        EVERY_FOUR_MONTHS("Every 4 months", 4L * 30 * 24 * 60 * 60 * 1000),
        EVERY_FIVE_MONTHS("Every 5 months", 5L * 30 * 24 * 60 * 60 * 1000),
        EVERY_SIX_MONTHS("Every 6 months", 6L * 30 * 24 * 60 * 60 * 1000),
        CUSTOM("Custom", 1);

        public String label;
        /**
         * repeat interval in milliseconds
         */
        public long millis;

        Frequency(String label, long millis) {
            this.label = label;
            this.millis = millis;
        }

        public long getMillis() {
            return millis;
        }

        public String getLabel() {
            return label;
        }


        public static Frequency[] allFrequencies() {
            return new Frequency[]{ONCE, EVERY_DAY, EVERY_OTHER_DAY, EVERY_THREE_DAYS, EVERY_FOUR_DAYS,
                    EVERY_FIVE_DAYS, EVERY_SIX_DAYS, ONCE_A_WEEK, EVERY_OTHER_WEEK, MONTHLY, EVERY_TWO_MONTHS,
                    EVERY_THREE_MONTHS, EVERY_FOUR_MONTHS, EVERY_FIVE_MONTHS, EVERY_SIX_MONTHS, CUSTOM};
        }

        public static Frequency fromLabel(String label) {
            Frequency result = null;
            // TextUtils.isEmpty covers both null and "", returning null before any label is
            // compared.
            if (TextUtils.isEmpty(label)) {
                return result;
            }
            for (Frequency frequency : Frequency.values()) {
                if (frequency.getLabel().equals(label)) {
                    result = frequency;
                }
            }
            // Aliases are checked case-insensitively after the exact match and override its
            // result; e.g. "daily" gives EVERY_DAY.
            if (label.equalsIgnoreCase("Once a month")) {
                return Frequency.MONTHLY;
            }
            if (label.equalsIgnoreCase("Daily")) {
                return Frequency.EVERY_DAY;
            }
            if (label.equalsIgnoreCase("Once a week")) {
                return Frequency.ONCE_A_WEEK;
            }
            return result;

        }

        public static ArrayList selectableLabels() {
            ArrayList frequencyArray = new ArrayList();
            for (Frequency frequency : Frequency.values()) {
                frequencyArray.add(frequency.getLabel());
            }

            ArrayList unselectables = new ArrayList();
            unselectables.add("Every 2 months");
            unselectables.add("Every 3 months");
            unselectables.add("Every 4 months");
            unselectables.add("Every 5 months");
            unselectables.add("Every 6 months");
            unselectables.add("Every other day");
            unselectables.add("Every 3 days");
            unselectables.add("Every 4 days");
            unselectables.add("Every 5 days");
            unselectables.add("Every 6 days");
            unselectables.add("Custom");
            unselectables.add("One time only");
            // Removal goes by label text, so these strings must stay identical to the constants'
            // labels. What remains is "Every day", "Every week", "Every other week" and "Every
            // month", in declaration order.
            frequencyArray.removeAll(unselectables);
            return frequencyArray;
        }
    }


    public void setNote(String note) {
        this.note = note;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setAlarmMillis(long l) {
        this.alarmMillis = l;
    }

    public void setDayOffset(int i) {
        this.dayOffset = i;
    }

    public void setLastTime(Time lastTime) {
        this.lastTime = lastTime;
    }

    public void setTimestamp(long l) {
        this.timestamp = l;
    }

    public void setReminderId(long l) {
        this.reminderId = l;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDisplayOrder(int i) {
        this.displayOrder = i;
    }

    @Override
    public String toString() {
        // Shows only id, frequency, type, start time and adherence; startTime prints through
        // Time.toString.
        return "Reminder{" +
                "reminderId=" + reminderId +
                ", reminderFrequency=" + frequency +
                ", reminderType=" + type +
                ", startTime=" + startTime +
                ", adherenceAveragePercentage=" + adherencePercentage +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Reminder.
        if (o == null || getClass() != o.getClass()) return false;

        Reminder reminder = (Reminder) o;

        // Identity is the pair of reminderId and alarmMillis; two reminders with different names
        // or messages but the same pair are equal.
        return (alarmMillis == reminder.alarmMillis) && (reminderId == reminder.reminderId);
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR of its halves and combines the two with 31, using the
        // same fields as equals.
        int result = (int) (reminderId ^ (reminderId >>> 32));
        result = 31 * result + (int) (alarmMillis ^ (alarmMillis >>> 32));
        return result;
    }
}
