/*
 * Checks what a first start builds from the presets asset: each preset becomes a strip item with
 * its name and a thumbnail rendered through that preset, and the session counter goes from 0 to 1.
 * Also checks preset parsing: a preset missing a key is rejected, and ids continue from the list
 * size.
 */
package com.velvario.retrocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startFillsThePresetStripAndCountsTheSession() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK, Launch.FRONT);
        CamActivity activity = Launch.start().get();

        // The \\A delimiter makes the scanner return the whole asset as one token.
        JSONArray presets = new JSONArray(new Scanner(activity.getAssets().open("content/presets.json")).useDelimiter("\\A").next());
        assertEquals(presets.length(), activity.presetsLayout.getChildCount());
        for (int i = 0; i < presets.length(); i++) {
            View item = activity.presetsLayout.getChildAt(i);
            assertEquals(presets.getJSONObject(i).getString("name"), ((TextView) item.findViewById(R.id.preset_text)).getText().toString());
            Bitmap thumb = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.preset_image)).getDrawable()).getBitmap();
            // The sample is grey exactly when red equals blue, which must match the preset's bw
            // flag.
            int pixel = thumb.getPixel(100, 40);
            // each thumbnail is rendered through its own preset
            assertEquals(presets.getJSONObject(i).getBoolean("bw"), Color.red(pixel) == Color.blue(pixel));
            // Exactly one item, the current preset, is selected.
            assertEquals(i == activity.presetIndex, item.isSelected());
        }
        // The setting reads 0 when absent, so one start leaves 1.
        assertEquals(1, activity.app.getSettings().prefs.getInt("session", 0));
    }

    @Test
    public void presetMissingAKeyIsRefused() throws Exception {
        // Without a key fromJson requires, the result is null rather than an exception.
        assertNull(Preset.fromJson(new JSONObject("{\"name\": \"Noir\", \"filter\": \"noir\", \"bw\": true}")));
    }

    @Test
    public void presetIdsContinueFromTheListSize() {
        List<Preset> presets = new ArrayList<Preset>();
        presets.add(new Preset());
        // One preset is already listed, so appended ones must take ids from 1 on; the existing
        // entry's id is not checked.
        Preset.getPresets(presets);
        for (int i = 1; i < presets.size(); i++)
            assertEquals(i, presets.get(i).mId);
    }
}
