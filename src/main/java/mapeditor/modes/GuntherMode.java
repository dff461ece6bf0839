/*
 * Places a Gunther at the cursor, snapped to the half grid horizontally and the full grid
 * vertically; each click assembles it with fixed arguments false, an empty string and 0.
 */
package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Gunther;

import servicelocator.SL;

public class GuntherMode extends DefaultPlacingMode {
    public GuntherMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Gunther.GuntherData(curPos, false, "", 0));
    }
}
