/*
 * Base for File comparators whose toString gives the concrete subclass's simple name.
 */
package app.reminder.compare;

import java.io.File;
import java.util.Comparator;

abstract class FileComparator implements Comparator<File> {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
