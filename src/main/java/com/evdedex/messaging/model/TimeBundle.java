/*
 * Splits a duration in milliseconds into whole days, hours and minutes after adding one minute,
 * and carries them across Android parcels. writeToParcel and the Parcel constructor both use the
 * order days, hours, minutes, millis, and the two must stay in step.
 */
package com.evdedex.messaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class TimeBundle implements Parcelable {

    public static final Parcelable.Creator<TimeBundle> CREATOR = new Parcelable.Creator<TimeBundle>() {


        @Override
        public TimeBundle createFromParcel(Parcel source) {
            return new TimeBundle(source);
        }

        @Override
        public TimeBundle[] newArray(int size) {
            return new TimeBundle[size];
        }
    };
    public final int days;
    public final int hours;
    public final int minutes;
    public long millis;

    public TimeBundle(long millis) {
        this.millis = millis;
        // Adding a minute before truncating turns 59999 ms into 1 minute, and 3600000 ms into 0 :
        // 1 : 1. The stored millis keeps the raw value.
        millis += TimeUnit.MINUTES.toMillis(1);
        days = (int) TimeUnit.MILLISECONDS.toDays(millis);
        hours = (int) (TimeUnit.MILLISECONDS.toHours(millis) - days * 24);
        minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.MILLISECONDS.toHours(millis) * 60);
    }

    public TimeBundle(Parcel source) {
        days = source.readInt();
        hours = source.readInt();
        minutes = source.readInt();
        millis = source.readLong();
    }

    @Override
    public boolean equals(Object obj) {
        // Equals a Long with the same millis. Any other object falls back to identity, so two
        // bundles of the same duration are not equal.
        return (obj instanceof Long && millis == (long) obj) || (!(obj instanceof Long) && super.equals(obj));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(days);
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeLong(millis);
    }

    @Override
    public String toString() {
        return days + " : " + hours + " : " + minutes;
    }

}
