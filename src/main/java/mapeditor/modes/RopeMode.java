/*
 * Places a rope from two left clicks on the half-grid: the first stores an endpoint, and the
 * second computes the midpoint and span and picks the rope kind from the dominant axis.
 * handleClick must set center, length and createHangingRope before it calls create, because create
 * reads only those fields. Right-click drops a pending first point.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.HangingRope;
import entities.TautRope;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

public class RopeMode extends DefaultPlacingMode {

    private Vector2 position;
    private final Vector2 center = new Vector2();
    private float length = 0f;
    private boolean createHangingRope;

    public RopeMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    public Screen handleClick(Camera c) {
        // placing first end point
        if (position == null)  {
            position = new Vector2(curPos);
        // placing second endpoint
        } else  {
            float dx = position.x - curPos.x,
                  dy = position.y - curPos.y;
            center.set((position.x + curPos.x) / 2f, (position.y + curPos.y) / 2f);

            // Wider than tall gives a taut rope sized by the horizontal span; a tie or anything
            // taller gives a hanging rope sized by the vertical span. E.g. from (0,0) to (3,1): dx
            // = -3, so length is 3, center is (1.5, 0.5), and the rope is taut.
            if (Math.abs(dx) > Math.abs(dy)) { // rope is horizontal
                length = Math.abs(dx);
                createHangingRope = false;
                create();
            } else {                           // rope is vertical
                length = Math.abs(dy);
                createHangingRope = true;
                create();
            }

            // reset stuff
            length = 0f;
            center.set(0, 0);
            // With position null, the next click starts a new rope.
            position = null;
        }

        return null;
    }

    @Override
    public Screen handleRightClick(Camera c) {
        position = null;
        return null;
    }

    @Override
    protected void create() {
        if (createHangingRope) {
            SL.get(EntityAssembler.class).assemble(new HangingRope.HangingRopeData(center, 0L, length));
        } else {
            SL.get(EntityAssembler.class).assemble(new TautRope.TautRopeData(center, 0L, length));
        }
    }

}
