/*
 * Places a falling stone over several clicks. The first click fixes the stone's position, and
 * following clicks go to a BoxMaker until it reports a finished sensor box. The last click takes
 * the cursor's y as lowY, assembles the stone and resets. A right click cancels at any step, and
 * the world view draws the stone texture and the box being made.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.FallingStone;
import entities.factories.EntityAssembler;

import mapeditor.BoxMaker;

import servicelocator.SL;

import utils.DrawUtils;
import utils.Screen;
import utils.TextureLoader;

public class FallingStoneMode extends DefaultPlacingMode {
    private final BoxMaker sensor = new BoxMaker();
    private float lowY;
    private Vector2 position;
    private final TextureRegion fallingStone;

    public FallingStoneMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
        fallingStone = TextureLoader.loadPacked("entities", "fallingStone");
    }

    //<editor-fold desc="unsorted">
    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);

        if (position != null)
            DrawUtils.draw(sb, fallingStone, position.x * 8.0f - 8.0f, position.y * 8.0f - 8.0f);

        sensor.draw(sb, camera, curPos);
    }

    @Override
    public Screen handleClick(Camera c) {
        if (position == null) {
            // Copies curPos, since update overwrites curPos every frame.
            position = new Vector2(curPos);
        } else if (!sensor.isFinished()) {
            sensor.set(curPos);
        } else {
            lowY = curPos.y;
            create();
            sensor.clear();
            position = null;
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        sensor.clear();
        position = null;
        return null;
    }
    //</editor-fold>

    @Override
    protected void create() {
        // Reads position rather than curPos, so it relies on handleClick having set it; the
        // sensor's size and center come from the finished box.
        SL.get(EntityAssembler.class).assemble(new FallingStone.FallingStoneData(position, 0, sensor.getSize(), sensor.getCenter(), lowY));
    }
}
