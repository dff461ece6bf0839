/*
 * Places spiker enemies at the cursor, snapped to the half grid on both axes, by handing entity
 * data to the entity assembler. Key 1 flips the facing direction and key 2 cycles between the two
 * spiker kinds; both settings are drawn on screen. create reads type and facingRight as they are
 * at the moment it runs.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.Spiker;
import entities.enemies.Spiker2;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SpikerMode extends DefaultPlacingMode {

    private boolean facingRight = true;
    /**
     * Selects the entity kind: 0 builds a Spiker and 1 a Spiker2. Key 2 keeps it within these two
     * values.
     */
    private int type = 0;

    @Override
    protected void create() {
        switch (type) {
            case 0:
                // A new Vector2 is built from curPos's coordinates, so later changes to curPos do
                // not reach this data.
                SL.get(EntityAssembler.class).assemble(new Spiker.SpikerData(new Vector2(curPos.x, curPos.y), facingRight, 0));
                break;
            case 1:
                SL.get(EntityAssembler.class).assemble(new Spiker2.Spiker2Data(new Vector2(curPos.x, curPos.y), facingRight, 0));
                break;
            default:
                break;
        }

    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Facing right", facingRight);
        text(sb, "Type", type);
    }

    public SpikerMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                facingRight = !facingRight;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                type++;
                // Wraps the value so it goes 0, 1, 0: from 1 the increment gives 2, and 2 % 2
                // gives 0.
                type = type % 2;
            }
        });
    }

}
