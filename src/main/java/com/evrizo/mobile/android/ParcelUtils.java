/*
 * Deep-copies a Parcelable by writing it into a Parcel and reading it back.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {


        /**
         * Uses the class loader of the argument's own class; a null argument fails at getClass.
         */
        public static <T extends Parcelable> T cloneParcelable(T parcelable) {
            return ParcelUtils.<T> cloneParcelableWithLoader(parcelable, parcelable.getClass().getClassLoader());
        }

        @SuppressWarnings("unchecked")
        public static <T extends Parcelable> T cloneParcelableWithLoader(T parcelable, ClassLoader classLoader) {
            Parcel p = null;
            try {
                p = Parcel.obtain();
                p.writeParcelable(parcelable, 0);
                // Rewinds the parcel so that the read starts at the written data.
                p.setDataPosition(0);
                return (T) p.readParcelable(classLoader);
            } finally {
                if (p != null) {
                    // Returns the parcel to the pool even when the read throws.
                    p.recycle();
                }
            }
        }

    }
