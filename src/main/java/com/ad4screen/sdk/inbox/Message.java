/*
 * Holds one inbox message and moves it to and from JSON and a Parcel. The JSON constructor and
 * toJSON use the same six keys. writeToParcel and CREATOR must keep the same field order, since a
 * Parcel is read back in the order it was written.
 */
package com.ad4screen.sdk.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One inbox message, and whether the user has read it.
 */
public class Message implements Parcelable {

    public String id;
    public String sender;
    public String category;
    public String title;
    public String body;
    public boolean read;

    public Message() {
    }

    public Message(JSONObject json) {
        // optString gives "" for a missing key, so absent fields become empty strings, never null;
        // a missing "read" gives false.
        id = json.optString("id");
        sender = json.optString("sender");
        category = json.optString("category");
        title = json.optString("title");
        body = json.optString("body");
        read = json.optBoolean("read");
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("id", id).put("sender", sender).put("category", category).put("title", title)
                .put("body", body).put("read", read);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(sender);
        out.writeString(category);
        out.writeString(title);
        out.writeString(body);
        // The flag is written as an int, 1 for read and 0 for unread; CREATOR reads any non-zero
        // value as true.
        out.writeInt(read ? 1 : 0);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            // Reads the fields in the exact order writeToParcel wrote them; reordering either side
            // mixes up the strings.
            Message message = new Message();
            message.id = in.readString();
            message.sender = in.readString();
            message.category = in.readString();
            message.title = in.readString();
            message.body = in.readString();
            message.read = in.readInt() != 0;
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            // Used by Parcel to build typed arrays; the elements start null.
            return new Message[size];
        }
    };
}
