/*
 * OK-button handler: it logs the rate_yes button event, then calls openMarketRating on the
 * activity.
 */
package com.velvario.retrocam;

import android.content.DialogInterface;

class RateYesListener implements DialogInterface.OnClickListener
{
    RateYesListener(RateDialogFragment parentFragment, CamActivity parentActivity)
    {
    	fragment = parentFragment;
    	activity = parentActivity;
    }
    
    final RateDialogFragment fragment;
    final CamActivity activity;
    
	public void onClick(DialogInterface dialog, int id)
	{
		activity.trackButton("rate_yes");
	    activity.openMarketRating();
	}
}
