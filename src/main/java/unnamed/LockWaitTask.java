package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garletra.android.framework.service.TokenManager;
import com.garletra.android.framework.service.TransactionActivity;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.sample.tm.fpSamsung.SetIncomingUIData;
import com.garletra.android.utils.Logger;
import com.dorrotro.mfac.service.resources.R;

/**
 * Sets up the transaction screen from its intent (change-amount button, relying party's logo and
 * domain) and looks up its token, then waits until the screen has answered its caller through the
 * shared lock, and closes it.
 */
public class LockWaitTask extends AsyncTask<Void, Void, Void> {
    private final TransactionActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LockWaitTask(TransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        Intent intent = TransactionActivity.getCallerIntent(activity);

        TextView changeAmount = TransactionActivity.setTextView(activity,
                (TextView) activity.findViewById(R.id.tv_change_amount));
        if (intent.getBooleanExtra(TransactionActivity.IS_BUTTON_PRESENT, false)) {
            changeAmount.setText(intent.getStringExtra(TransactionActivity.BUTTON_TEXT));
            changeAmount.setVisibility(View.VISIBLE);
        } else {
            changeAmount.setVisibility(View.GONE);
        }
        changeAmount.setOnClickListener(activity);
        activity.findViewById(R.id.id_reg_btn).setOnClickListener(activity);
        new SetIncomingUIData(intent.getStringExtra("LOGO_PATH"), intent.getStringExtra("DOMAIN_NAME"), activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        String tokenId = TransactionActivity.getCallerIntent(activity).getStringExtra("TOKEN_ID");
        if (tokenId != null) {
            try {
                TransactionActivity.setToken(activity, TokenManager.instance().token(tokenId));
            } catch (TmException e) {
                Logger.e(TransactionActivity.getTag(), e);
            }
        }
        return null;
    }

    /**
     * Waits for the answer on the main thread, so the waiting holds neither the task executor nor
     * the lock the caller is notified on.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (TransactionActivity.getSharedLock(activity).isLocking()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(null);
                }
            }, 100);
        } else {
            Logger.i(TransactionActivity.getTag(), "answered, closing");
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
