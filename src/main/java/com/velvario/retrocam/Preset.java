/*
 * Filter preset model loaded from the JSON array in the asset content/presets.json. getPresets
 * appends one Preset per array element and numbers the ids on from the list's current size, so
 * repeated calls on one list keep ids distinct. Only name, filter, bw and free go through JSON;
 * brightness, contrast and saturation start at 50.
 */
package com.velvario.retrocam;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Preset
{
    int mId;
    String mName;
    String mFilter;
    boolean mBw;
    boolean mFree;
    int mWidth;
    int mHeight;
    int mBrightness;
    int mContrast;
    int mSaturation;

    Preset()
    {
        mFilter = new String();
        mBw = false;
        mFree = false;
        mBrightness = 50;
        mContrast = 50;
        mSaturation = 50;
    }

    static final boolean DEBUG = false;
    static final String TAG = "Params";

    static void getPresets(List<Preset> ret)
    {
        // Example: a list that already holds 3 presets gets new ids 3, 4 and 5 for a three-element
        // file.
        int baseId = ret.size();
        JSONArray root = loadPresetsFile();
        Preset p;

        if (root != null)
        {
            // An exception on one element stops the loop, and presets added before it stay in the
            // list.
            try
            {
                for (int i = 0; i < root.length(); i++)
                {
                    p = fromJson(root.getJSONObject(i));
                    p.mId = baseId + i;
                    ret.add(p);
                }
            }
            catch (Exception ex)
            {
                android.util.Log.e(TAG, "getPresets", ex);
            }
        }
    }

    static JSONArray loadPresetsFile()
    {
        CamApplication app = CamApplication.getInstance();
        AssetManager am = app.getAssets();
        JSONArray array = null;

        try
        {
            InputStream is = am.open("content/presets.json", AssetManager.ACCESS_BUFFER);
            // read the whole stream as one token
            String json = new Scanner(is).useDelimiter("\\A").next();
            is.close();
            array = new JSONArray(json);
        }
        catch (Exception ex)
        {
            // On any failure null is returned, and getPresets then adds nothing.
            android.util.Log.e(TAG, "load", ex);
        }

        return array;
    }

    /**
     * Copies the descriptive fields from p under a new id and resets the three adjustments to 50
     * instead of copying them.
     */
    void set(Preset p, int id)
    {
        mId = id;
        mName = p.mName;
        mFilter = p.mFilter;
        mBw = p.mBw;
        mFree = p.mFree;
        mBrightness = 50;
        mContrast = 50;
        mSaturation = 50;
    }

    /**
     * The name comes from the argument, not from mName, so a preset can be written under a
     * different name.
     */
    JSONObject toJson(String name)
    {
        JSONObject obj = new JSONObject();

        try
        {
            obj.put("name", name);
            obj.put("filter", mFilter);
            obj.put("bw", mBw);
            obj.put("free", mFree);
        }
        catch (Exception ex)
        {
            android.util.Log.e(TAG, "toJson", ex);
        }

        return obj;
    }

    static Preset fromJson(JSONObject obj)
    {
        Preset p = new Preset();

        try
        {
            p.mName = obj.getString("name");
            p.mFilter = obj.getString("filter");
            p.mBw = obj.getBoolean("bw");
            p.mFree = obj.getBoolean("free");
        }
        catch (Exception ex)
        {
            // A missing or mistyped key yields null instead of a partly filled preset.
            p = null;
            android.util.Log.e(TAG, "fromJson", ex);
        }

        return p;
    }
}
