/*
 * Dismiss-button handler that finishes the activity when the fragment's error code is -10, the
 * camera-unavailable case; for other codes the dialog simply closes.
 */
package com.velvario.retrocam;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener
{
    ErrorDialogListener(ErrorDialogFragment parentFragment, CamActivity parentActivity)
    {
    	fragment = parentFragment;
    	activity = parentActivity;
    }
    
    final ErrorDialogFragment fragment;
    final CamActivity activity;
    
	public void onClick(DialogInterface dialog, int id)
	{
        if (fragment.errorCode == -10)
        {
            // Cannot do anything, so end the activity
            activity.finish();
        }
	}
}
