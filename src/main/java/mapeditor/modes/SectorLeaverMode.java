/*
 * Places a sector leaver at the grid-snapped cursor with a chosen Direction4. Keys 1 and 2 cycle
 * forward and back through the enum's values, wrapping at both ends, and the overlay shows the
 * current direction.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorLeaver;

import servicelocator.SL;

import utils.Direction4;

public class SectorLeaverMode extends DefaultPlacingMode {

    private Direction4 direction = Direction4.Right;

    public SectorLeaverMode() {
        super(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Keys.NUM_1, new Command() {

            @Override
            public void action() {
                direction = Direction4.values()[(direction.ordinal() + 1) % Direction4.values().length];
            }

        });

        addCommand(Keys.NUM_2, new Command() {

            @Override
            public void action() {
                // Adding the value count before the modulus avoids a negative index, so ordinal 0
                // steps back to the last value.
                direction = Direction4.values()[(direction.ordinal() - 1 + Direction4.values().length) % Direction4.values().length];
            }

        });
    }

    @Override
    protected void create() {
        // The trailing 0 is passed as it stands, and no command changes it.
        SL.get(EntityAssembler.class).assemble(new SectorLeaver.SectorLeaverData(curPos, 0L, direction, 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "direction", direction);
    }

}
