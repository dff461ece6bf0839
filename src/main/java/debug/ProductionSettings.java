/*
 * Supplies one fixed set of answers for IDebugSettings. Every value is a final field or a literal,
 * so nothing changes at runtime. Every boolean getter returns false except isLoadingScreen, which
 * returns true. The only other non-false values are the desktop resolution, the spawn coordinates
 * and the asset paths.
 */
package debug;

public class ProductionSettings implements IDebugSettings {
    // Preferences
    private final int DESKTOP_RES_X = 1024, DESKTOP_RES_Y = 768;
    private final boolean LOAD_EXTERNAL_FILE = false;
    /**
     * ALLOW_MAPEDITOR and START_WITH_MAPEDITOR are separate fields with separate getters, so each
     * must be set on its own; nothing here ties one to the other.
     */
    private final boolean ALLOW_MAPEDITOR = false;
    private final boolean START_WITH_MAPEDITOR = false;
    private final boolean ENABLE_SCREENSHOT = false;
    private final boolean ENABLE_DFM = false;

    // Paths
    private final String ABSOLUTE_ASSETS_PATH = "/Users/devuser/Projects/NubsAdventure/android/assets/", ABSOLUTE_SECTOR_PATH = ABSOLUTE_ASSETS_PATH + "sectors/", ABSOLUTE_BLOCKS_PATH = ABSOLUTE_ASSETS_PATH + "blocks/", ABSOLUTE_SCRIPT_PATH = ABSOLUTE_ASSETS_PATH + "scripts/", ABSOLUTE_ANIMATION_PATH = ABSOLUTE_ASSETS_PATH + "animations/", ABSOLUTE_PARTICLE_PATH = ABSOLUTE_ASSETS_PATH + "particles/", ABSOLUTE_UNPACKED_PATH = "/Users/devuser/Projects/Nubs/Material/unpacked/";

    // Resources
    private final boolean SAVE_AND_RECREATE_BLOCKS = false, OVERWRITE_BLOCKS = false, PACK_TEXTURES = false, RELOAD_TEXTURES = false;

    // Profiling
    private final boolean ENABLE_METHOD_TRACING = false;

    // Sectors
    private final boolean AUTO_CREATE_SECTORS = false, REMOVE_EMPTY_SECTORS = false, ALL_SECTORS_VISITED = false;

    // Jumps
    private final int SPAWN_BX = 190, SPAWN_BY = 200;
    /**
     * The spawn position comes as an integer pair (190, 200) and a float pair (0, 0).
     * getSpawnBx/By and getSpawnX/Y return them unchanged, so each pair has to be edited on its
     * own.
     */
    private final float SPAWN_X = 0, SPAWN_Y = 0;

    // General
    private final boolean LOAD_INITIAL_SCRIPT_FROM_MAPEDITOR = false, SHOW_FPS = false, MANUAL_SPAWN = false, DISABLE_SAVING = false;
    /**
     * MUTE backs both areSoundsDisabled and isMusicDisabled. Setting it to true silences sounds
     * and music together; controlling them separately would need a second field.
     */
    private final boolean MUTE = false;

    /**
     * The desktop resolution is 1024 by 768, read through these two getters.
     */
    @Override public int getDesktopResX() { return DESKTOP_RES_X; }
    @Override public int getDesktopResY() { return DESKTOP_RES_Y; }
    @Override public boolean isLoadExternalFile() { return LOAD_EXTERNAL_FILE; }
    @Override public boolean isAllowMapeditor() { return ALLOW_MAPEDITOR; }
    @Override public boolean isStartWithMapeditor() { return START_WITH_MAPEDITOR; }
    @Override public boolean isEnableScreenshot() { return ENABLE_SCREENSHOT; }
    @Override public boolean isEnableDfm() { return ENABLE_DFM; }
    /**
     * Each sub-path is built when the fields are initialised by appending a folder to
     * ABSOLUTE_ASSETS_PATH. Changing that root therefore moves the sector, block, script,
     * animation and particle paths with it. The unpacked path is a separate literal and does not
     * follow the root.
     */
    @Override public String getAbsoluteAssetsPath() { return ABSOLUTE_ASSETS_PATH; }
    @Override public String getAbsoluteSectorPath() { return ABSOLUTE_SECTOR_PATH; }
    @Override public String getAbsoluteBlocksPath() { return ABSOLUTE_BLOCKS_PATH; }
    @Override public String getAbsoluteScriptPath() { return ABSOLUTE_SCRIPT_PATH; }
    @Override public String getAbsoluteAnimationPath() { return ABSOLUTE_ANIMATION_PATH; }
    @Override public String getAbsoluteParticlePath() { return ABSOLUTE_PARTICLE_PATH; }
    @Override public String getAbsoluteUnpackedPath() { return ABSOLUTE_UNPACKED_PATH; }
    @Override public boolean isSaveAndRecreateBlocks() { return SAVE_AND_RECREATE_BLOCKS; }
    @Override public boolean isOverwriteBlocks() { return OVERWRITE_BLOCKS; }
    @Override public boolean isPackTextures() { return PACK_TEXTURES; }
    /**
     * This getter returns a literal rather than a field, and it is the only boolean getter that
     * answers true.
     */
    @Override public boolean isLoadingScreen() { return true; }
    @Override public boolean isReloadTextures() { return RELOAD_TEXTURES; }
    @Override public boolean isEnableMethodTracing() { return ENABLE_METHOD_TRACING; }
    @Override public int getSpawnBx() { return SPAWN_BX; }
    @Override public int getSpawnBy() { return SPAWN_BY; }
    @Override public float getSpawnX() { return SPAWN_X; }
    @Override public float getSpawnY() { return SPAWN_Y; }
    @Override public boolean isAutoCreateSectors() { return AUTO_CREATE_SECTORS; }
    @Override public boolean isRemoveEmptySectors() { return REMOVE_EMPTY_SECTORS; }
    @Override public boolean isAllSectorsVisited() { return ALL_SECTORS_VISITED; }
    @Override public boolean areSoundsDisabled() { return MUTE; }
    @Override public boolean isMusicDisabled() { return MUTE; }
    @Override public boolean isLoadInitialScriptFromMapeditor() { return LOAD_INITIAL_SCRIPT_FROM_MAPEDITOR; }
    @Override public boolean isShowFps() { return SHOW_FPS; }
    @Override public boolean isManualSpawn() { return MANUAL_SPAWN; }
    @Override public boolean isDisableSaving() { return DISABLE_SAVING; }
    /**
     * From here to the end, each getter returns a literal false with no backing field, so changing
     * one means editing the method body itself.
     */
    @Override public boolean isDisableLoading() { return false; }
    @Override public boolean fastForwardScripts() { return false; }
    @Override public boolean isHeroInvincible() { return false; }
    @Override public boolean forceMobileControls() { return false; }
    @Override public boolean loadGameDirectly() { return false; }
    @Override public boolean enableAllBeamers() { return false; }
    @Override public boolean isFastForwardingAllowed() { return false; }
};
