/*
 * Snaps the cursor to the half-grid on both axes and writes its position into the screen overlay;
 * its create step adds nothing.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class PositionMode extends DefaultPlacingMode {

    public PositionMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    /**
     * Left empty, so placing in this mode builds no entity.
     */
    @Override
    protected void create() {

    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Position", curPos);
    }

}
