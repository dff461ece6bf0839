/*
 * Places diamonds at the cursor, snapped to the half grid horizontally and the full grid
 * vertically. Number keys flip the facing, cycle the diamond type and toggle whether it is
 * temporary. A click builds diamond data from these settings and curPos and passes it to the
 * shared EntityAssembler, and the overlay lists the current settings.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Diamond;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DiamondMode extends DefaultPlacingMode {
    private boolean facingRight = true;
    private Diamond.DiamondData.Type type = Diamond.DiamondData.Type.One;
    private boolean isTemporary = false;

    public DiamondMode() {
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
                int o = type.ordinal();
                o++;
                // The modulo wraps past the last constant: its ordinal plus one equals
                // values().length, which becomes 0, so the cycle returns to the first type.
                o %= Diamond.DiamondData.Type.values().length;
                type = Diamond.DiamondData.Type.values()[o];
            }
        });
        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                isTemporary = !isTemporary;
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Diamond.DiamondData(curPos, 0L, facingRight, type, isTemporary));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
        text(sb, "Type", type);
        text(sb, "Temporary", isTemporary);
    }
}
