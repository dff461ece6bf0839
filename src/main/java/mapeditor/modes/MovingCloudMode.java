/*
 * Places a line of moving clouds at the snapped cursor position. Key 1 cycles the drift direction,
 * and keys 2 and 3 raise or lower the speed. The direction, speed and spacing are read when the
 * line is created and are all shown on the HUD.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.MovingCloudLine;
import entities.factories.EntityAssembler;

import map.Map;

import servicelocator.SL;

import utils.Direction4;

public class MovingCloudMode extends DefaultPlacingMode {

    private Direction4 direction = Direction4.Left;
    private float speed          = 2f;
    /**
     * No command changes spacing, so every cloud line gets 10.
     */
    private int spacing          = 10;
    private final Map map;

    public MovingCloudMode(Map map) {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        this.map = map;

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Advances to the next Direction4 constant, and the modulo wraps from the last
                // constant back to the first.
                direction = Direction4.values()[(direction.ordinal()+1) % Direction4.values().length];
            }
        });

        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                speed += 0.1f;
            }
        });
        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                // Speed has no bound in either direction here, unlike MovingPlatformMode, which
                // keeps its speed at 0.5 or more.
                speed -= 0.1f;
            }
        });
    }


    @Override protected void create() {
        SL.get(EntityAssembler.class).assemble(new MovingCloudLine.MovingCloudLineData(
                curPos, 0, direction, speed, spacing));
    }

    @Override public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Direction", direction);
        text(sb, "Speed", speed);
        text(sb, "Spacing", spacing);
    }
}
