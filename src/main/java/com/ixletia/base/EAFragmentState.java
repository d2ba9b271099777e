/*
 * Copies two fields of a FragmentDelegate into an immutable Parcelable and writes them back with
 * restore. writeToParcel stores them as two ints in a fixed order. CREATOR rebuilds the object
 * through the private Parcel constructor, which reads them back in that same order.
 */
package com.ixletia.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a FragmentDelegate kept across recreation: the soft input mode and whether input
 * events are dispatched to the fragment.
 */
public class EAFragmentState implements Parcelable {

    private final int softInputMode;
    private final boolean dispatchEnabled;

    public EAFragmentState(FragmentDelegate delegate) {
        softInputMode = delegate.softInputMode;
        dispatchEnabled = delegate.dispatchEnabled;
    }

    /**
     * The reads follow writeToParcel's order, mode first and flag second, so reordering either
     * side mixes the values up. Any nonzero int reads as true.
     */
    private EAFragmentState(Parcel in) {
        softInputMode = in.readInt();
        dispatchEnabled = in.readInt() != 0;
    }

    public void restore(FragmentDelegate delegate) {
        delegate.softInputMode = softInputMode;
        delegate.dispatchEnabled = dispatchEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(softInputMode);
        // The flag goes out as an int, 1 or 0, which the nonzero test on read turns back into the
        // boolean.
        dest.writeInt(dispatchEnabled ? 1 : 0);
    }

    public static final Creator<EAFragmentState> CREATOR = new Creator<EAFragmentState>() {
        @Override
        public EAFragmentState createFromParcel(Parcel in) {
            return new EAFragmentState(in);
        }

        @Override
        public EAFragmentState[] newArray(int size) {
            return new EAFragmentState[size];
        }
    };
}
