/*
 * Supplies the user-agent string built from library name and version entries.
 */
package app.version;

/**
 * Gives the user agent: the "name/version" entries of the libraries in use.
 */
public interface UserAgentProvider {

    String getUserAgent();
}
