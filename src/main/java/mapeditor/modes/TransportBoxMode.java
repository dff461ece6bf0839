/*
 * Places a wooden transport box at the cursor. The parent gets None as its first constraint and
 * ToHalfGrid as its second, and create hands curPos to the entity assembler.
 */
package mapeditor.modes;

import camera.Camera;

import entities.TransportBox;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class TransportBoxMode extends DefaultPlacingMode {

    public TransportBoxMode() {
        super(Camera.ConstraintSettings.None, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new TransportBox.TransportBoxData(curPos, 0, TransportBox.TransportBoxData.Style.Wooden));
    }

}
