/*
 * Map-editor placing mode for wormholes that also carries a direction: NUM_1 and NUM_2 rotate it,
 * the screen-space overlay shows it, and create() passes it with the cursor position to the
 * factory.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.WormHole;
import entities.factories.WormHoleFactory;

import utils.Direction8;

public class WormHoleMode extends DefaultPlacingMode {
	
	private final WormHoleFactory factory;
	/**
	 * Starts at Up and persists between placements, so consecutive wormholes share the last chosen
	 * direction.
	 */
	private Direction8 dir = Direction8.Up;
	
	public WormHoleMode(final WormHoleFactory f) {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		this.factory = f;
		
		addCommand(Keys.NUM_1, new Command() {
			
			@Override
			public void action() {
				// Steps to the next enum constant and wraps from the last back to the first.
				dir = Direction8.values()[(dir.ordinal()+1)%Direction8.values().length];
			}
		});
		
		addCommand(Keys.NUM_2, new Command() {
			
			@Override
			public void action() {
				// Adding 7 modulo the value count moves seven places forward; with eight values
				// that is one step back, e.g. ordinal 0 becomes 7.
				dir = Direction8.values()[(dir.ordinal()+7)%Direction8.values().length];
			}
		});
		
	}



	@Override
	protected void create() {
		factory.create(new WormHole.WormHoleData(curPos, dir, 0L, null));
	}
	
	
	
	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		
		text(sb, "direction", dir);
	}

}
