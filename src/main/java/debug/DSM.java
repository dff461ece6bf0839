/*
 * Gives static access to the debug and development settings. A static initializer picks the
 * settings object once, when the class is first used: DevelopmentSettings if the system property
 * nubs.dev is set, otherwise ProductionSettings. Every method only forwards to that object, so the
 * choice cannot change while the program runs, and the property has to be in place before the
 * class is first touched.
 */
package debug;

public class DSM {
    /**
     * Set only by the static initializer and never reassigned afterwards.
     */
    private static IDebugSettings s = null;

    static {
        // Only the presence of the property is tested; its value is never read.
        s = System.getProperty("nubs.dev") != null ? new DevelopmentSettings() : new ProductionSettings();
    }

    public static int getDesktopResX() {
        return s.getDesktopResX();
    }

    public static int getDesktopResY() {
        return s.getDesktopResY();
    }

    public static boolean isLoadExternalFile() {
        return s.isLoadExternalFile();
    }

    public static boolean isAllowMapeditor() {
        return s.isAllowMapeditor();
    }

    public static boolean isStartWithMapeditor() {
        return s.isStartWithMapeditor();
    }

    public static boolean isEnableScreenshot() {
        return s.isEnableScreenshot();
    }

    public static boolean isEnableDfm() {
        return s.isEnableDfm();
    }

    /**
     * With DevelopmentSettings, each of the other asset-folder path getters below appends a
     * subfolder name to this path.
     */
    public static String getAbsoluteAssetsPath() {
        return s.getAbsoluteAssetsPath();
    }

    public static String getAbsoluteSectorPath() {
        return s.getAbsoluteSectorPath();
    }

    public static String getAbsoluteBlocksPath() {
        return s.getAbsoluteBlocksPath();
    }

    public static String getAbsoluteScriptPath() {
        return s.getAbsoluteScriptPath();
    }

    public static String getAbsoluteAnimationPath() {
        return s.getAbsoluteAnimationPath();
    }

    public static String getAbsoluteParticlePath() {
        return s.getAbsoluteParticlePath();
    }

    /**
     * With DevelopmentSettings this path comes from its own property and is not built from the
     * assets path.
     */
    public static String getAbsoluteUnpackedPath() {
        return s.getAbsoluteUnpackedPath();
    }

    /**
     * With DevelopmentSettings, this and the three getters after it depend on the running
     * platform, so they need the application to exist.
     */
    public static boolean isSaveAndRecreateBlocks() {
        return s.isSaveAndRecreateBlocks();
    }

    public static boolean isOverwriteBlocks() {
        return s.isOverwriteBlocks();
    }

    public static boolean isPackTextures() {
        return s.isPackTextures();
    }

    public static boolean isLoadingScreen() {
        return s.isLoadingScreen();
    }

    public static boolean isReloadTextures() {
        return s.isReloadTextures();
    }

    public static boolean isEnableMethodTracing() {
        return s.isEnableMethodTracing();
    }

    /**
     * With DevelopmentSettings the four spawn getters return the fixed values 1, 10, 65 and 74.
     */
    public static int getSpawnBx() {
        return s.getSpawnBx();
    }

    public static int getSpawnBy() {
        return s.getSpawnBy();
    }

    public static float getSpawnX() {
        return s.getSpawnX();
    }

    public static float getSpawnY() {
        return s.getSpawnY();
    }

    public static boolean isAutoCreateSectors() {
        return s.isAutoCreateSectors();
    }

    public static boolean isRemoveEmptySectors() {
        return s.isRemoveEmptySectors();
    }

    public static boolean isAllSectorsVisited() {
        return s.isAllSectorsVisited();
    }

    public static boolean areSoundsDisabled() {
        return s.areSoundsDisabled();
    }

    public static boolean isMusicDisabled() {
        return s.isMusicDisabled();
    }

    public static boolean isLoadInitialScriptFromMapeditor() {
        return s.isLoadInitialScriptFromMapeditor();
    }

    public static boolean isShowFps() {
        return s.isShowFps();
    }

    public static boolean isManualSpawn() {
        return s.isManualSpawn();
    }

    public static boolean isDisableSaving() {
        return s.isDisableSaving();
    }

    /**
     * fastForwardScripts and isFastForwardingAllowed are separate settings; DevelopmentSettings
     * returns false for the first and true for the second.
     */
    public static boolean fastForwardScripts() {
        return s.fastForwardScripts();
    }

    public static boolean isHeroInvincible() {
        return s.isHeroInvincible();
    }

    public static boolean forceMobileControls() {
        return s.forceMobileControls();
    }

    public static boolean loadGameDirectly() {
        return s.loadGameDirectly();
    }

    public static boolean enableAllBeamers() {
        return s.enableAllBeamers();
    }

    public static boolean isDisableLoading() {
        return s.isDisableLoading();
    }

    public static boolean isFastForwardingAllowed() {
        return s.isFastForwardingAllowed();
    }
}
