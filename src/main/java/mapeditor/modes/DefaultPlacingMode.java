/*
 * Base for modes that place one entity per click at the cursor: each update snaps the mouse's
 * world position into curPos using the per-axis constraints given to the constructor, a click
 * calls the subclass's create, and a dot marks curPos in the world view.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.Screen;

public abstract class DefaultPlacingMode extends MapeditorMode {
    protected final Vector2 curPos = new Vector2();
    private final Camera.ConstraintSettings csY;
    private final Camera.ConstraintSettings csX;

    public DefaultPlacingMode(Camera.ConstraintSettings csX, Camera.ConstraintSettings csY) {
        this.csX = csX;
        this.csY = csY;
    }

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoords(csX, csY));
    }

    @Override
    public Screen handleClick(Camera c) {
        create();
        return null;
    }

    protected abstract void create();

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        DrawUtils.drawDot(sb, curPos.x * 8.0f, curPos.y * 8.0f);
    }
}
