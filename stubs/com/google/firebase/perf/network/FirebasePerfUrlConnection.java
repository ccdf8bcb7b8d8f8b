// Stand-in for Firebase Performance's URL connection instrumentation
// (com.google.firebase.perf.network.FirebasePerfUrlConnection): no network metrics are taken.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    /** Returns the connection it is given, unwrapped. */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
