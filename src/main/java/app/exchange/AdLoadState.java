/*
 * States an ad row moves through: not requested, loading, loaded or failed.
 */
package app.exchange;

/**
 * Load state of an ad row.
 */
public enum AdLoadState {
    AS_UNINITIALIZED,
    AS_LOADING_FIRST_AD,
    AS_LOADED,
    AS_FAILEDTOLOAD
}
