/*
 * Covers behaviour across app starts: the session counter and rate prompt, ad requests, analytics
 * events, and state kept through activity recreation. Results are read from Robolectric's captured
 * log under the Analytics and Ads tags and from the app's preferences. The tests write the
 * preferences directly so that Launch.start runs as a given session.
 */
package com.velvario.retrocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** How many messages of the tag contain the text. */
    static int logged(String tag, String text) {
        // Log items are counted, not occurrences of the text, and counts add up over the whole
        // test.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                count++;
        return count;
    }

    static UserDataStore settings() {
        return CamApplication.getInstance().getSettings();
    }

    /** Starts the app after the given number of sessions and returns its rate dialog, if any. */
    static AlertDialog rateDialogAfter(int sessions) throws Exception {
        // commit writes synchronously, so the following start sees the count; a start adds one
        // session, so 29 here makes the 30th.
        settings().prefs.edit().putInt("session", sessions).commit();
        DialogFragment rate = (DialogFragment) Launch.start().get().getFragmentManager().findFragmentByTag("rate");
        // Null when no fragment tagged rate was added, meaning no prompt this session.
        return rate == null ? null : (AlertDialog) rate.getDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets work queued by the click run before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptShowsEveryThirtiethSessionUntilRatingIsRequested() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK);
        // A stored 28 makes the 29th session, one short of the prompt.
        assertNull(rateDialogAfter(28));

        // Declining leaves rating unrequested, so the next start at the same count prompts again.
        click(rateDialogAfter(29), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(settings().isRatingRequested());
        assertEquals(1, logged("Analytics", "label=rate_no"));

        // The neutral button sets the same flag as rating, so the prompt stays away even at
        // session 30.
        click(rateDialogAfter(29), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(settings().isRatingRequested());
        assertEquals(1, logged("Analytics", "label=rate_never"));
        assertNull(rateDialogAfter(29));

        // The flag is cleared by hand so the positive button is tested on a new prompt.
        settings().setRatingRequested(false);
        click(rateDialogAfter(29), AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings().isRatingRequested());
        assertEquals(1, logged("Analytics", "label=rate_yes"));
        // The store page is started from the application context, so its intent is read from the
        // application's shadow.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.velvario.retrocam", market.getDataString());
    }

    @Test
    public void bannerShowsAndAnInterstitialIsAskedForAtMostEveryThreeMinutes() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK);
        ActivityController<CamActivity> controller = Launch.start();
        // One start asks for one banner and one interstitial, and the interstitial is shown at
        // once.
        assertEquals(View.VISIBLE, controller.get().adView.getVisibility());
        assertEquals(1, logged("Ads", "banner requested"));
        assertEquals(1, logged("Ads", "interstitial requested"));
        assertEquals(1, logged("Ads", "interstitial shown"));
        // The fill time is stored in epoch seconds and must fall within the last minute.
        assertTrue(System.currentTimeMillis() / 1000 - settings().getAdFillTime() < 60);

        // An immediate pause and resume stays inside the interval since the stored fill time, so
        // no second interstitial is requested.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("Ads", "interstitial requested"));
    }

    @Test
    public void trackerHearsActivityStartAndStopAndTheResolution() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK);
        Launch.start().pause().stop();
        assertEquals(1, logged("Analytics", "start CamActivity"));
        assertEquals(1, logged("Analytics", "stop CamActivity"));
        // One resolution event carries both sizes in a single label.
        assertEquals(1, logged("Analytics", "action=res, label=640x480 800x600"));
    }

    @Test
    public void recreationKeepsCameraFrameStylePresetFlashAndLastPath() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK, Launch.FRONT);
        ActivityController<CamActivity> controller = Launch.start();
        CamActivity activity = controller.get();
        // Each control is moved off its default: front camera, style 2, third preset, one flash
        // step; lastPath is set directly since no photo is taken.
        activity.switchCamButton.performClick();
        activity.frameButton.performClick();
        activity.presetsLayout.getChildAt(2).performClick();
        activity.flashButton.performClick();
        activity.lastPath = "/photos/last.jpg";

        // The recreated activity fills its preset strip asynchronously, so selection is checked
        // only after awaitThumbnails.
        activity = controller.recreate().get();
        Launch.awaitThumbnails(activity);
        assertEquals(1, activity.cameraId);
        assertEquals(2, activity.frameStyle);
        assertEquals(2, activity.presetIndex);
        assertTrue(activity.presetsLayout.getChildAt(2).isSelected());
        assertEquals(1, activity.flashMode);
        assertEquals("/photos/last.jpg", activity.lastPath);
    }

    @Test
    public void recreatedErrorDialogKeepsItsCode() throws Exception {
        // 2 MB free makes the shutter show a storage error dialog tagged error.
        Launch.prepareDevice(2, Launch.BACK);
        ActivityController<CamActivity> controller = Launch.start();
        CameraTest.touchShutter(controller.get());
        ErrorDialogFragment error = (ErrorDialogFragment) controller.recreate().get().getFragmentManager().findFragmentByTag("error");
        // The fragment found after recreation must still hold the code it was shown with.
        assertEquals(-2, error.errorCode);
    }
}
