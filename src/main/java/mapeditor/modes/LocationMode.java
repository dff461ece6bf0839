/*
 * Instead of assembling an entity, create copies the snapped cursor position into pinnedPos, and
 * the HUD shows that pinned point.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class LocationMode extends DefaultPlacingMode {

    private boolean facingRight = true;
    private final Vector2 pinnedPos = new Vector2();

    public LocationMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }


    @Override protected void create() {
        // set copies the components, so pinnedPos keeps the clicked point while curPos goes on
        // following the cursor.
        pinnedPos.set(curPos);
    }

    @Override public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Pinned", pinnedPos);
    }
}
