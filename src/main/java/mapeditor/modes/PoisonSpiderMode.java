/*
 * Places a poison spider at the snapped cursor position, facing the direction held in dir. Key 1
 * steps dir forward through the Direction8 constants and key 2 steps it back, both wrapping
 * around. The HUD shows the current direction.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.enemies.PoisonSpider;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Direction8;

public class PoisonSpiderMode extends DefaultPlacingMode {

    private Direction8 dir = Direction8.Down;

    public PoisonSpiderMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Example: from the last constant, the modulo wraps the index to 0.
                dir = Direction8.values()[(dir.ordinal() + 1) % Direction8.values().length];
            }
        });

        // step back one direction
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // With eight constants, adding 7 modulo 8 is the same as subtracting 1. It keeps
                // the index non-negative, where Java's % on a negative number would not. Example:
                // ordinal 0 becomes 7.
                dir = Direction8.values()[(dir.ordinal() + 7) % Direction8.values().length];
            }
        });
    }

    @Override protected void create() {
        // The argument order here differs from the other modes, with the direction second and the
        // 0 third.
        SL.get(EntityAssembler.class).assemble(new PoisonSpider.PoisonSpiderData(curPos, dir, 0));
    }

    @Override public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "direction", dir);
    }
}
