/*
 * Deletes a file or a whole directory tree depth first, and treats a null or missing path as
 * already deleted by returning true.
 */
package com.altelor.send;

import java.io.File;

public class FileUtils {

    public static boolean deleteDir(File dir) {
        boolean deleteResult = false;
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null && children.length > 0) {
                    for (String child : children) {
                        if (child != null) {
                            boolean success = deleteDir(new File(dir, child));
                            if (!success) {
                                // A child that fails to delete stops the walk at once, leaving
                                // later children and this directory in place.
                                return deleteResult;
                            }
                        }
                    }
                }
            }
            deleteResult = dir.delete();
        } else {
            deleteResult = true;
        }
        return deleteResult;
    }
}
