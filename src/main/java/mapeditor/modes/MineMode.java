/*
 * Places a mine at the snapped cursor position through DefaultPlacingMode's create hook.
 */
package mapeditor.modes;

import camera.Camera;

import entities.enemies.Mine;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class MineMode extends DefaultPlacingMode {

    public MineMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override protected void create() {
        SL.get(EntityAssembler.class).assemble(new Mine.MineData(curPos, 0));
    }
}
