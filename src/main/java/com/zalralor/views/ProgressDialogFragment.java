package com.zalralor.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.manageapps.app_122684.R;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getName();

    private String progressText;

    public ProgressDialogFragment(){
        // Fragments need a zero argument constructor.
    }

    public ProgressDialogFragment(String text) {
        progressText = text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // A null message, as from the no-argument constructor, falls back to the R.string.loading
        // text.
        dialog.setMessage(progressText == null ? getString(R.string.loading) : progressText);
        // Indeterminate, so it shows a spinner with no progress value and nothing needs updating
        // while shown.
        dialog.setIndeterminate(true);
        // On the fragment: DialogFragment copies its own flag onto the dialog when it is shown.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
