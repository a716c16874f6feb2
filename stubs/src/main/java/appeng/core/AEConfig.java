// Stand-in for AE2's AEConfig: the settings this project reads, at AE2's defaults.
package appeng.core;

public final class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();

    private final int formationPlaneEntityLimit = 128;
    private final boolean annihilationPlaneSkyDustGeneration = true;

    private AEConfig() {
    }

    public static AEConfig instance() {
        return INSTANCE;
    }

    public int getFormationPlaneEntityLimit() {
        return formationPlaneEntityLimit;
    }

    public boolean isAnnihilationPlaneSkyDustGenerationEnabled() {
        return annihilationPlaneSkyDustGeneration;
    }
}
