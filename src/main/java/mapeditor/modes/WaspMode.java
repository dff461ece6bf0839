/*
 * Places a wasp along a path drawn as a grid-snapped chain that may run in any direction. Left
 * click adds a point and right click removes one. Space creates the wasp once the chain has at
 * least two vertices. Key code 131 clears the chain.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.Wasp;
import entities.factories.EntityAssembler;

import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

public class WaspMode extends DefaultPlacingMode {

    private final ChainMaker cm = new ChainMaker(ChainMaker.Movement.AllWay, Camera.ConstraintSettings.ToGrid,
            Camera.ConstraintSettings.ToGrid);

    @Override
    public void update(float dTime, Camera camera) {
        cm.update(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        cm.add();
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        cm.remove();
        return null;
    }

    @Override
    protected void create() {
        // list.get(0) needs a non-empty list; the space command guarantees this by checking for at
        // least two vertices before calling create.
        List<Vector2> list = cm.act();
        SL.get(EntityAssembler.class).assemble(new Wasp.WaspData(list.get(0), 0, list.toArray(new Vector2[0])));
    }

    public WaspMode() {
        // Both parent constraints are None. The wasp's points come from the chain maker, which
        // snaps them to the grid.
        super(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None);
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                if (cm.getVertices().length >= 2) {
                    create();
                }
            }
        });
        addCommand(131, new Command() {
            @Override
            public void action() {
                cm.clear();
            }
        });
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        cm.draw(sb, camera);
    }
}
