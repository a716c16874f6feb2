// Stand-in for the "Configuration" library's IConfigValueReadable: a value read as saved or as currently edited.
package dev.toma.configuration.config.value;

public interface IConfigValueReadable<T> extends IConfigValue<T> {
    T get(Mode mode);

    enum Mode {
        /** As last loaded from or saved to the file. */
        SAVED,
        /** With the edits not yet saved. */
        EDITED
    }
}
