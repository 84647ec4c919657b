/*
 * Holds a chat id, a transaction id, a step id, a button id and a payload string, and makes them
 * Parcelable so they can be written to an Android Parcel and rebuilt from it. writeToParcel and
 * CREATOR must handle the fields in the same order.
 */
package com.belrazo.sdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionData implements Parcelable {

    private final String chatId;
    private final long transactionId;
    private final String stepId;
    private final String buttonId;
    private final String payload;

    public TransactionData(String chatId, long transactionId, String stepId, String buttonId, String payload) {
        this.chatId = chatId;
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getPayload() {
        return payload;
    }

    public String getStepId() {
        return stepId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as chatId, transactionId, stepId, buttonId, payload; createFromParcel
        // reads them back in exactly this order, so reordering either side shifts every later
        // field.
        dest.writeString(chatId);
        dest.writeLong(transactionId);
        dest.writeString(stepId);
        dest.writeString(buttonId);
        dest.writeString(payload);
    }

    /**
     * Rebuilds instances through the public constructor; the Parcelable contract needs this public
     * static field to be named CREATOR.
     */
    public static final Parcelable.Creator<TransactionData> CREATOR = new Parcelable.Creator<TransactionData>() {
        public TransactionData createFromParcel(Parcel in) {
            String chatId = in.readString();
            long transactionId = in.readLong();
            String stepId = in.readString();
            String buttonId = in.readString();
            String payload = in.readString();

            return new TransactionData(chatId, transactionId, stepId, buttonId, payload);
        }

        public TransactionData[] newArray(int size) {
            return new TransactionData[size];
        }
    };
}
