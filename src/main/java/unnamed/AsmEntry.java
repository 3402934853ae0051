/*
 * Holds one authenticator entry: icon, enabled flag, title and ID. It can be Java-serialised even
 * though Bitmap is not serialisable. The icon field is transient. writeObject appends the icon
 * after the default fields as a PNG with its length in front, and readObject reads it back in the
 * same order, so the two methods must stay in step.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One row of the authenticator list, as cached in the "asmCache" preferences. The icon is
 * serialised as PNG.
 */
public class AsmEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Bitmap icon;
    private boolean enabled;
    private final String title;
    private final String id;

    public AsmEntry(Bitmap icon, boolean enabled, String title, String id) {
        this.icon = icon;
        this.enabled = enabled;
        this.title = title;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (icon == null) {
            // A length of zero marks "no icon", so readObject leaves icon null.
            out.writeInt(0);
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            out.writeInt(png.size());
            out.write(png.toByteArray());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int size = in.readInt();
        // A size of zero or less leaves icon null. readFully then reads exactly the PNG bytes that
        // writeObject wrote after the length.
        if (size > 0) {
            byte[] png = new byte[size];
            in.readFully(png);
            icon = BitmapFactory.decodeByteArray(png, 0, size);
        }
    }
}
