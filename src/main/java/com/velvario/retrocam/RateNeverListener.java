/*
 * Never-button handler: it logs the rate_never button event, then calls suppressRating on the
 * activity.
 */
package com.velvario.retrocam;

import android.content.DialogInterface;

class RateNeverListener implements DialogInterface.OnClickListener
{
    RateNeverListener(RateDialogFragment parentFragment, CamActivity parentActivity)
    {
    	fragment = parentFragment;
    	activity = parentActivity;
    }
    
    final RateDialogFragment fragment;
    final CamActivity activity;
    
	public void onClick(DialogInterface dialog, int id)
	{
		activity.trackButton("rate_never");
		activity.suppressRating();
	}
}
