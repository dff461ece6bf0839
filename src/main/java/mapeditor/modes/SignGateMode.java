/*
 * Places a sign gate 3.5 units above the cursor, which is snapped to the half-grid horizontally
 * and the whole grid vertically. Keys 1 and 2 adjust the required sign number stored in the gate,
 * and the overlay shows it.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.SignGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SignGateMode extends DefaultPlacingMode {

    /**
     * Key 1 raises it with no upper bound; key 2 lowers it but clamps at 0.
     */
    private int requiredSign = 0;

    public SignGateMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Keys.NUM_1, new Command() {

            @Override
            public void action() {
                requiredSign++;
            }

        });

        addCommand(Keys.NUM_2, new Command() {

            @Override
            public void action() {
                requiredSign--;
                requiredSign = Math.max(0, requiredSign);
            }

        });

    }

    @Override
    protected void create() {
        // A click at (2.5, 1) assembles the gate at (2.5, 4.5).
        final SignGate.SignGateData bd = new SignGate.SignGateData(new Vector2(curPos.x, curPos.y + 3.5f), 0L, requiredSign);
        SL.get(EntityAssembler.class).assemble(bd);
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "requiredSign", requiredSign);
    }

}
