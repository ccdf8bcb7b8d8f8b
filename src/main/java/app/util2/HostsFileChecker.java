/*
 * Scans the system hosts file line by line for the substring "admob", treating any failure to open
 * or read it as no match.
 */
package app.util2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class HostsFileChecker {

    /**
     * Returns whether a line of /etc/hosts mentions admob.
     */
    public static boolean containsAdmobHost() {
        BufferedReader reader = null;

        boolean result = false;

        try {
            reader = new BufferedReader(
                new InputStreamReader(new FileInputStream("/etc/hosts")));

            // The match is case-sensitive and the loop stops at the first line that contains it.
            for (String line; (line = reader.readLine()) != null;) {
                if (line.contains("admob")) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {

        } finally {
            // reader is still null if opening failed; a failure while closing is ignored and the
            // result found so far is returned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }

        return result;
    }
}
