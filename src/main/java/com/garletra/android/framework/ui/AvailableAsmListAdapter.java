/*
 * Adapter for choosing one authenticator from a list of token ids. The constructor records the
 * position of the currently selected id, and getView shows each token's description from
 * TokenManager, with a checkmark only on that position.
 */
package com.garletra.android.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garletra.android.framework.service.TokenManager;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.dorrotro.mfac.service.resources.R;

import java.util.ArrayList;

public final class AvailableAsmListAdapter extends ArrayAdapter<String>
{
    private static final String TAG = AvailableAsmListAdapter.class.getSimpleName();
    /**
     * Stays 0 when no id equals selectedToken, so the first row is then shown as selected.
     */
    private int selectedIndex = 0;

    public AvailableAsmListAdapter(Activity act, ArrayList<String> tokens, String selectedToken) {
        super(act, R.layout.tm_row_listview);
        for (String token : tokens) {
            if (token.equals(selectedToken)) {
                // indexOf returns the first occurrence; for tokens a, b, c with b selected this
                // gives 1.
                selectedIndex = tokens.indexOf(token);
            }
            this.add(token);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.tm_row_listview, null);
        }
        String token = getItem(position);
        if (token == null) {
            return v;
        }
        TextView userName = (TextView)v.findViewById(R.id.tv_tmname);
        if (userName == null) {
            Logger.e(TAG, "tmname text view cannot be retrived");
        } else {
            final AssetManager mgr = getContext().getAssets();
            final Typeface tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Regular.ttf");
            userName.setTypeface(tf);
            ImageView userPic = (ImageView)v.findViewById(R.id.iv_tmicon);
            ImageView statusPic = (ImageView)v.findViewById(R.id.img_tmenable);
            // The icon view is hidden because these rows show only a description and a selection
            // mark.
            userPic.setVisibility(View.GONE);
            // If the description lookup fails, the row is left empty rather than showing the text
            // a recycled view had.
            try {
                // The description is looked up again through TokenManager each time the row is
                // bound, not stored in the adapter.
                String desc = TokenManager.instance().token(token).info().Description;
                userName.setText(desc);
            } catch (TmException e) {
                Logger.e(TAG, "Description not found exception");
                userName.setText("");
            }
            // Rows are matched by position, so the mark stays on the row from construction even if
            // the list order changes later.
            if (position == selectedIndex) {
                statusPic.setImageResource(R.drawable.checkmark);
                statusPic.setVisibility(View.VISIBLE);
            } else {
                statusPic.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }
}
