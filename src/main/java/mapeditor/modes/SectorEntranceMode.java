/*
 * Places a sector entrance at the cursor, snapped to the half-grid horizontally and the whole grid
 * vertically, with a facing flag that key 1 toggles and the overlay shows.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.SectorEntrance;

import servicelocator.SL;

public class SectorEntranceMode extends DefaultPlacingMode {

    /**
     * Starts true and goes unchanged into each new entrance's data.
     */
    private boolean facingRight = true;

    public SectorEntranceMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Keys.NUM_1, new Command() {

            @Override
            public void action() {
                // XOR with true flips the flag on each press.
                facingRight ^= true;
            }

        });

    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new SectorEntrance.SectorEntranceData(curPos, 0L, facingRight));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
    }

}
