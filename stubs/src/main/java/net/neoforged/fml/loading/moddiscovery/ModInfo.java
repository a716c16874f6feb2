// Stand-in for FML's ModInfo: a found mod's id and version, as its mods.toml declares them.
package net.neoforged.fml.loading.moddiscovery;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public class ModInfo {
    private final String modId;
    private final ArtifactVersion version;

    public ModInfo(String modId, ArtifactVersion version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public ArtifactVersion getVersion() {
        return version;
    }
}
