/*
 * Makes a script trigger rectangle from two clicks snapped to the half-grid. The first click
 * stores a corner; the second gives the center and absolute size, and assembles a trigger with an
 * empty script string. While a corner is pending, drawWorldSpace outlines the rectangle up to the
 * cursor in red.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.trigger.ScriptTrigger;

import servicelocator.SL;

import utils.Screen;

public class ScriptTriggerMode extends MapeditorMode {

    private final Vector2 curPos = new Vector2();
    private Vector2 first;
    /**
     * A ShapeRenderer owned by this mode, used only for the preview outline.
     */
    private final ShapeRenderer sr = new ShapeRenderer();

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid));
    }

    @Override
    public Screen handleClick(Camera c) {
        if (first == null) {
            first = new Vector2(curPos);
        } else {
            Vector2 position = new Vector2((first.x + curPos.x) / 2f, (first.y + curPos.y) / 2f);
            Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));

            // A rectangle under half a unit on either axis is discarded, but the pending corner is
            // still cleared. E.g. corners (1,1) and (3,1.5) give size (2, 0.5), which is accepted,
            // with center (2, 1.25).
            if (size.x >= 0.5f && size.y >= 0.5f) {
                SL.get(EntityAssembler.class).assemble(new ScriptTrigger.ScriptTriggerData(position, size, 0L, ""));
            }

            first = null;
        }
        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        if (first != null) {
            // The sprite batch is ended before the ShapeRenderer draws and restarted after it, so
            // the caller's batch is active again on return.
            sb.end();
            sr.setProjectionMatrix(camera.getCombinedMatrix());
            sr.begin(ShapeRenderer.ShapeType.Line);
            sr.setColor(1, 0, 0, 1);
            Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
            // rect takes the lower-left corner, so half the size is taken off the center; every
            // value is then scaled by 8f.
            Vector2 position = new Vector2((first.x + curPos.x) / 2f - size.x / 2, (first.y + curPos.y) / 2f - size.y / 2);
            sr.rect(position.x * 8f, position.y * 8f, size.x * 8f, size.y * 8f);
            sr.end();
            sb.begin();
        }
    }

}
