// Stand-in for the "Configuration" library's ConfigValueMissingException: a value absent from (or unreadable in) the file.
package dev.toma.configuration.config.exception;

public class ConfigValueMissingException extends Exception {
    public ConfigValueMissingException(String message) {
        super(message);
    }
}
