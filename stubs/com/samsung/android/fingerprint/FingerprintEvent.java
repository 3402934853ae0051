/*
 * Stand-in for Samsung's FingerprintEvent (device framework, not served by a registry).
 */
package com.samsung.android.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

public class FingerprintEvent implements Parcelable {
    public int eventId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventId);
    }
}
