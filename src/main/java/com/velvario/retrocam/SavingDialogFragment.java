/*
 * Non-cancelable progress dialog that shows the saving message. The user cannot close it, so it
 * stays up until it is dismissed in code.
 */
package com.velvario.retrocam;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;

public class SavingDialogFragment extends DialogFragment
{ 
    public SavingDialogFragment()
    {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        CamActivity activity = (CamActivity)this.getActivity();
        Resources res = activity.getResources();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(res.getString(R.string.msg_saving));
        dialog.setCancelable(false);

        return dialog;
    }
}
