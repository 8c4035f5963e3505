/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common.utils;

import java.io.File;

/**
 * Folder helpers.
 */
public final class ExFolderUtils {

    private ExFolderUtils() {
    }

    /** Makes the folder with its parents when missing; true when it exists afterwards. */
    public static boolean isExists(String folderPath) {
        File folder = new File(folderPath);
        return folder.isDirectory() || folder.mkdirs();
    }
}
