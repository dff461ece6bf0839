/*
 * Places a riddle together with a diamond one unit above it, the cursor snapped to the half-grid
 * horizontally and the whole grid vertically. Keys 1 and 2 raise and lower the sequence length
 * given to the riddle, and the overlay shows it.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Diamond;
import entities.Riddle;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.MathUtils;

public class RiddleMode extends DefaultPlacingMode {

    /**
     * Starts at 3; key 2 clamps it at 1, while key 1 has no upper bound.
     */
    private int sequenceLength = 3;

    public RiddleMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Keys.NUM_1, new Command() {

            @Override
            public void action() {
                sequenceLength++;
            }

        });

        addCommand(Keys.NUM_2, new Command() {

            @Override
            public void action() {
                sequenceLength--;
                sequenceLength = Math.max(1, sequenceLength);
            }

        });
    }

    @Override
    protected void create() {
        EntityAssembler assembler = SL.get(EntityAssembler.class);
        // The diamond gets a fresh random long on each placement, but the riddle gets 0L. A riddle
        // at (4.5, 2) puts its diamond at (4.5, 3).
        Riddle.RiddleData rd = new Riddle.RiddleData(curPos, 0L, sequenceLength, new Diamond.DiamondData(new Vector2(curPos.x, curPos.y + 1), MathUtils.randomLong(), true, Diamond.DiamondData.Type.One, true));
        assembler.assemble(rd);
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "sequenceLength", sequenceLength);
    }

}
