/*
 * Places trap doors at a cursor snapped with the ToHalfGrid and ToGrid constraints. Each door is
 * built from the cursor plus three settings that keys 1 to 6 raise or lower in steps of 0.5. All
 * three settings are shown on screen, and create uses their values at the moment it runs.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.TrapDoor;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class TrapDoorMode extends DefaultPlacingMode {

    /**
     * Defaults are width 2, time 3 and offset 0. No bounds apply: pressing key 2 four times from
     * the default width gives 0, and further presses make it negative.
     */
    private float width = 2;
    private float offset = 0;
    private float time = 3;

    public TrapDoorMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                width += .5f;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                width -= .5f;
            }
        });
        addCommand(Keys.NUM_3, new Command() {
            @Override
            public void action() {
                time += .5f;
            }
        });
        addCommand(Keys.NUM_4, new Command() {
            @Override
            public void action() {
                time -= .5f;
            }
        });
        addCommand(Keys.NUM_5, new Command() {
            @Override
            public void action() {
                offset += .5f;
            }
        });
        addCommand(Keys.NUM_6, new Command() {
            @Override
            public void action() {
                offset -= .5f;
            }
        });
    }

    @Override
    protected void create() {
        // The arguments go in the order width, time, offset, which differs from the field
        // declaration order.
        SL.get(EntityAssembler.class).assemble(new TrapDoor.TrapDoorData(curPos, width, time, offset, 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Width", width);
        text(sb, "Time", time);
        text(sb, "Offset", offset);
    }

}
