package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.BeamerConsole;
import entities.factories.EntityAssembler;

import servicelocator.SL;

import utils.Screen;

/**
 * This is the beamer mode for the map editor. The beamer mode places a beamer
 * and a beamer console. The first click sets the beamer position, the second
 * click the console position. A right click resets the selection.
 * 
 */
public class BeamerMode extends DefaultPlacingMode {

	private Vector2 beamerPosition = null;
	private Vector2 consolePosition = null;

	public BeamerMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	public Screen handleClick(final Camera camera) {
		// The beamer is stored 1.5 above the cursor and the console 0.5 above it. Both positions
		// reset after creation.
		if (beamerPosition == null) {
			beamerPosition = new Vector2(curPos.x, curPos.y + 1.5f);
		} else {
			consolePosition = new Vector2(curPos.x, curPos.y + 0.5f);
			create();
			beamerPosition = null;
			consolePosition = null;
		}
		return null;
	}

	@Override
	public Screen handleRightClick(final Camera camera) {
		// A right click discards a pending beamer position.
		beamerPosition = null;
		consolePosition = null;
		return null;
	}

	@Override
	protected void create() {
		// The beamer is assembled first, and its data object is passed to the console, which links
		// the two.
		final Beamer.BeamerData bd = new Beamer.BeamerData(beamerPosition, 0L, "");
		SL.get(EntityAssembler.class).assemble(bd);
		SL.get(EntityAssembler.class).assemble(new BeamerConsole.BeamerConsoleData(consolePosition, 0L, bd));
	}
}
