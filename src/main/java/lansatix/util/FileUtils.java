package lansatix.util;

import java.io.File;

/**
 * Small file checks and deletes.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * An existing, non-empty regular file.
     */
    public static boolean isValidFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false if something is left.
     */
    public static boolean delete(File file) {
        // A null or missing file counts as deleted.
        if (file == null || !file.exists()) return true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a child left behind makes the folder's own delete
                // fail, so false is returned.
                delete(child);
            }
        }
        return file.delete();
    }
}
