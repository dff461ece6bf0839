/*
 * Places a sign at the cursor, snapped to the half-grid horizontally and the whole grid
 * vertically. Its facing flag and index come from key commands and both show in the overlay.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Sign;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SignMode extends DefaultPlacingMode {

    /**
     * Key 1 flips this flag.
     */
    private boolean facingRight = true;
    /**
     * Key 2 raises it with no upper bound; key 3 lowers it but never below 0.
     */
    private int index = 0;

    public SignMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Keys.NUM_1, new Command() {

            @Override
            public void action() {
                facingRight ^= true;
            }

        });

        addCommand(Keys.NUM_2, new Command() {

            @Override
            public void action() {
                index++;
            }

        });

        addCommand(Keys.NUM_3, new Command() {

            @Override
            public void action() {
                index--;
                index = Math.max(0, index);
            }

        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Sign.SignData(curPos, 0L, facingRight, index));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
        text(sb, "Index", index);
    }

}
