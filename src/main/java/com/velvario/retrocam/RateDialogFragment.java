/*
 * Cancelable rating prompt with three buttons: OK goes to RateYesListener, Never to
 * RateNeverListener and Not now to RateNoListener. Each listener records its choice through
 * trackButton before doing anything else.
 */
package com.velvario.retrocam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;

public class RateDialogFragment extends DialogFragment
{ 
    public RateDialogFragment()
    {
        super();
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        CamActivity activity = (CamActivity)this.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();
		
		// Because the dialog is cancelable, pressing back closes it without running any listener,
		// so nothing is tracked.
		builder.setMessage(res.getString(R.string.help_rate)).setCancelable(true)
			.setPositiveButton(res.getString(R.string.ok), new RateYesListener(this, activity))
			.setNeutralButton(res.getString(R.string.never), new RateNeverListener(this, activity))
			.setNegativeButton(res.getString(R.string.not_now), new RateNoListener(this, activity));
		return builder.create();
	}
}
