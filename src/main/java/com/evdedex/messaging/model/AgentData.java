package com.evdedex.messaging.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The agent the consumer talks to, as the host app gets it in callbacks and broadcasts.
 */
public class AgentData implements Parcelable {
    public String firstName;
    public String lastName;
    public String avatarUrl;
    public String employeeId;
    public String nickName;
    public String brandId;

    public AgentData() {
    }

    protected AgentData(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        avatarUrl = in.readString();
        employeeId = in.readString();
        nickName = in.readString();
        brandId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(avatarUrl);
        dest.writeString(employeeId);
        dest.writeString(nickName);
        dest.writeString(brandId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgentData> CREATOR = new Creator<AgentData>() {
        @Override
        public AgentData createFromParcel(Parcel in) {
            return new AgentData(in);
        }

        @Override
        public AgentData[] newArray(int size) {
            return new AgentData[size];
        }
    };
}
