/*
 * Base activity that adds banner and interstitial ads, analytics events and small UI helpers for
 * subclasses. Both ad loads are skipped when the stored settings report premium. Interstitial
 * requests are throttled by a fill time kept in UserDataStore, which onReceiveAd updates just
 * before showing the ad. The lifecycle overrides start and stop the EasyTracker session, stop a
 * pending interstitial on pause and destroy the banner on destroy. layoutPreview is an empty hook
 * that runs after every configuration change.
 */
package com.velvario.retrocam;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AdActivity extends Activity implements AdListener
{
	void layoutPreview()
	{
	}
	
    boolean isAdFree()
    {
    	return CamApplication.getInstance().getSettings().isPremium();
    }
    
	/**
	 * Finds a dialog fragment by its tag and dismisses it; a tag with no fragment is ignored.
	 * Allowing state loss avoids the exception a plain dismiss throws once the activity has saved
	 * its state.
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
     * Marks the emulator and a fixed set of device ids as test devices on the request.
     */
    void addTestDevices(AdRequest request)
    {
        request.addTestDevice(AdRequest.TEST_EMULATOR);
        request.addTestDevice("400BB7F2557F7D3C49B8AED43CBD1CD4");
        request.addTestDevice("B182226C24E3A27F9B03A6843872BE8D");
        request.addTestDevice("55EFCCDE3F764EFF49F68C80C0BAC3D5");
        request.addTestDevice("B5AC384EEE76501F9A0829D3DE9F5AD6");
        request.addTestDevice("668D26C14AE7B020C82864A5522F4E9A");
        request.addTestDevice("15499A876CBDEF6D21B270B47762230A");
    }
    
    void loadBanner()
    {
        if (!isAdFree())
        {
        	// The banner view is looked up and made visible only on the first load; later calls
        	// reuse it and just request a new ad.
        	if (adView == null)
	        {
	    	    adView = (AdView)findViewById(R.id.adView);
	    	    adView.setVisibility(View.VISIBLE);
	        }
	        
        	AdRequest request = new AdRequest();
        	addTestDevices(request);
        	adView.loadAd(request);
        }
    }
    
    void loadInterstitial()
    {
    	UserDataStore settings = CamApplication.getInstance().getSettings();
    	if (!settings.isPremium())
    	{
            // at most one interstitial request every three minutes
            int secondsSince = settings.getAdFillTime();
            int seconds = (int)(System.currentTimeMillis() / 1000);
            // Both times are whole seconds since the epoch, and a stored fill time of 0 always
            // passes. Example: filled at 1000 s and now 1150 s gives 150, which is under 180, so
            // nothing is requested.
            if (seconds - secondsSince >= 3 * 60)
            {
            	// Any exception while creating or loading the interstitial is swallowed, leaving
            	// the field as it was set or unchanged.
            	try
            	{
		            interstitial = new InterstitialAd(this, getResources().getString(R.string.ad_i));
			        AdRequest request = new AdRequest();
					addTestDevices(request);
				    interstitial.loadAd(request);
				    // The listener routes the fill back to onReceiveAd, which shows the ad.
				    interstitial.setAdListener(this);
            	}
            	catch (Exception ex)
            	{
            	}
            }
        }
    }
    
	InterstitialAd interstitial;
	AdView adView;

    public void trackParams(String name)
    {
    	EasyTracker.getInstance(this).send(MapBuilder.createEvent("ui", "params", name, null).build());
    }
    
    public void trackButton(String name)
    {
    	EasyTracker.getInstance(this).send(MapBuilder.createEvent("ui", "button", name, null).build());
    }
    
    public void trackResolution(int w, int h, int sw, int sh)
    {
    	EasyTracker.getInstance(this).send(MapBuilder.createEvent("ui", "res", String.format("%dx%d %dx%d", w, h, sw, sh), null).build());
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
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * The interstitial, if any, stops loading before the activity pauses.
	 */
	@Override
	protected void onPause()
	{
		if (interstitial != null)
			interstitial.stopLoading();
		
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
	    if (adView != null)
	        adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		layoutPreview();
	}
	
	@Override
	public void onDismissScreen(Ad ad)
	{
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error)
	{
	}

	@Override
	public void onLeaveApplication(Ad ad)
	{
	}

	@Override
	public void onPresentScreen(Ad ad)
	{
	}

	@Override
	public void onReceiveAd(Ad ad)
	{
		// Other ads reaching this callback are ignored. The fill time is stored before show so the
		// three-minute throttle counts from this fill, and the field is cleared so onPause no
		// longer stops it.
		if (ad == interstitial)
		{
			try
			{
				int seconds = (int)(System.currentTimeMillis() / 1000);
				CamApplication.getInstance().getSettings().setAdFillTime(seconds);
				interstitial.show();
				interstitial = null;
			}
			catch (Exception ex)
			{
			}
		}
	}
}
