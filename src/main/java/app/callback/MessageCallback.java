/*
 * Single-method callback that receives one message string, with non-null parameters by default.
 */
package app.callback;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MessageCallback {
    void onMessage(String message);
}
