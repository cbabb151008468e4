/*
 * Stand-in for the old AdMob SDK's error code (com.google.ads, shortened names); the stand-in ads
 * never fail, so none is made.
 */
package com.google.ads;

public class e {
}
