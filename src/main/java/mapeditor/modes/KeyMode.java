/*
 * Places keys at the cursor, snapped to the half grid horizontally and the full grid vertically.
 * NUM_1 flips the facing and NUM_2 cycles the key type, wrapping after the last. A click assembles
 * key data from curPos, these settings, 0 and an empty string, and the overlay shows the facing
 * and the type.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Key;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class KeyMode extends DefaultPlacingMode {
    private boolean facingRight = true;
    private Key.KeyData.Type type = Key.KeyData.Type.Normal;

    public KeyMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                type = Key.KeyData.Type.values()[(type.ordinal() + 1) % Key.KeyData.Type.values().length];
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Key.KeyData(curPos, 0, facingRight, type, ""));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);

        text(sb, "Facing right", facingRight);
        text(sb, "Type", type);
    }
}
