/*
 * Runs the libGDX application lifecycle around one current Screen. create loads textures, music
 * and the world, optionally checks block files, then builds either a LoadingScreen that enters the
 * game or map editor directly (under DSM debug switches) or the main menu, and calls setup on it
 * once. Each render frame caps the delta time and calls the screen's input, update and draw in
 * that order; whenever input or update returns a different Screen, the old one is cleaned up, the
 * new one set up, and the frame ends there. A null Screen exits the app, and pause, resume and
 * resize are forwarded to the current screen.
 */
package nubs;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import ingame.IngameScreen;

import java.util.List;

import map.Block;

import mapeditor.Mapeditor;

import menu.MainmenuScreen;

import music.MusicChoice;
import music.MusicManager;

import persistence.player.SaveManager;

import screens.LoadingScreen;

import settings.ISettings;

import utils.ActionResolver;
import utils.Animator;
import utils.DFM;
import utils.FontLoader;
import utils.MySpriteBatch;
import utils.Screen;
import utils.TextureLoader;

import world.World;
import world.WorldUtils;

public class Game implements ApplicationListener {

    /**
     * Platform-specific services handed in by the launcher; used for settings, gamepad, screen
     * setup, asset loading and world generation.
     */
    private final ActionResolver ar;

    /**
     * One batch for the whole app, created in create and begun and ended around each screen's draw
     * in render.
     */
    private MySpriteBatch sb;

    /**
     * Null until create runs; every lifecycle callback checks it before forwarding.
     */
    private Screen screen;

    public Game(ActionResolver ar) {
        super();
        this.ar = ar;
    }

    @Override
    public void create() {
        // Created first so the batch exists before any screen can be set up or drawn.
        sb = new MySpriteBatch();

        // override backkey
        Gdx.input.setCatchBackKey(true);
        // Keeps the back and menu keys from reaching the system so the screens can handle them.
        Gdx.input.setCatchMenuKey(true);

        Gdx.graphics.setVSync(true);

        // load all textures
        TextureLoader.loadAtlases(ar);
        // Textures and music load before the world is generated and before any screen is built.
        MusicManager.load(ar.getAudioExtension());

        DFM.add(46, "rails");
        DFM.add(30, "boundingBoxes");
        DFM.add(29, "attractors");
        DFM.add(44, "pushers");
        DFM.add(41, "movingPlatforms");
        DFM.add(37, "pipe");
        DFM.add(51, "wind");

        World.generate(ar);

        // Debug option: drops empty sectors from the generated world before the block-file check
        // runs.
        if (DSM.isRemoveEmptySectors()) {
            World.removeEmptySectors();
        }

        // check if all blocks of all loaded sectors exist as files
        if (!DSM.isSaveAndRecreateBlocks()) {
            // Walks every block cell of every sector, offsetting by the sector origin, and only
            // prints missing front or back block files; startup continues either way.
            List<World.SectorData> l = World.getSectorList();
            for (World.SectorData sd : l) {
                for (int x = 0; x < sd.w; x++) {
                    for (int y = 0; y < sd.h; y++) {
                        if (!Block.blockExistsAsFile(sd.x + x, sd.y + y,
                                "front")) {
                            System.out.println("Block " + (sd.x + x) + "-"
                                    + (sd.y + y) + "-front missing!!!!");
                        }
                        if (!Block.blockExistsAsFile(sd.x + x, sd.y + y,
                                "back")) {
                            System.out.println("Block " + (sd.x + x) + "-"
                                    + (sd.y + y) + "-back missing!!!!");
                        }
                    }
                }
            }
        }

        if (DSM.loadGameDirectly()) {
            // Save slot 0 is set up before the spawn lookups below read SaveManager.
            SaveManager.setup(0, ar);

            int sx = 0, sy = 0;
            if (DSM.isManualSpawn()) {
                sx = DSM.getSpawnBx();
                sy = DSM.getSpawnBy();
                // A manual spawn into a sector that does not exist yet can create an empty one;
                // the world is generated again so getSectorData below can find it.
                if (!World.sectorExists(sx, sy) && DSM.isAutoCreateSectors()) {
                    WorldUtils.createEmptySector(sx, sy, ar);
                    World.generate(ar);
                }
            } else {
                if (SaveManager.hasSpawnpoint()) {
                    sx = SaveManager.getSpawnSX();
                    sy = SaveManager.getSpawnSY();
                } else {
                    // Fallback sector coordinates when there is neither a manual spawn nor a saved
                    // spawn point.
                    sx = 190;
                    sy = 200;
                }
            }
            // Final so the anonymous callback can capture it; the branches inside repeat the same
            // DSM and SaveManager checks used to pick sx and sy.
            final World.SectorData sd = World.getSectorData(sx, sy);
            screen = new LoadingScreen(new LoadingScreen.LoadCallback() {
                @Override
                public Screen load(SpriteBatch sb) {
                    if (DSM.isManualSpawn()) {
                        if (DSM.isStartWithMapeditor()) {
                            // Editor opens at the sector's middle: width and height times 63,
                            // halved, with integer division.
                            return new Mapeditor(sd, new Vector2(sd.w * 63 / 2,
                                    sd.h * 63 / 2), ar, sb, new MusicChoice());
                        } else {
                            return new IngameScreen(ar, sd,
                                    new IngameScreen.PositionSpawnData(
                                            new Vector2(DSM.getSpawnX(),
                                                    DSM.getSpawnY()),
                                            IngameScreen.SpawnData.As.Hero),
                                    sb, true, false);
                        }
                    } else if (SaveManager.hasSpawnpoint()) {
                        return new IngameScreen(ar, sd,
                                new IngameScreen.RespawnData(SaveManager
                                        .getSpawnpoint()),
                                sb, true, false);

                    } else {
                        return new IngameScreen(ar, sd,
                                new IngameScreen.DefaultSpawnData(), sb, true,
                                false);
                    }
                }
            }, ar);
        } else {
            screen = new MainmenuScreen(ar);
        }
        // Runs for both the loading screen and the main menu.
        screen.setup();

        ISettings s = ar.getSettings();
        // Volumes from the stored settings are applied only after the first screen is set up.
        MusicManager.setMusicVolume(s.getMusicVolume());
        MusicManager.setSoundVolume(s.getSoundVolume());
        ar.setupGamepad();

        ar.setupScreen();
        ar.lightsOut();
    }

    @Override
    public void dispose() {
        TextureLoader.unload();
        MusicManager.unload();
        TextureLoader.unloadAtlases();
        FontLoader.unload();
    }

    @Override
    public void pause() {
        if (screen != null) {
            screen.onPause();
        }
    }

    @Override
    public void render() {
        if (screen != null) {

            // cap the frame time
            float dTime = Gdx.graphics.getDeltaTime();
            // Caps long frames so one slow frame cannot make a huge simulation step; for example a
            // 0.2 s hitch becomes a 0.03 s step.
            dTime = Math.min(dTime, 0.03f);

            // input
            Screen tmp = screen.input();
            // A screen change takes effect at once: the old screen is cleaned up and the new one
            // is set up, and neither update nor draw runs this frame.
            if (tmp != screen) {
                screen.cleanup();

                // reload textures
                if (DSM.isReloadTextures()) {
                    // Debug option: atlases are reloaded and cached textures and animations
                    // cleared on every screen switch.
                    TextureLoader.reloadAtlases(ar);

                    TextureLoader.unload();
                    Animator.clear();
                }

                screen = tmp;

                if (screen == null) {
                    // game ends (normally)
                    Gdx.app.exit();
                    return;
                } else {
                    // setup the other screen
                    screen.setup();
                    return;
                }
            }

            // update
            try {
                // Only java.lang.Error is caught; if update throws, tmp keeps the input result,
                // which equals screen, so no switch happens and the frame still draws.
                tmp = screen.update(dTime);
            } catch (Error e) {
                e.printStackTrace();
            }
            if (tmp != screen) {
                screen.cleanup();

                screen = tmp;

                if (screen == null) {
                    // game ends (normally)
                    Gdx.app.exit();
                    return;
                } else {
                    // setup the other screen
                    screen.setup();
                    return;
                }
            }

            if (screen != null) {
                // The music follows whatever the current screen asks for, every frame before
                // drawing.
                MusicManager.takeMusicChoice(screen.getMusicChoice());
            }

            // draw everything
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            sb.begin();

            try {
                // An Error in draw is printed and swallowed so sb.end still runs and the batch is
                // not left open.
                screen.draw(sb, dTime);
            } catch (Error e) {
                e.printStackTrace();
            }
            sb.end();
        }
    }

    @Override
    public void resize(int width, int height) {
        if (screen != null) {
            screen.resize(width, height);
        }
    }

    @Override
    public void resume() {
        if (screen != null) {
            screen.onResume();
        }

        // Repeated on resume, as in create.
        ar.lightsOut();
    }

}
