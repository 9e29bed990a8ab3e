package com.evdedex.api.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The conversation a started or resolved callback is about.
 */
public class LPConversationData implements Parcelable {
    public final String conversationId;

    public LPConversationData(String conversationId) {
        this.conversationId = conversationId;
    }

    protected LPConversationData(Parcel in) {
        conversationId = in.readString();
    }

    public String getConversationId() {
        return conversationId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LPConversationData> CREATOR = new Creator<LPConversationData>() {
        @Override
        public LPConversationData createFromParcel(Parcel in) {
            return new LPConversationData(in);
        }

        @Override
        public LPConversationData[] newArray(int size) {
            return new LPConversationData[size];
        }
    };
}
