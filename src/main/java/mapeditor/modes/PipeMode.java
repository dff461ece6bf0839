/*
 * Builds a pipe from a four-way, grid-snapped ChainMaker. Clicks add points, and SPACE assembles
 * the pipe from the result of cm.act() if it is non-empty, starting at the first point and running
 * through every point. ESCAPE clears the chain, and key 1 toggles whether new pipes start active.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Pipe;
import entities.factories.EntityAssembler;

import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

public class PipeMode extends MapeditorMode {

    /**
     * FourWay movement, where MovingPlatformMode uses EightWay.
     */
    private final ChainMaker cm = new ChainMaker(ChainMaker.Movement.FourWay, Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);
    private boolean active = true;

    public PipeMode() {

        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                List<Vector2> list = cm.act();
                // Returning on an empty chain keeps list.get(0) below from failing.
                if (list.isEmpty()) {
                    return;
                }
                SL.get(EntityAssembler.class).assemble(
                        new Pipe.PipeData(list.get(0), 0, list.toArray(new Vector2[0]), active));
            }
        });

        addCommand(Input.Keys.ESCAPE, new Command() {
            @Override
            public void action() {
                cm.clear();
            }
        });

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                active = !active;
            }
        });
    }

    @Override public void update(float dTime, Camera c) {
        cm.update(c);
    }

    @Override public Screen handleClick(Camera c) {
        cm.add();
        return null;
    }

    @Override public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        cm.draw(sb, camera);
    }

    @Override public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "active", active);
    }
}
