/*
 * Adapter for the list of authenticators: it shows cached entries at once and then brings them in
 * line with TokenManager. The constructor restores entries serialized into the "asmCache"
 * preferences. refresh() posts to syncHandler, which polls TokenManager until tokens appear,
 * retrying for a while before giving up. syncTokens then drops removed tokens, updates enabled
 * flags, adds new tokens, and rewrites the cache whenever anything changed. getView draws each row
 * and marks its status with an icon.
 */
package com.garletra.android.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.service.TokenManager;
import com.garletra.android.framework.service.TokenManager$Token;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.dorrotro.mfac.service.resources.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

import unnamed.AsmEntry;

public final class AsmListAdapter extends ArrayAdapter<AsmEntry>
{
    static final String	TAG		= AsmListAdapter.class.getSimpleName();
    /**
     * Opened in the constructor; syncTokens and restoreTokens both depend on it being set first.
     */
    SharedPreferences	prefs		= null;
    private OnClickListener	clickListener;

    private Handler syncHandler = new Handler() {

        // Reset once tokens come or the retries run out, so each refresh() gets its own.
        private int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {
            // Poll sequence: when the list is empty, retries are sent after 0, 500, 1000 and 1500
            // ms; a fifth empty result logs an error and stops.
            List<TokenManager$Token> tokens = TokenManager.instance().tokens(null);
            if (tokens.size() != 0) {
                retryCount = 0;
                syncTokens(AsmListAdapter.this, tokens);
            } else {
                if (retryCount < 4) {
                    sendEmptyMessageDelayed(0, retryCount * 500);
                    retryCount++;
                } else {
                    retryCount = 0;
                    Logger.e(TAG, "Cannot get any ASM.");
                }
            }
        }
    };

    /**
     * Matches adapter entries to tokens by id and consumes matched tokens from the list, so the
     * tokens still left afterwards are the new ones.
     */
    static void syncTokens(AsmListAdapter tmAdapter, List<TokenManager$Token> tokens) {
        boolean modified = false;
        TokenManager$Token	token = null;

        // ASM cache was cleared and ensure it's also cleared from memory.
        if (tmAdapter.prefs.getInt("TOKEN_LIST_SIZE", 0) == -1) {
            tmAdapter.clear();
        }

        // Walks backwards so removing an entry does not shift the positions of entries not yet
        // visited.
        for (int i = tmAdapter.getCount() - 1; i >= 0; --i) {
            AsmEntry entry = tmAdapter.getItem(i);
            if (entry == null) {
                continue;
            }
            String	id = entry.getId();
            // This loop runs at most once and acts as an if: token stays null when tokens is null
            // or the entry has no id.
            for (token = null; tokens != null; token = null) {
                if (id == null) {
                    break;
                }
                Iterator<TokenManager$Token>	jt = tokens.iterator();
                // The update clause resets token after each non-matching step, so token is
                // non-null after the loop only on a real id match.
                for (; jt.hasNext(); token = null) {
                    token = jt.next();
                    if (token.id().equals(id)) {
                        break;
                    }
                }
                if (token != null) {
                    // Taking the match out of the list keeps it from being added again as new in
                    // the loop below.
                    tokens.remove(token);
                }
                break;
            }
            if (token == null) {
                // Token removed
                tmAdapter.remove(entry);
                modified = true;
            } else {
                // Token updated
                boolean enabled = token.isEnabled();
                if (enabled != entry.isEnabled()) {
                    entry.setEnabled(enabled);
                    modified = true;
                }
            }
        }

        // Each token left here had no matching entry and is appended to the adapter.
        for (TokenManager$Token token1 : tokens) {
            // New token
            String id = token1.id();
            GetUIOut uiData = null;
            boolean enabled = false;
            String info = null;
            // If getUI fails, the row gets the fixed failure title, which getView checks to show
            // the failure icon, and is marked disabled.
            try {
                uiData = token1.getUI();
                enabled = token1.isEnabled();
                info = uiData.AuthFactor.getTitle();
            } catch (TmException e) {
                Logger.e(TAG, e.toString());
                info = "Authentication method not working";
                enabled = false;
            }
            // No UI data means there is no icon to show for a failing token
            Bitmap	bm = null;
            if (uiData != null) {
                // The UI icon arrives as Base64 text and is decoded into image bytes before being
                // turned into a Bitmap.
                byte[] icon = Base64.decode(uiData.Icon, Base64.DEFAULT);
                bm = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            }
            tmAdapter.add(new AsmEntry(bm, enabled, info, id));

            modified = true;
        }

        if (modified) {
            // Cache token list
            tmAdapter.notifyDataSetChanged();
            SharedPreferences.Editor editor = tmAdapter.prefs.edit();
            // All old keys are wiped first, so no stale TOKEN_n entries from a longer previous
            // list survive.
            editor.clear();

            int count = 0, size = tmAdapter.getCount();
            for (int i = 0; i < size; ++i) {
                AsmEntry entry = tmAdapter.getItem(i);
                byte[] data = serialize(entry);

                if (data != null) {
                    String encoded = new String(Base64.encode(data, Base64.DEFAULT));
                    // count moves forward only for entries that serialized, keeping keys
                    // contiguous; with three entries where the second fails, the keys are TOKEN_0
                    // and TOKEN_1 and the size is 2.
                    editor.putString("TOKEN_" + count++, encoded);
                }
            }

            editor.putInt("TOKEN_LIST_SIZE", count);
            // Written synchronously with commit, so the cache is on disk when syncTokens returns.
            editor.commit();
        }
    }

    /**
     * Restores the cached rows during construction, so the list has content before the first
     * refresh finishes.
     */
    public AsmListAdapter(Activity activity, OnClickListener listener) {
        super(activity, R.layout.tm_row_listview);
        clickListener = listener;
        prefs = activity.getSharedPreferences("asmCache", Context.MODE_PRIVATE);
        restoreTokens();
    }

    public final void refresh() {
        // Only queues a poll; the handler does the TokenManager lookup and sync on its own
        // thread's message loop.
        syncHandler.sendEmptyMessage(0);
    }

    private void restoreTokens() {
        // The loop reads keys TOKEN_0 to TOKEN_(size-1); a size of -1 or 0 restores nothing.
        int size = prefs.getInt("TOKEN_LIST_SIZE", 0);
        this.clear();
        for (int i = 0; i < size; ++i) {
            String value = prefs.getString("TOKEN_" + i, "");
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            AsmEntry entry = deserialize(data);
            // Entries that fail to deserialize are skipped rather than added as null rows.
            if (null != entry) {
                this.add(entry);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.tm_row_listview, null);
        }
        AsmEntry entry = getItem(position);
        if (entry == null) {
            return v;
        }
        TextView userName = (TextView)v.findViewById(R.id.tv_tmname);
        if (userName == null) {
            Logger.e(TAG, "tmname text view cannot be retrived");
        } else {
            final AssetManager mgr = getContext().getAssets();
            // The font is loaded from assets each time a row is bound.
            final Typeface tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Regular.ttf");
            userName.setTypeface(tf);
            ImageView userPic = (ImageView)v.findViewById(R.id.iv_tmicon);
            ImageView statusPic = (ImageView)v.findViewById(R.id.img_tmenable);
            // The entry id is stored in the tag, so the shared click listener can tell which token
            // was tapped.
            userName.setTag(entry.getId());
            userName.setOnClickListener(clickListener);
            userPic.setImageBitmap(entry.getIcon());
            String txt = entry.getTitle();
            userName.setText(txt);
            // This string must match the failure title set in syncTokens, or failing tokens lose
            // their failure icon.
            if (txt.equals("Authentication method not working")) {
                statusPic.setImageResource(R.drawable.failure);
                statusPic.setVisibility(View.VISIBLE);
            } else if (entry.isEnabled()) {
                // An enabled entry shows the inverse checkmark when Fido as a whole is disabled.
                if (Fido.Instance().isEnabled()) {
                    statusPic.setImageResource(R.drawable.checkmark);
                } else {
                    statusPic.setImageResource(R.drawable.checkmark_inv);
                }
                statusPic.setVisibility(View.VISIBLE);
            } else {
                statusPic.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    /**
     * Uses Java object serialization and returns null when writing fails, which makes syncTokens
     * leave that entry out of the cache.
     */
    private static byte[] serialize(AsmEntry entry) {
        byte[] data = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(entry);
            data = bos.toByteArray();
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }

        return data;
    }

    /**
     * Returns null on a stream or class-loading error, and restoreTokens then skips that entry.
     */
    private static AsmEntry deserialize(byte[] data) {
        AsmEntry obj = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream in = null;
        try {
            bis = new ByteArrayInputStream(data);
            in = new ObjectInputStream(bis);
            obj = (AsmEntry) in.readObject();
        } catch (IOException e) {
            Logger.e(TAG, e.toString());
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, e.toString());
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }
        return obj;
    }
}
