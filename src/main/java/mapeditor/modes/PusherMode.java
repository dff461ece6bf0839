/*
 * Builds a pusher from six left clicks on the unsnapped mouse position: segment start, segment
 * end, a near point, a far point, then two clicks whose vector gives direction and strength.
 * handleClick fills the fields in that order, and the final click registers the pusher with the
 * camera and clears them all. drawWorldSpace previews each stage against the live cursor.
 * Right-click either cancels a build in progress or removes a pusher at the cursor. The "pushers"
 * DFM flag is on only while the mode is active.
 */
package mapeditor.modes;

import camera.Camera;
import camera.Pusher;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.DFM;
import utils.DrawUtils;
import utils.MathUtils;
import utils.Screen;
import utils.ShapeDrawer;

public class PusherMode extends MapeditorMode {

    protected final Vector2 curPos = new Vector2();

    /**
     * A null field means that step has not been clicked yet; the state only moves forward, and
     * both resets clear every field together.
     */
    protected Vector2 start, end;
    protected Vector2 dirStrStart;
    protected Vector2 near, far;

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None));
    }

    @Override
    public void onEnter() {
        DFM.enable("pushers");
    }

    @Override
    public void onLeave() {
        DFM.disable("pushers");
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        // With nothing in progress a right-click deletes a pusher at the cursor; otherwise it
        // discards the partial build and deletes nothing.
        if (start == null) {
            camera.removePusherAt_(curPos);
        } else {
            start = dirStrStart = near = far = end = null;
        }

        return null;
    }

    @Override
    public Screen handleClick(Camera c) {

        if (start == null) {

            start = new Vector2(curPos);

        } else if (end == null) {

            end = new Vector2(curPos);

        } else if (near == null) {

            near = new Vector2(curPos);

        } else if (far == null) {

            far = new Vector2(curPos);

        } else if (dirStrStart == null) {

            dirStrStart = new Vector2(curPos);

        } else {
            // Near and far become distances from their clicked points to the start-end segment,
            // e.g. a near click 2 units beside the segment gives n = 2.
            float n = MathUtils.getDistanceToSegment(start, end, near);
            float f = MathUtils.getDistanceToSegment(start, end, far);

            // Direction is the angle in radians from dirStrStart to this click, and strength is
            // their distance; from (0,0) to (0,3) gives dir = pi/2 and strength 3.
            float dir = (float) Math.atan2(curPos.y - dirStrStart.y, curPos.x - dirStrStart.x);
            float strength = dirStrStart.dst(curPos);

            c.registerPusher(new Pusher(n, f, start, end, dir, strength));

            start = dirStrStart = near = far = end = null;
        }

        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {

        ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GRAY);


        if(start != null && end == null) {
            // Positions are scaled by 8f before drawing, the same factor used for every preview
            // shape here.
            ShapeDrawer.line(start.x * 8f, start.y * 8f, curPos.x * 8f, curPos.y * 8f);
        } else  if(start != null && end != null) {
            ShapeDrawer.line(start.x * 8f, start.y * 8f, end.x * 8f, end.y * 8f);

            // Until near is clicked, the pill's width follows the cursor's distance to the
            // segment; after that it is fixed, and a second pill follows the cursor for far.
            if (near == null){
                float n = MathUtils.getDistanceToSegment(start, end, curPos);
                DrawUtils.drawPillForm(start, end, n);
            } else {
                float n = MathUtils.getDistanceToSegment(start, end, near);
                DrawUtils.drawPillForm(start, end, n);

                if (far == null){
                    float f = MathUtils.getDistanceToSegment(start, end, curPos);
                    DrawUtils.drawPillForm(start, end, f);
                } else {
                    float f = MathUtils.getDistanceToSegment(start, end, far);
                    DrawUtils.drawPillForm(start, end, f);

                    if (dirStrStart != null) {
                        ShapeDrawer.line(dirStrStart.x * 8f, dirStrStart.y * 8f, curPos.x * 8f, curPos.y * 8f);
                    }
                }
            }
        }

        // Runs on every call, closing the ShapeDrawer pass that begin opened, even when nothing
        // was drawn.
        ShapeDrawer.end(sb);
    }

}
