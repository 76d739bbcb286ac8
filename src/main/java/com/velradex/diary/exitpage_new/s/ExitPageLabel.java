/*
 * Serializable holder of a single label string, set and read through its two accessors.
 */
package com.velradex.diary.exitpage_new.s;

import java.io.Serializable;

public class ExitPageLabel implements Serializable {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String str) {
        this.label = str;
    }
}
