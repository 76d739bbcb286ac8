/*
 * Maps a theme position from 0 to 27 to the app's colours and styles: solid colours, translucent
 * variants, and a theme style applied to a Context. Index i of both arrays and case i of
 * applyTheme describe the same theme, and ReminderEditActivity keeps its tab shades in that order
 * too, so a new theme must be added at the same position in every list.
 */
package com.velradex.diary.utils;

import android.content.Context;

import com.velradex.diary.R;

public class ThemeColours {


    /**
     * Solid colour resource per position, used for the status bar, header backgrounds and recents
     * colour; an index below 0 or above 27 throws ArrayIndexOutOfBoundsException.
     */
    public static int[] colourIds={R.color.ColourAccent,R.color.Pink,R.color.Amber,R.color.BlueGrey,R.color.Cyan,
            R.color.Yellow,R.color.LightBlue,R.color.LightGreen,R.color.Purple,R.color.Teal,
            R.color.Green,R.color.Lime,R.color.orange,R.color.DeepPurple,R.color.Red,
            R.color.Indigo,R.color.Skyblue,R.color.ReddishPink,R.color.NavyBlue,R.color.LightOrange,
            R.color.BabyPink, R.color.IndigoShade,R.color.LightGreenShade, R.color.MaroonShade1,R.color.Blue,
            R.color.LightCyan,R.color.MehandiColour,R.color.LightPurple};
    /**
     * Translucent counterparts, 28 entries aligned with colourIds.
     */
    public static int[] transparentColourIds={R.color.Transparent_ColourAccent,R.color.Transparent_Pink,R.color.Transparent_Amber,R.color.Transparent_BlueGrey,R.color.Transparent_Cyan,
            R.color.Transparent_Yellow,R.color.Transparent_LightBlue,R.color.Transparent_LightGreen,R.color.Transparent_Purple,R.color.Transparent_Teal,
            R.color.Transparent_Green,R.color.Transparent_Lime,R.color.Transparent_orange,R.color.Transparent_DeepPurple,R.color.Transparent_Red,
            R.color.Transparent_Indigo,R.color.Transparent_Skyblue,R.color.Transparent_ReddishPink,R.color.Transparent_NavyBlue,R.color.Transparent_LightOrange,
            R.color.Transparent_BabyPink, R.color.Transparent_IndigoShade,R.color.Transparent_LightGreenShade, R.color.Transparent_MaroonShade1,R.color.Transparent_Blue,
            R.color.Transparent_LightCyan, R.color.Transparent_MehandiColour,R.color.Transparent_LightPurple};


    /**
     * Calls setTheme with the style for the given position; the shown caller invokes it before
     * setContentView, since a theme set later does not restyle views already inflated.
     */
    public static void applyTheme(Context context, int themeColourCode) {
        switch (themeColourCode) {
            // Default is matched by 0 and by any value without its own case, negatives and values
            // above 27 included, so an unknown position falls back to AppThemeColorAccent instead
            // of failing as the array lookups do.
            default:
                context.setTheme(R.style.AppThemeColorAccent);
                break;

            // Cases 1 to 27 follow the colourIds order: position 1 is Pink there and AppThemePink
            // here.
            case 1:
                context.setTheme(R.style.AppThemePink);
                break;

            case 2:
                context.setTheme(R.style.AppThemeAmber);
                break;

            case 3:
                context.setTheme(R.style.AppThemeBlueGrey);
                break;

            case 4:
                context.setTheme(R.style.AppThemeCyan);
                break;

            case 5:
                context.setTheme(R.style.AppThemeYellow);
                break;

            case 6:
                context.setTheme(R.style.AppThemeLightBlue);
                break;

            case 7:
                context.setTheme(R.style.AppThemeLightGreen);
                break;

            case 8:
                context.setTheme(R.style.AppThemePurple);
                break;

            case 9:
                context.setTheme(R.style.AppThemeTeal);
                break;

            case 10:
                context.setTheme(R.style.AppThemeGreen);
                break;

            case 11:
                context.setTheme(R.style.AppThemeLime);
                break;

            case 12:
                context.setTheme(R.style.AppThemeorange);
                break;

            case 13:
                context.setTheme(R.style.AppThemeDeepPurple);
                break;

            case 14:
                context.setTheme(R.style.AppThemeRed);
                break;

            case 15:
                context.setTheme(R.style.AppThemeIndigo);
                break;

            case 16:
                context.setTheme(R.style.AppThemeSkyblue);
                break;

            case 17:
                context.setTheme(R.style.AppThemeReddishPink);
                break;

            case 18:
                context.setTheme(R.style.AppThemeNavyBlue);
                break;

            case 19:
                context.setTheme(R.style.AppThemeLightOrange);
                break;

            case 20:
                context.setTheme(R.style.AppThemeBabyPink);
                break;

            case 21:
                context.setTheme(R.style.AppThemeIndigoShade);
                break;

            case 22:
                context.setTheme(R.style.AppThemeLightGreenShade);
                break;
            case 23:
                context.setTheme(R.style.AppThemeMaroonShade1);
                break;
            case 24:
                context.setTheme(R.style.AppThemeBlue);
                break;
            case 25:
                context.setTheme(R.style.AppThemeLightCyan);
                break;
            case 26:
                context.setTheme(R.style.AppThemeMehandiColour);
                break;
            // 27 is the last position; both arrays also end at index 27.
            case 27:
                context.setTheme(R.style.AppThemeLightPurple);
                break;
        }
    }
}
