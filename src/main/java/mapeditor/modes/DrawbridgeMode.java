/*
 * Places drawbridges at the cursor, snapped to the full grid on both axes, with a width and facing
 * chosen by number keys before clicking. A click assembles drawbridge data from curPos and these
 * settings, and the overlay shows both values.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Drawbridge;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DrawbridgeMode extends DefaultPlacingMode {
    private float width = 2;
    private boolean facingRight = true;

    public DrawbridgeMode() {
        super(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Width moves in steps of 0.5 from its start of 2; e.g. NUM_1 twice gives 3, and
                // NUM_2 once from there gives 2.5.
                width += 0.5f;
            }
        });
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                width -= 0.5f;
            }
        });
        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Drawbridge.DrawbridgeData(curPos, 0L, width, facingRight));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Width", width);
        text(sb, "Facing right", facingRight);
    }
}
