/*
 * Reads up to length bytes from a stream into a new array, looping because one read may return
 * fewer bytes than asked; it stops at length or end of stream, then closes the stream, and an
 * IOException yields null.
 */
package za.co.dravidex.thetreeapp.utils;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static byte[] readFully(final InputStream is, final int length) {
        int size = length;
        byte[] bytes = new byte[size];
        final int count = size;
        int totalRead = 0;
        while (true) {
                int remainsToBeRead = size - totalRead;
                try {
                int read = is.read(bytes, totalRead, remainsToBeRead);
                totalRead += read;
                if (totalRead < count && read >= 0) continue;
                is.close();
                return bytes;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
