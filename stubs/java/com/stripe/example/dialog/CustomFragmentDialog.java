// Stand-in for the app's dialog kept beside Stripe's example dialogs (com.stripe.example.dialog):
// asks for the door-lock password and hands it to the live-view screen's startSendUnlockCommand.
package com.stripe.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.pritevo.anycam.activity.video.GlnkPlayActivity;

public class CustomFragmentDialog extends DialogFragment {

    public static CustomFragmentDialog newInstance(int titleRes) {
        CustomFragmentDialog fragment = new CustomFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText password = new EditText(getActivity());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The lock request carries the password in 32 bytes.
        password.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("titleRes"))
                .setView(password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((GlnkPlayActivity) getActivity()).startSendUnlockCommand(password.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
