/*
 * Accepts only file names that fully match "appdriver_", then any text, then "incomplete_data".
 * TrackerThread passes it to listFiles to gather pending tracking files.
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.io.FilenameFilter;

final class IncompleteDataFilter implements FilenameFilter {
    IncompleteDataFilter(TrackerThread thread) {
    }

    @Override
    public final boolean accept(File file, String filename) {
        // String.matches tests the whole name, so "appdriver_x_incomplete_data" passes and
        // "appdriver_x_incomplete_data.tmp" fails.
        if(filename.matches("appdriver_.*incomplete_data")) {
            return true;
        }

        return false;
    }
}
