/*
 * A manual gate takes two clicks. The first stores the gate position and the second stores its
 * anchor. Both are taken 1.5 units above the cursor. After the second click the gate is assembled
 * and the pending state is reset. While a gate position is pending, its sprite is drawn there as a
 * preview. A right-click cancels a half-finished placement.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.ManualGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.DrawUtils;
import utils.Screen;
import utils.TextureLoader;

public class ManualGateMode extends DefaultPlacingMode {

    /**
     * Null means no gate is pending. Its null/non-null state alone drives the two-click sequence
     * in handleClick.
     */
    private Vector2 gatePosition;
    private Vector2 anchorPosition;
    private final TextureRegion gate = TextureLoader.loadPacked("entities", "manualGate");

    public ManualGateMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        if (gatePosition != null) {
            // tile coordinates to pixels (8 px per tile), offset to the gate sprite's origin
            DrawUtils.draw(sb, gate, gatePosition.x * 8f - 2f, gatePosition.y * 8f - 12f);
        }
    }

    @Override public Screen handleClick(Camera c) {
        if (gatePosition == null) {
            // Example: a cursor at (10, 3.5) stores a gate position of (10, 5).
            gatePosition = new Vector2(curPos.x, curPos.y + 1.5f);
        } else {
            anchorPosition = new Vector2(curPos.x, curPos.y + 1.5f);
            // create reads both positions, so it must run before they are set back to null.
            create();
            gatePosition = null;
            anchorPosition = null;
        }
        return null;
    }

    @Override public Screen handleRightClick(Camera c) {
        gatePosition = null;
        anchorPosition = null;
        return null;
    }

    @Override protected void create() {
        // Only reached from handleClick's second branch, where both gatePosition and
        // anchorPosition are non-null.
        SL.get(EntityAssembler.class).assemble(new ManualGate.ManualGateData(gatePosition, 0, anchorPosition));
    }
}
