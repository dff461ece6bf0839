/*
 * Places decoration entities chosen by a type and an index within that type, at the cursor snapped
 * to the half grid on both axes. Number keys step the index and cycle the type, keeping the index
 * in range for the current type. A click hands DecoRepo's data for the selection to the shared
 * EntityAssembler, and the overlay shows the type name and the index.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.deco.DecoRepo;
import entities.factories.EntityAssembler;

import map.Map;

import servicelocator.SL;

public class DecoMode extends DefaultPlacingMode {
    private int index = 0;
    private int type = 0;
    private final Map map;

    public DecoMode(Map map) {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        this.map = map;

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                index += 1;

                // Clamps to the last index of the type; if the type has no entries, getNum gives
                // 0, index becomes -1, and the max below pulls it back to 0.
                if (index >= DecoRepo.getNum(type))
                    index = DecoRepo.getNum(type) - 1;
                index = Math.max(0, index);
            }
        });
        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                index -= 1;
                index = Math.max(0, index);
            }
        });
        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                type += 1;

                if (type > DecoRepo.getNumTypes() - 1)
                    type = 0;

                // Wraps to type 0 after the last, then re-clamps index because the new type may
                // have fewer entries, e.g. index 4 with 3 entries becomes 2.
                if (index >= DecoRepo.getNum(type))
                    index = DecoRepo.getNum(type) - 1;
                index = Math.max(0, index);
            }
        });
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(DecoRepo.createData(type, index, curPos, map));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Type", DecoRepo.getType(type));
        text(sb, "Index", index);
    }
}
