/*
 * Stand-in for the old AdMob SDK's ad request (com.google.ads, shortened names), which no registry
 * serves and whose ad service is not rebuilt here: it only collects the test device ids.
 */
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class d_2 {

    /** The test device id of the emulator. */
    public static final String a_3 = "TEST_EMULATOR";

    final List<String> testDevices = new ArrayList<String>();

    public void a(String testDevice) {
        testDevices.add(testDevice);
    }
}
