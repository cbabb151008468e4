/*
 * Stand-in for the old AdMob SDK's ad request (com.google.ads), which no registry serves and whose
 * ad service is not rebuilt here: it only collects the test device ids.
 */
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    /** The test device id of the emulator. */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /** Why a request failed; the stand-in ads never fail, so none is made. */
    public enum ErrorCode {
    }

    final List<String> testDevices = new ArrayList<String>();

    public void addTestDevice(String testDevice) {
        testDevices.add(testDevice);
    }
}
