/*
 * Builds the settings screen: two check boxes bound to on/off preferences and a list of
 * authenticators fed by AsmListAdapter. Clicking a row title looks up the token by the id in the
 * view's tag and shows a dialog with its GetUI title, text and buttons. A pressed button dismisses
 * that dialog, asks for confirmation when the button has ConfirmText, then runs its Action on the
 * token and refreshes the list. The adapter field is shared by the switch listeners and execute,
 * so both need onCreateView to have run.
 */
package com.garletra.android.framework.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.api.GetUIOut$Button;
import com.garletra.android.framework.service.Fido;
import com.garletra.android.framework.service.TokenManager;
import com.garletra.android.framework.service.TokenManager$Token;
import com.garletra.android.framework.service.nfc.NFCProcesActivity;
import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;
import com.dorrotro.mfac.service.resources.R;

/**
 * Settings screen: the service and NFC switches, and the list of authenticators. A row opens the
 * authenticator's own screen (its GetUI text and buttons).
 */
public class SettingsTab extends Fragment implements OnClickListener
{
    protected static final String TAG = SettingsTab.class.getSimpleName();

    private AsmListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = container == null ? null : layoutInflater.inflate(R.layout.settings_tab, container, false);
        if (view != null)
        {
            bindSwitch((CheckBox) view.findViewById(R.id.cb_switch_main), Fido.SWITCH_MAIN);
            bindSwitch((CheckBox) view.findViewById(R.id.cb_switch_nfc), NFCProcesActivity.SWITCH_NFC);

            // The fragment passes itself as the click listener, which is how row clicks reach
            // onClick below.
            adapter = new AsmListAdapter(getActivity(), this);
            ((ListView) view.findViewById(R.id.lv_authenticators)).setAdapter(adapter);
            adapter.refresh();
        }
        return view;
    }

    /**
     * The check box shows the switch and writes it where Fido.isOn reads it.
     */
    private void bindSwitch(CheckBox checkBox, final String key)
    {
        // The initial state is set before the listener is attached, so loading it writes nothing
        // and does not touch adapter, which is still unassigned during the first bindSwitch calls.
        checkBox.setChecked(Fido.Instance().isOn(key));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is stored before the list is
                // redrawn below.
                Fido.Instance().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                        .edit().putBoolean(key, isChecked).commit();
                // The enabled marks depend on the main switch.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A click on a row's title, whose tag is the token id.
     */
    @Override
    public void onClick(View v)
    {
        // The tag must be a String; any other tag type fails the cast.
        String tokenId = (String) v.getTag();
        try {
            showTokenUI(TokenManager.instance().token(tokenId));
        } catch (TmException e) {
            Logger.e(TAG, e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showTokenUI(final TokenManager$Token token) throws TmException
    {
        GetUIOut ui = token.getUI();
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.VERTICAL);
        // The dialog is built before its buttons so each button's listener can capture it and
        // dismiss it; the buttons are added to the layout already passed to setView.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(ui.Title)
                .setMessage(ui.Text)
                .setView(buttons)
                .setNegativeButton(R.string.close, null)
                .create();
        // A null button list leaves only the Close button.
        if (ui.Button != null) {
            for (final GetUIOut$Button button : ui.Button) {
                Button view = new Button(getActivity());
                view.setText(button.Name);
                // Disabled buttons are still shown, just not clickable.
                view.setEnabled(button.Enabled);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        confirmAction(token, button);
                    }
                });
                buttons.addView(view);
            }
        }
        dialog.show();
    }

    /**
     * Runs the button's action once the user has confirmed its ConfirmText, if it has one.
     */
    private void confirmAction(final TokenManager$Token token, final GetUIOut$Button button)
    {
        // Only a null ConfirmText skips the question; an empty string still opens a confirmation
        // dialog.
        if (button.ConfirmText == null) {
            execute(token, button);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(button.ConfirmText)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        execute(token, button);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void execute(TokenManager$Token token, GetUIOut$Button button)
    {
        try {
            token.Execute(button.Action);
            // The list is refreshed only after the action succeeds; a TmException skips it and
            // shows its message instead.
            adapter.refresh();
        } catch (TmException e) {
            Logger.e(TAG, e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
