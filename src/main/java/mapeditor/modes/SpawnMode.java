/*
 * Starts an in-game run from the editor. A click, bound to key Q, first calls the save callback,
 * then returns a loading screen whose load callback builds an IngameScreen that spawns the hero at
 * the unsnapped mouse position. The action resolver and sector data given to the constructor are
 * passed through to that screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import ingame.IngameScreen;

import map.Map;

import screens.LoadingScreen;

import utils.ActionResolver;
import utils.Screen;

import world.World;

public class SpawnMode extends MapeditorMode {

    /**
     * Called once per click, before the loading screen is created.
     */
    public interface ISaveCallback {
        public void save();
    }

    protected final Vector2 curPos = new Vector2();

    private final ActionResolver ar;
    private final World.SectorData sd;
    private final Map map;
    private final ISaveCallback scb;

    public SpawnMode(final ActionResolver ar, final World.SectorData sd, final Map map, final ISaveCallback scb) {
        this.ar = ar;
        this.sd = sd;
        this.map = map;
        this.scb = scb;
    }

    @Override
    public String getKey() {
        return "Q";
    }

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None));
    }

    @Override
    public Screen handleClick(Camera c) {
        // Saving comes first, so the save has already run before any loading starts.
        scb.save();

        return new LoadingScreen(new LoadingScreen.LoadCallback() {

            @Override
            public Screen load(SpriteBatch sb) {
                // The DSM setting decides whether the initial script is loaded; the final true is
                // passed as it stands.
                boolean loadInitialScript = DSM.isLoadInitialScriptFromMapeditor();
                IngameScreen screen = new IngameScreen(ar, sd, new IngameScreen.PositionSpawnData(curPos, IngameScreen.SpawnData.As.Hero), sb, loadInitialScript, true);
                return screen;
            }

        }, ar);
    }

    /**
     * Draws nothing in world space.
     */
    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    }

}
