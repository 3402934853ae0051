/*
 * Parcelable holder for a logo's URL and size strings, so it can be passed between Android
 * components in a Parcel. writeToParcel and the private Parcel constructor must keep the same
 * field order, and CREATOR is the factory Android uses to rebuild instances.
 */
package com.garletra.android.framework.types;

import android.os.Parcel;
import android.os.Parcelable;

public class LogoType implements Parcelable {

    public String URL;

    public String Size;

    public LogoType(String URL, String Size) {
        this.URL  = URL;
        this.Size = Size;
    }

    public LogoType() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as URL then Size; the Parcel constructor reads them back in exactly this order.
        dest.writeString(URL);
        dest.writeString(Size);
    }

    private LogoType(Parcel in) {
        URL = in.readString();
        Size = in.readString();
    }
    public static final Parcelable.Creator<LogoType> CREATOR = new Parcelable.Creator<LogoType>() {
        public LogoType createFromParcel(Parcel in) {
            return new LogoType(in);
        }
        public LogoType[] newArray(int size) {
            return new LogoType[size];
        }
    };
}
