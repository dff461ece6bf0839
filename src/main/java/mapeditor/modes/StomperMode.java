/*
 * Places a stomper at the cursor, snapped to the half grid on both axes. When create runs, curPos
 * is passed to the entity assembler, without any extra settings or key commands.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.enemies.Stomper;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class StomperMode extends DefaultPlacingMode {

    public StomperMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Stomper.StomperData(curPos, 0));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

}
