/*
 * Checked exception that carries a message together with the underlying cause of a failed
 * data-file open.
 */
package com.cyronia.mslibraries.mscachedsubscription;

/**
 * The encrypted data file could not be opened; the cause is the key or file failure.
 */
public class GetDataFileException extends Exception {
    public GetDataFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
