/*
 * Places a hand elevator from three points clicked in order, stored in positions, with cur
 * counting how many are set. The first point follows the half-grid cursor freely, and each later
 * one is locked to a horizontal or vertical line from the previous point. A right click drops the
 * last point, ESCAPE drops all of them, number keys change sizeX, and SPACE assembles the elevator
 * once all three exist. The world view draws the placed path in red and the segment to the cursor
 * in yellow.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.HandElevator;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Direction4;
import utils.Direction4Utils;
import utils.Screen;

public class HandElevatorMode extends MapeditorMode {
    protected final Vector2 curPos = new Vector2();
    protected Vector2[] positions = new Vector2[3];
    protected int cur = 0;
    private final ShapeRenderer sr = new ShapeRenderer();
    private float sizeX = 2.0f;

    public HandElevatorMode() {
        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                if (cur == 3) {
                    // The third point goes first, then sizeX and the first two points; cur returns
                    // to 0 so a new elevator can start.
                    SL.get(EntityAssembler.class)
                            .assemble(new HandElevator.HandElevatorData(positions[2], sizeX, positions[0], positions[1], 0));
                    cur = 0;
                }
            }
        });
        addCommand(Input.Keys.ESCAPE, new Command() {
            @Override
            public void action() {
                cur = 0;
            }
        });
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                sizeX += 0.5f;
            }
        });
        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                sizeX -= 0.5f;
                // Keeps sizeX at 0.5 or more; NUM_2 only raises it.
                sizeX = Math.max(sizeX, 0.5f);
            }
        });
    }

    //<editor-fold desc="unsorted">
    @Override
    public void update(float dTime, Camera c) {
        Vector2 exactPos = c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);

        if (cur == 0) {
            curPos.set(exactPos);
        } else {
            float dx = exactPos.x - positions[cur - 1].x;
            float dy = exactPos.y - positions[cur - 1].y;
            // The length is the larger of |dx| and |dy|, applied along the single direction the
            // angle is discretized to. E.g. from (2,2) with the mouse at (5,3), dx 3 and dy 1 give
            // len 3, and a Right result puts curPos at (5,2).
            float len = Math.max(Math.abs(dx), Math.abs(dy));
            float d = (float) Math.atan2(dy, dx);
            Direction4 dir = Direction4Utils.discretizeDirection(d);
            float x = positions[cur - 1].x;
            float y = positions[cur - 1].y;

            switch (dir) {
                case Up:
                    y += len;
                    break;
                case Right:
                    x += len;
                    break;
                case Down:
                    y -= len;
                    break;
                case Left:
                    x -= len;
                    break;
                default:
                    break;
            }

            curPos.set(x, y);
        }
    }

    @Override
    public Screen handleClick(Camera c) {
        if (cur < 3) {
            positions[cur] = new Vector2(curPos);
            cur++;
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        if (cur > 0)
            cur--;
        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        // The sprite batch is ended so the ShapeRenderer can draw, then begun again so the caller
        // gets it back in the state it was passed.
        sb.end();

        sr.setProjectionMatrix(camera.getCombinedMatrix());
        sr.begin(ShapeRenderer.ShapeType.Line);
        sr.setColor(1, 0, 0, 1);

        Vector2 last = null;

        // Only indices below cur are read, so points left behind after ESCAPE or a right click are
        // ignored.
        for (int i = 0; i < cur; i++) {
            Vector2 p = positions[i];

            if (last != null)
                sr.line(last.x * 8.0f, last.y * 8.0f, p.x * 8.0f, p.y * 8.0f);

            last = p;
        }

        if (last != null) {
            sr.setColor(1, 1, 0, 1);
            sr.line(last.x * 8.0f, last.y * 8.0f, curPos.x * 8.0f, curPos.y * 8.0f);
        }

        sr.end();
        sb.begin();
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "sizeX", sizeX);
    }
    //</editor-fold>
}
