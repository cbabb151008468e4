package com.velvario.retrocam;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdView;
import com.google.ads.a_2;
import com.google.ads.c_2;
import com.google.ads.d_2;
import com.google.ads.e;
import com.google.ads.i;
import com.google.analytics.tracking.android.au;
import com.google.analytics.tracking.android.p;

/**
 * Base activity for screens that show ads, hosting the shared banner, interstitial, toast, dialog
 * and tracking helpers.
 */
public class AdActivity extends Activity implements c_2
{
	void layoutPreview()
	{
	}
	
    boolean isAdFree()
    {
    	return CamApplication.getInstance().getSettings().isPremium();
    }
    
	/**
	 * Dismisses the dialog fragment with this tag, if one is shown, without requiring saved state
	 * to be current.
	 */
	void dismissDialog(String fragName)
	{
        android.app.FragmentManager manager = getFragmentManager();
        DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(fragName);
        if (fragment != null)
        	fragment.dismissAllowingStateLoss();
	}
	
    void showToast(int resId)
    {
        CharSequence text = getResources().getText(resId);
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.show();
    }

    /**
     * Every banner and interstitial request is built through this method, so each carries the same
     * device list.
     */
    void addTestDevices(d_2 request)
    {
        request.a(d_2.a_3);
        request.a("40868F54CD4C5350FA10E4CE142EB3E5");
        request.a("B1B992284A827F664566A9FB61386ACD");
        request.a("555898B4F04A096626A40E0EA0EA6F7D");
        request.a("B54EF7A11A6A7182391E4B31CE49A648");
        request.a("6687D14F893BC529E9E40EFDEFA0A5BA");
        request.a("15DE547B19026401D075D667CC4B8B98");
    }
    
    /**
     * Does nothing when isAdFree() is true. The banner view is looked up and made visible only on
     * the first call; later calls reuse it and send a new request.
     */
    void loadBanner()
    {
        if (!isAdFree())
        {
        	if (adView == null)
	        {
	    	    adView = (AdView)findViewById(R.id.adView);
	    	    adView.setVisibility(View.VISIBLE);
	        }
	        
        	d_2 request = new d_2();
        	addTestDevices(request);
        	adView.a(request);
        }
    }
    
    /**
     * The last fill time is stored in whole seconds. With a stored value of 1000, a request is
     * allowed once the clock reaches 1180.
     */
    void loadInterstitial()
    {
    	UserDataStore settings = CamApplication.getInstance().getSettings();
    	if (!settings.isPremium())
    	{
            // at most one interstitial request every three minutes
            int secondsSince = settings.getAdFillTime();
            int seconds = (int)(System.currentTimeMillis() / 1000);
            if (seconds - secondsSince >= 3 * 60)
            {
            	// Any exception from creating or loading the interstitial is swallowed, so a
            	// failure only means no ad this time.
            	try
            	{
		            interstitial = new i(this, getResources().getString(R.string.ad_i));
			        d_2 request = new d_2();
					addTestDevices(request);
				    interstitial.a(request);
				    interstitial.a(this);
            	}
            	catch (Exception ex)
            	{
            	}
            }
        }
    }
    
	i interstitial;
	AdView adView;

    public void trackParams(String name)
    {
		p ez = p.a((Context) this);
    	ez.a(au.a("ui", "params", name, null).a());
    }
    
    public void trackButton(String name)
    {
		p ez = p.a((Context) this);
    	ez.a(au.a("ui", "button", name, null).a());
    }
    
    /**
     * Reports both size pairs in one label, for example "640x480 1280x720".
     */
    public void trackResolution(int w, int h, int sw, int sh)
    {
		p ez = p.a((Context) this);
    	ez.a(au.a("ui", "res", String.format("%dx%d %dx%d", w, h, sw, sh), null).a());
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		p.a((Context) this).a(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	    p.a((Context) this).b(this);
	}

	/**
	 * The interstitial, if any, has b() called on it before the activity pauses.
	 */
	@Override
	protected void onPause()
	{
		if (interstitial != null)
			interstitial.b();
		
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
	    if (adView != null)
	        adView.a();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		layoutPreview();
	}
	
	@Override
	public void onDismissScreen(a_2 arg0)
	{
	}

	@Override
	public void onFailedToReceiveAd(a_2 arg0, e arg1)
	{
	}

	@Override
	public void onLeaveApplication(a_2 arg0)
	{
	}

	@Override
	public void onPresentScreen(a_2 arg0)
	{
	}

	/**
	 * Only the interstitial's callback records a fill time. The banner's callback passes through,
	 * and clearing the field means the next loadInterstitial builds a fresh one.
	 */
	@Override
	public void onReceiveAd(a_2 ad)
	{
		if (ad == interstitial)
		{
			try
			{
				int seconds = (int)(System.currentTimeMillis() / 1000);
				CamApplication.getInstance().getSettings().setAdFillTime(seconds);
				interstitial.a();
				interstitial = null;
			}
			catch (Exception ex)
			{
			}
		}
	}
}
