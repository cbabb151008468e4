/*
 * Non-cancelable alert that maps an error code to a message and offers one dismiss button, handled
 * by ErrorDialogListener. The code is saved under the key "error" and read back on recreation, so
 * the message survives configuration changes.
 */
package com.velvario.retrocam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment
{ 
	int errorCode;
	
	public ErrorDialogFragment()
	{
		super();
	}
	
	public ErrorDialogFragment(int code)
	{
		super();
		errorCode = code;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        if (savedInstanceState != null)
        {
            errorCode = savedInstanceState.getInt("error");
        }

        String msg;
        Resources res;

        CamActivity activity = (CamActivity)this.getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        res = activity.getResources();
        // -2 means storage full, -3 storage not available and -10 camera not available; any other
        // code shows the generic message.
        if (errorCode == -2)
            msg = res.getString(R.string.msg_err_sdcard_full);
        else if (errorCode == -3)
            msg = res.getString(R.string.msg_err_sdcard_not_available);
        else if (errorCode == -10)
            msg = res.getString(R.string.msg_err_camera_not_available);
        else
            msg = res.getString(R.string.msg_err_unknown);

        // The dialog is not cancelable, so it closes only through the button, whose listener
        // finishes the activity for code -10.
        builder.setMessage(msg)
               .setCancelable(false)
               .setPositiveButton(res.getString(R.string.dismiss), new ErrorDialogListener(this, activity));

        return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("error", errorCode);
    }
}
