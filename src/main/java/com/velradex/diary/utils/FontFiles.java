/*
 * Lists 19 font asset names; ReminderEditActivity loads the one at the saved font index from the
 * assets "fonts/" folder, index 0 being the default.
 */
package com.velradex.diary.utils;

public class FontFiles {
    static public String[] fontFileNames = new String[]{"Montserrat-Regular.ttf",
            "abscibi_.ttf", "arthriti.ttf", "baltar.ttf", "BLKCHCRY.TTF",
            "BOLONEWT.TTF", "Cabin-BoldItalic-TTF.ttf", "CAR_____.TTF", "CAROBTN_.TTF", "BRICK.TTF",
            "cretino.ttf","disco___.ttf", "DoctorJekyllNF.otf",
            "Exo-Black-Italic.otf", "gyparody rg.ttf", "hemi head bd it.ttf", "itlivesintheswamp.ttf",
            "mexcellent 3d.ttf", "plasdrip.ttf"};
}
