/*
 * Places key gates at the cursor, snapped to the half grid horizontally and the full grid
 * vertically. NUM_1 cycles the key type, wrapping to the first after the last, and the overlay
 * shows the current type.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Key;
import entities.KeyGate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class KeyGateMode extends DefaultPlacingMode {
    public Key.KeyData.Type type = Key.KeyData.Type.Normal;

    public KeyGateMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                type = Key.KeyData.Type.values()[(type.ordinal() + 1) % Key.KeyData.Type.values().length];
            }
        });
    }

    @Override
    protected void create() {
        // Passes a fresh copy of curPos, which update overwrites every frame.
        KeyGate.KeyGateData data = new KeyGate.KeyGateData(new Vector2(curPos.x, curPos.y), 0, type);
        SL.get(EntityAssembler.class).assemble(data);
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);

        text(sb, "Type", type);
    }
}
