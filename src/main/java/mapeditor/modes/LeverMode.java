/*
 * Places levers at the cursor through DefaultPlacingMode's create hook. Keys 1 and 2 toggle the on
 * and flipped states. Each lever takes the values current at placement, and the HUD lists both.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Lever;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class LeverMode extends DefaultPlacingMode {

    private boolean on = false, flipped = false;

    public LeverMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                on = !on;
            }
        });

        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                flipped = !flipped;
            }
        });
    }

    @Override protected void create() {
        // curPos comes from DefaultPlacingMode. The toggles are read at call time, so changing
        // them later does not affect levers already placed.
        SL.get(EntityAssembler.class).assemble(new Lever.LeverData(curPos, 0, on, flipped));
    }

    @Override public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "on", on);
        text(sb, "flipped", flipped);
    }
}
