// Stand-in for the "Configuration" library's IConfigValue: a named config value.
package dev.toma.configuration.config.value;

public interface IConfigValue<T> {
    String getId();

    T get();
}
