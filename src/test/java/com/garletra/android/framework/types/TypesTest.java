/*
 * Checks that two value types survive serialization: a LogoType written into an Android Parcel and
 * read back, and a MachineInfo sent through a Gson round trip that keeps only fields marked with
 * the expose annotation, so the fields behind the asserted getters must be exposed.
 */
package com.garletra.android.framework.types;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.garletra.android.HostRunner;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class TypesTest {

    @Test
    public void aLogoAndMachineInfoAreWrittenAndReadBack() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new LogoType("https://rp.example/92x24.png", "92x24"), 0);
        // The write leaves the position at the end of the data, so it is rewound to zero before
        // the read.
        parcel.setDataPosition(0);
        LogoType logo = parcel.readParcelable(LogoType.class.getClassLoader());
        assertEquals("https://rp.example/92x24.png", logo.URL);
        assertEquals("92x24", logo.Size);

        MachineInfo info = new MachineInfo();
        info.setOEMVendor("Samsung");
        info.setOSVersion("4.4");
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        MachineInfo back = gson.fromJson(gson.toJson(info), MachineInfo.class);
        assertEquals("Samsung", back.getOEMVendor());
        assertEquals("4.4", back.getOSVersion());
    }
}
