// Stand-in for FML's FMLPaths: the game's folders, under the game directory (system property fml.gameDir, else ./run).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("fml.gameDir", "run")).resolve(relative);
    }
}
