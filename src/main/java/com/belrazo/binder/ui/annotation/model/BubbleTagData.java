/*
 * Holds the settings of a text, audio or bubble tag on top of the inherited font fields, moves
 * them through an Android Parcel, and encodes kind, resource index and flip into an id string.
 * genNewID() writes that id and parseID() reads it back into the fields.
 * checkDataChangedWithOldData() compares against an earlier copy and sets four change flags, which
 * start true so that a fresh object reports everything as changed.
 */
package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class BubbleTagData extends TextTagData implements Parcelable {
    public static final String KEY = "BubbleTagData";
    public boolean mIsBubble, mIsVoice;
    public int mResId;
    public int mResIndex;
    public boolean mIsFlip;
    public String mTextString, mVoicePath, mId;
    /**
     * These flags are neither parceled nor part of the id, so any object built from a Parcel
     * starts with all four true.
     */
    private boolean resChanged = true, flipChanged = true, textChanged = true, voiceChanged = true;

    public BubbleTagData(boolean isBubble) {
        mIsBubble = isBubble;
    }

    @Override
    public String toString() {
        return "BubbleTagData{" +
                "mIsBubble=" + mIsBubble +
                ", mIsVoice=" + mIsVoice +
                ", mResId=" + mResId +
                ", mResIndex=" + mResIndex +
                ", mIsFlip=" + mIsFlip +
                ", mTextString='" + mTextString + '\'' +
                ", mVoicePath='" + mVoicePath + '\'' +
                ", mId='" + mId + '\'' +
                ", mFontName='" + mFontName + '\'' +
                ", mAlign='" + mAlign + '\'' +
                ", mIsFontBold=" + mIsFontBold +
                ", mIsFontItalic=" + mIsFontItalic +
                ", mOutlineColor=" + mOutlineColor +
                ", mFontColor=" + mFontColor +
                ", mFontSize=" + mFontSize +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel() writes them: five boolean bytes, two ints,
     * two nullable Integer values, five strings, then the font size; any change on one side must
     * be mirrored on the other. mStrokeWidth is not read here, so it keeps its default of 5.
     */
    public BubbleTagData(Parcel in) {
        mIsBubble = in.readByte() != 0;
        mIsVoice = in.readByte() != 0;
        mIsFlip = in.readByte() != 0;
        mIsFontBold = in.readByte() != 0;
        mIsFontItalic = in.readByte() != 0;
        mResId = in.readInt();
        mResIndex = in.readInt();
        // readValue() together with writeValue() lets a null font color or outline color pass
        // through the Parcel, which a plain int read could not do.
        mFontColor = (Integer) in.readValue(null);
        mOutlineColor = (Integer) in.readValue(null);
        mTextString = in.readString();
        mVoicePath = in.readString();
        mId = in.readString();
        mFontName = in.readString();
        mAlign = in.readString();
        mFontSize = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsBubble ? 1 : 0));
        dest.writeByte((byte) (mIsVoice ? 1 : 0));
        dest.writeByte((byte) (mIsFlip ? 1 : 0));
        dest.writeByte((byte) (mIsFontBold ? 1 : 0));
        dest.writeByte((byte) (mIsFontItalic ? 1 : 0));
        dest.writeInt(mResId);
        dest.writeInt(mResIndex);
        dest.writeValue(mFontColor);
        dest.writeValue(mOutlineColor);
        dest.writeString(mTextString);
        dest.writeString(mVoicePath);
        dest.writeString(mId);
        dest.writeString(mFontName);
        dest.writeString(mAlign);
        dest.writeFloat(mFontSize);
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        public BubbleTagData[] newTagArray(int size) {
            return new BubbleTagData[size];
        }

        public BubbleTagData parseParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return newTagArray(size);
        }
    };

    /**
     * A null old copy returns early and leaves the flags as they were, which is all true on a new
     * object. voiceChanged has to be computed before resChanged, because for bubbles the resource
     * counts as changed when the voice changed. Example: same mResIndex on a bubble, old path "a"
     * and new path null give voiceChanged true, so resChanged is true as well.
     */
    public void checkDataChangedWithOldData(BubbleTagData oldData) {
        if (oldData == null) {
            return;
        }
        //check oldData and currentData
        if (oldData.mVoicePath != null) {
            voiceChanged = !oldData.mVoicePath.equals(mVoicePath);
        } else {
            voiceChanged = mVoicePath != null;
        }

        if (oldData.mResIndex != mResIndex) {
            resChanged = true;
        } else {
            if (mIsBubble) {
                resChanged = voiceChanged;
            } else {
                resChanged = false;
            }
        }
        if (oldData.mTextString != null) {
            textChanged = !oldData.mTextString.equals(mTextString);
        } else {
            textChanged = mTextString != null;
        }
        flipChanged = oldData.mIsFlip != mIsFlip;
    }

    public boolean isVoiceChanged() {
        return voiceChanged;
    }

    public boolean isTextChanged() {
        return textChanged;
    }

    public boolean isFlipChanged() {
        return flipChanged;
    }

    public boolean isResChanged() {
        return resChanged;
    }

    /**
     * Expects at least three "_"-separated parts and a numeric second part. Example:
     * "textTag_2_1_x" gives mIsBubble false, mIsVoice false, mResIndex 2 and mIsFlip true. A
     * prefix other than the two checked here clears both kind flags.
     */
    public void parseID() {
        if (mId != null) {
            String[] info = mId.split("_");
            mIsBubble = info[0].equals("audioBubble");
            mIsVoice = info[0].equals("audioTag");
            mResIndex = Integer.parseInt(info[1]);
            mIsFlip = info[2].equals("1");
        }
    }

    /**
     * The random UUID after the third part keeps each id distinct and contains no "_", so
     * parseID() still finds the first three parts. A bubble always writes 0 for flip, so parsing
     * its id gives mIsFlip false whatever the object held.
     */
    public void genNewID() {
        if (!mIsBubble) {
            mId = String.format("%s_%d_%d_%s",
                    mIsVoice ? "audioTag" : "textTag",
                    mResIndex,
                    mIsFlip ? 1 : 0,
                    UUID.randomUUID());
        } else {
            mId = String.format("%s_%d_%d_%s",
                    "audioBubble",
                    mResIndex,
                    0,
                    UUID.randomUUID());
        }
    }
}
