/*
 * Lists every setting the game reads at run time as a getter with no arguments, so DSM can forward
 * each call to whichever implementation it selected at start-up.
 */
package debug;

/**
 * Adding a setting means a method here, one in each implementation and a forwarder in DSM.
 */
public interface IDebugSettings {
    boolean isDisableSaving();

    boolean isManualSpawn();

    boolean isShowFps();

    boolean isLoadInitialScriptFromMapeditor();

    boolean areSoundsDisabled();

    boolean isMusicDisabled();

    boolean isAllSectorsVisited();

    boolean isRemoveEmptySectors();

    boolean isAutoCreateSectors();

    float getSpawnY();

    float getSpawnX();

    int getSpawnBy();

    int getSpawnBx();

    boolean isEnableMethodTracing();

    boolean isReloadTextures();

    boolean isLoadingScreen();

    boolean isPackTextures();

    boolean isOverwriteBlocks();

    boolean isSaveAndRecreateBlocks();

    /**
     * DevelopmentSettings returns the path strings below ending in a slash, ready for names to be
     * appended.
     */
    String getAbsoluteUnpackedPath();

    String getAbsoluteParticlePath();

    String getAbsoluteAnimationPath();

    String getAbsoluteScriptPath();

    String getAbsoluteBlocksPath();

    String getAbsoluteSectorPath();

    String getAbsoluteAssetsPath();

    boolean isEnableDfm();

    boolean isEnableScreenshot();

    boolean isStartWithMapeditor();

    boolean isAllowMapeditor();

    boolean isLoadExternalFile();

    int getDesktopResY();

    int getDesktopResX();

    boolean fastForwardScripts();

    boolean isHeroInvincible();

    boolean forceMobileControls();

    boolean loadGameDirectly();

    boolean enableAllBeamers();

    boolean isDisableLoading();

    boolean isFastForwardingAllowed();
}
