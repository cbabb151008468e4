/*
 * Stand-in for the old AdMob SDK's ad listener (com.google.ads, shortened names).
 */
package com.google.ads;

public interface c_2 {

    void onReceiveAd(a_2 ad);

    void onFailedToReceiveAd(a_2 ad, e error);

    void onPresentScreen(a_2 ad);

    void onDismissScreen(a_2 ad);

    void onLeaveApplication(a_2 ad);
}
