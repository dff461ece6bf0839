/*
 * Places a FourthWall at the cursor, snapped to the half grid horizontally and the full grid
 * vertically; each click assembles it with fixed arguments false, an empty string and 0.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.FourthWall;

import servicelocator.SL;

public class FourthWallMode extends DefaultPlacingMode {
    public FourthWallMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new FourthWall.FourthWallData(curPos, false, "", 0));
    }
}
