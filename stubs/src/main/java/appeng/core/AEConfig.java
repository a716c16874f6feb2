// Stand-in for AE2's AEConfig: the settings this project reads (and the client's terminal and search settings it
// writes), at AE2's defaults.
package appeng.core;

public final class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();

    /**
     * AE2 reads these from its config files; here the first two are fixed and the rest live only
     * in this instance, back at their defaults on each launch.
     */
    private final int formationPlaneEntityLimit = 128;
    private final boolean annihilationPlaneSkyDustGeneration = true;
    private boolean pinAutoCraftedItems = true;
    private boolean notifyForFinishedCraftingJobs = true;
    private boolean rememberLastSearch = true;
    private boolean autoFocusSearch = false;
    private boolean syncWithExternalSearch = true;
    private boolean clearExternalSearchOnOpen = true;
    private boolean useExternalSearch = false;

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

    public boolean isPinAutoCraftedItems() {
        return pinAutoCraftedItems;
    }

    public void setPinAutoCraftedItems(boolean enabled) {
        pinAutoCraftedItems = enabled;
    }

    public boolean isNotifyForFinishedCraftingJobs() {
        return notifyForFinishedCraftingJobs;
    }

    public void setNotifyForFinishedCraftingJobs(boolean enabled) {
        notifyForFinishedCraftingJobs = enabled;
    }

    public boolean isRememberLastSearch() {
        return rememberLastSearch;
    }

    public void setRememberLastSearch(boolean enabled) {
        rememberLastSearch = enabled;
    }

    public boolean isAutoFocusSearch() {
        return autoFocusSearch;
    }

    public void setAutoFocusSearch(boolean enabled) {
        autoFocusSearch = enabled;
    }

    public boolean isSyncWithExternalSearch() {
        return syncWithExternalSearch;
    }

    public void setSyncWithExternalSearch(boolean enabled) {
        syncWithExternalSearch = enabled;
    }

    public boolean isClearExternalSearchOnOpen() {
        return clearExternalSearchOnOpen;
    }

    public void setClearExternalSearchOnOpen(boolean enabled) {
        clearExternalSearchOnOpen = enabled;
    }

    public boolean isUseExternalSearch() {
        return useExternalSearch;
    }

    public void setUseExternalSearch(boolean enabled) {
        useExternalSearch = enabled;
    }
}
