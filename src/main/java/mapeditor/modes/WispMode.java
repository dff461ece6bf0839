/*
 * Lets the editor jump into play. Each update stores the unconstrained mouse position in world
 * coordinates. A click saves through the callback and then returns a loading screen that builds an
 * IngameScreen for the sector, with a wisp spawned at that position. Nothing is drawn in world
 * space.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import ingame.IngameScreen;

import screens.LoadingScreen;

import utils.ActionResolver;
import utils.Screen;

import world.World;

public class WispMode extends MapeditorMode {

    private final ActionResolver actionResolver;
    private final World.SectorData sectorData;
    private final ISaveCallback saveCallback;
    
    protected final Vector2 curPos = new Vector2();

    public WispMode(ActionResolver actionResolver, World.SectorData sectorData, ISaveCallback saveCallback) {
        this.actionResolver = actionResolver;
        this.sectorData = sectorData;
        this.saveCallback = saveCallback;
    }

    @Override
    public String getKey() {
        return "WI";
    }

    @Override
    public void update(float dTime, Camera camera) {
        curPos.set(camera.getMouseLocationInWorldCoords(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None));
    }

    @Override
    public Screen handleClick(Camera camera) {
        // Saving runs before the loading screen is created and returned.
        saveCallback.save();
        return new LoadingScreen(new LoadingScreen.LoadCallback() {
            @Override
            public Screen load(SpriteBatch sb) {
                // The anonymous loader reads the curPos field when load runs, not when the click
                // happens.
                IngameScreen screen = new IngameScreen(actionResolver, sectorData,
                        new IngameScreen.PositionSpawnData(curPos, IngameScreen.SpawnData.As.Wisp),
                        sb, false, true);
                return screen;
            }
        }, actionResolver);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
    }

    /**
     * Lets the caller supply the save action that runs before the switch to the game.
     */
    public interface ISaveCallback {
        void save();
    }

}
