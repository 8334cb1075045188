// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.configuration;

/** The text is not a valid configuration. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
