/*
 * Reads the first locale from a context's resources, for formatting text shown to the user.
 */
package app.locale;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The locale of the context's configuration, for formatting text shown to the user.
     */
    public static Locale getLocale(Context context) {
        // Index 0 is the first entry of the configuration's locale list.
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
