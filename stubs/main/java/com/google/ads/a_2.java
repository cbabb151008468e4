/*
 * Stand-in for the old AdMob SDK's ad type (com.google.ads, shortened names).
 */
package com.google.ads;

public interface a_2 {
}
