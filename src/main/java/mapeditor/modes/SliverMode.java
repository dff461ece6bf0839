/*
 * Places a sliver at the cursor, snapped to the half-grid on both axes, through the
 * service-located entity assembler, and adds nothing to the base overlay.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Sliver;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SliverMode extends DefaultPlacingMode {

    public SliverMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        EntityAssembler assembler = SL.get(EntityAssembler.class);
        assembler.assemble(new Sliver.SliverData(curPos, 0L));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

}
