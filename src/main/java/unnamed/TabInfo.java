package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab of MainActivity: its tag, the fragment class it shows and, once created, the fragment.
 */
public class TabInfo {
    public final String tag;
    public final Class<?> clazz;
    public final Bundle args;
    public Fragment fragment;

    public TabInfo(String tag, Class<?> clazz, Bundle args) {
        this.tag = tag;
        this.clazz = clazz;
        this.args = args;
    }
}
