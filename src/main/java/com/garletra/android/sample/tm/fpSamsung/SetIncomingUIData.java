package com.garletra.android.sample.tm.fpSamsung;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.garletra.android.framework.tm.core.TmCore;

/**
 * Built directly with a host Activity, not launched as one; the constructor starts the logo load
 * right away, and the logo and domain name then show on the host.
 */
public class SetIncomingUIData extends Activity {
    private Activity mActiviy;

    public SetIncomingUIData (String logoPath, String domainName, Activity am) {
        mActiviy = am;
        SetUIAsync task = new SetUIAsync();
        task.execute(logoPath, domainName);
    }

    /**
     * Loads the logo bitmap in the background.
     */
    private class SetUIAsync extends AsyncTask<String, Void, Void> {
        private String logoPath = null;
        private String domainName = null;
        private Bitmap bitmap;

        @Override
        protected Void doInBackground(String... params) {
            // The order must match execute(): logo path first, then domain name.
            logoPath = params[0];
            domainName = params[1];
            // Decoding runs off the UI thread; decodeStream yields null when the stream cannot be
            // decoded.
            bitmap = BitmapFactory.decodeStream(TmCore.getLogoData(logoPath));
            return null;

        }
        /**
         * Shows the logo and the domain name on the host activity, in its client_icon and
         * domainTxt views where it has them.
         */
        @Override
        protected void onPostExecute(final Void res) {
            super.onPostExecute(res);
            ImageView logo = (ImageView) mActiviy.findViewById(R.id.client_icon);
            if (logo != null && bitmap != null) {
                logo.setImageBitmap(bitmap);
            }
            TextView domain = (TextView) mActiviy.findViewById(R.id.domainTxt);
            if (domain != null) {
                domain.setText(domainName);
            }
        }

    }

}
