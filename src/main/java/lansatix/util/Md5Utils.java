package lansatix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 check of a downloaded file against the hex digest the server gave for it.
 */
public class Md5Utils {

    /**
     * True when the file's MD5 equals md5 (hex, case ignored). An empty digest or an unreadable
     * file never matches.
     */
    public static boolean checkMd5(String md5, File file) {
        // A blank digest would otherwise compare against a real hash; a directory or a missing
        // path cannot be read as a file.
        if (md5 == null || md5.trim().isEmpty() || file == null || !file.isFile()) {
            return false;
        }
        String fileMd5 = calculateMd5(file);
        // The server's digest is trimmed and compared case-insensitively, so "AB12..." and
        // "ab12..." both match the lowercase hex built below.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5.trim());
    }

    private static String calculateMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask keeps negative bytes from sign-extending, so each byte gives exactly
                // two hex digits: 0xff gives "ff" and the 16-byte MD5 gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.error("Md5Utils", "MD5 of " + file + " failed: " + e.getMessage());
            return null;
        }
    }
}
