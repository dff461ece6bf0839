/*
 * Supplies the development values: fixed switches, a 1280 by 720 desktop resolution, asset and
 * unpacked paths that system properties can override, and four flags that follow the platform. The
 * sector, blocks, script, animation and particle paths are all built from getAbsoluteAssetsPath,
 * so overriding nubs.assets moves all five together.
 */
package debug;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class DevelopmentSettings implements IDebugSettings {
    public int getDesktopResX() {
        return 1280;
    }

    public int getDesktopResY() {
        return 720;
    }

    public boolean isLoadExternalFile() {
        return true;
    }

    public boolean isAllowMapeditor() {
        return true;
    }

    @Override
    public boolean isStartWithMapeditor() {
        return false;
    }

    @Override
    public boolean isEnableScreenshot() {
        return true;
    }

    @Override
    public boolean isEnableDfm() {
        return true;
    }

    @Override
    public String getAbsoluteAssetsPath() {
        // The nubs.assets property replaces the default. It must end in a separator, since
        // subfolder names are appended directly, so "/game/assets/" gives "/game/assets/sectors/".
        return System.getProperty("nubs.assets", "/Users/devuser/Projects/GameProject/android/assets/");
    }

    public String getAbsoluteSectorPath() {
        // The property is re-read on each call, so a later change to nubs.assets shows up here
        // too.
        return this.getAbsoluteAssetsPath() + "sectors/";
    }

    public String getAbsoluteBlocksPath() {
        return this.getAbsoluteAssetsPath() + "blocks/";
    }

    public String getAbsoluteScriptPath() {
        return this.getAbsoluteAssetsPath() + "scripts/";
    }

    public String getAbsoluteAnimationPath() {
        return this.getAbsoluteAssetsPath() + "animations/";
    }

    public String getAbsoluteParticlePath() {
        return this.getAbsoluteAssetsPath() + "particles/";
    }

    @Override
    public boolean fastForwardScripts() {
        return false;
    }

    @Override
    public boolean isHeroInvincible() {
        return false;
    }

    @Override
    public boolean forceMobileControls() {
        return false;
    }

    @Override
    public boolean loadGameDirectly() {
        return true;
    }

    @Override
    public boolean enableAllBeamers() {
        return false;
    }

    @Override
    public boolean isDisableLoading() {
        return false;
    }

    @Override
    public boolean isFastForwardingAllowed() {
        return true;
    }

    public String getAbsoluteUnpackedPath() {
        // Overridden by the nubs.unpacked property; no other path here is built from it.
        return System.getProperty("nubs.unpacked", "/Users/devuser/Projects/GameProject/Material/unpacked/");
    }

    public boolean isSaveAndRecreateBlocks() {
        // True only on the desktop backend. It reads Gdx.app, so it must not be called before the
        // application exists; the packing, overwrite and texture reload flags below follow the
        // same rule.
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public boolean isOverwriteBlocks() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public boolean isPackTextures() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public boolean isLoadingScreen() {
        return false;
    }

    public boolean isReloadTextures() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    @Override
    public boolean isEnableMethodTracing() {
        return false;
    }

    @Override
    public boolean isManualSpawn() {
        // Manual spawn is on, and the fixed spawn block and position below supply its values.
        return true;
    }

    @Override
    public int getSpawnBx() {
        return 1;
    }

    @Override
    public int getSpawnBy() {
        return 10;
    }

    @Override
    public float getSpawnX() {
        return 65;
    }

    @Override
    public float getSpawnY() {
        return 74;
    }

    @Override
    public boolean isAutoCreateSectors() {
        return true;
    }

    @Override
    public boolean isRemoveEmptySectors() {
        return false;
    }

    @Override
    public boolean isAllSectorsVisited() {
        return false;
    }

    @Override
    public boolean areSoundsDisabled() {
        return false;
    }

    @Override
    public boolean isMusicDisabled() {
        return false;
    }

    @Override
    public boolean isLoadInitialScriptFromMapeditor() {
        return true;
    }

    @Override
    public boolean isShowFps() {
        return true;
    }

    @Override
    public boolean isDisableSaving() {
        return false;
    }
}
