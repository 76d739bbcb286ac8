/*
 * Supplies two parallel arrays for the exit page's fallback list, pairing a store link and an app
 * name at the same index.
 */
package com.velradex.diary.exitpage_new;

/**
 * The built-in list the exit page shows when no list file is found: six store links, each with
 * the package after "=", and the six names beside them.
 */
public class DefaultExitAds {

    /**
     * Entry i goes with appNames[i], so both arrays must keep the same length and the same order.
     */
    public static String[] appLinks = {
            "market://details?id=com.velradex.diary",
            "market://details?id=com.velradex.diary",
            "market://details?id=com.velradex.diary",
            "market://details?id=com.velradex.diary",
            "market://details?id=com.velradex.diary",
            "market://details?id=com.velradex.diary"
    };

    /**
     * Read by index alongside appLinks; adding or removing a name without its link shifts every
     * pair after it.
     */
    public static String[] appNames = {
            "Diary",
            "Diary",
            "Diary",
            "Diary",
            "Diary",
            "Diary"
    };
}
