/*
 * Places a locked door at the snapped cursor position, passing a fixed second argument of 0 to the
 * door data.
 */
package mapeditor.modes;

import camera.Camera;

import entities.LockedDoor;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class LockedDoorMode extends DefaultPlacingMode {

    public LockedDoorMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }


    @Override protected void create() {
        SL.get(EntityAssembler.class).assemble(new LockedDoor.LockedDoorData(curPos, 0));
    }
}
