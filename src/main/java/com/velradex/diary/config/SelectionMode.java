/*
 * Static methods that return the int codes for single selection (0) and multi selection (1).
 */
package com.velradex.diary.config;

public final class SelectionMode {



    public static int singleSelection() {
        return 0;
    }

    public static int multiSelection() {
        return 1;
    }


}
