/*
 * Places a sliver gate 3.5 units above the cursor, which is snapped to the half-grid horizontally
 * and the whole grid vertically, and adds nothing to the base overlay.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.SliverGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SliverGateMode extends DefaultPlacingMode {

    public SliverGateMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        // A click at (1.5, 2) assembles the gate at (1.5, 5.5).
        final SliverGate.SliverGateData bd = new SliverGate.SliverGateData(new Vector2(curPos.x, curPos.y + 3.5f), 0L);
        SL.get(EntityAssembler.class).assemble(bd);
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

}
