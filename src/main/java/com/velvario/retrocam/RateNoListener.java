/*
 * Not-now handler: it only logs the rate_no button event and changes no stored state.
 */
package com.velvario.retrocam;

import android.content.DialogInterface;

class RateNoListener implements DialogInterface.OnClickListener
{
    RateNoListener(RateDialogFragment parentFragment, CamActivity parentActivity)
    {
    	fragment = parentFragment;
    	activity = parentActivity;
    }
    
    final RateDialogFragment fragment;
    final CamActivity activity;
    
	public void onClick(DialogInterface dialog, int id)
	{
		activity.trackButton("rate_no");
	}
}
