/*
 * Reads a whole text stream into one string using the platform default charset.
 */
package app.util2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamUtils {

    /**
     * Joins all lines of the stream; returns "// " if reading fails.
     */
    public static String readStreamToString(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        boolean succeeded = false;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line terminators and none are added back, so "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // Set only after the stream is read to its end, so a read that fails partway returns
            // the fallback rather than the partial text.
            succeeded = true;
        } catch (IOException e) {

        } finally {
            // Closing the reader also closes the caller's input stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        return succeeded ? sb.toString() : "// ";
    }
}
