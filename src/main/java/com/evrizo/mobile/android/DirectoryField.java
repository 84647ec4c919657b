/*
 * Holds one directory entry's id, label, value, description, extra text and enabled flag. It
 * writes them to a Parcel with a presence marker before each string, so null fields survive the
 * round trip. The private Parcel constructor, used by CREATOR, reads the markers back in the same
 * order.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryField implements Parcelable {

  private String id = null;
  private String label = null;
  private String value = null;
  private String description = null;
  private String extra = null;
  private boolean enabled = false;

  public String getValue() {
    return value;
  }

  public String getLabel() {
    return label;
  }

  public String getDescription() {
      return description;
  }

  /**
   * Tests for null only, so an empty description still counts as present.
   */
  public boolean hasDescription() {
    return description != null;
  }

  public String getId() {
    return id;
  }

  public boolean isEnabled() {
    return enabled;
  }


  public void setValue(String value) {
    this.value = value;
  }


  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setId(String id) {
    this.id = id;
  }


  public void setLabel(String label) {
    this.label = label;
  }


  public void setDescription(String description) {
    this.description = description;
  }


  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Format per string field: int 1 followed by the string, or int 0 alone when the field is
    // null. Example: id "a" with a null label writes 1, "a", 0, and the reader then leaves label
    // null.
    dest.writeInt(id == null ? 0 : 1);
    if (id != null) {
      dest.writeString(id);
    }
    dest.writeInt(label == null ? 0 : 1);
    if (label != null) {
      dest.writeString(label);
    }
    dest.writeInt(value == null ? 0 : 1);
    if (value != null) {
      dest.writeString(value);
    }
    dest.writeInt(description == null ? 0 : 1);
    if (description != null) {
      dest.writeString(description);
    }
    dest.writeInt(extra == null ? 0 : 1);
    if (extra != null) {
      dest.writeString(extra);
    }
    // enabled goes last, as 1 or 0 with no marker.
    dest.writeInt(enabled ? 1 : 0);
  }

  public static final Creator<DirectoryField> CREATOR =
      new Creator<DirectoryField>() {
        public DirectoryField createFromParcel(Parcel source) {
          return new DirectoryField(source);
        }

        public DirectoryField[] newArray(int size) {
          return new DirectoryField[size];
        }
      };

  public DirectoryField() {

  }

  public DirectoryField(String id, String label) {
    this.id = id;
    this.label = label;
  }

  /**
   * Mirrors writeToParcel field for field; adding or reordering a field on one side without the
   * other shifts every later read.
   */
  private DirectoryField(Parcel src) {
    if (src.readInt() == 1)
      id = src.readString();
    else
      id = null;
    if (src.readInt() == 1) label = src.readString();
    else label = null;
    if (src.readInt() == 1) value = src.readString();
    else value = null;
    if (src.readInt() == 1) description = src.readString();
    else description = null;
    if (src.readInt() == 1) extra = src.readString();
    else extra = null;
    if (src.readInt() == 1) enabled = true;
    else enabled = false;
  }
}
