/*
 * Polls the keyboard and the gamepad from the ActionResolver on each input() call and passes the
 * combined states to the Control setters. Arrow keys or the gamepad directions steer. Space, C or
 * jump gives action A, and X or shoot gives action B.
 */
package control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import utils.ActionResolver;
import utils.InputUtils;

public class DesktopControl extends Control {
	@Override
	public void input(ActionResolver ar) {
	    IGamepadInput gamepadInput = ar.getGamepadInput();
	    
		if( Gdx.input.isKeyPressed(Input.Keys.RIGHT) || gamepadInput.getRight() ) {
			setRight(true);
		}
		else {
			setRight(false);
		}
		
		if( Gdx.input.isKeyPressed(Input.Keys.LEFT) || gamepadInput.getLeft() ) {
			setLeft(true);
		}
		else {
			setLeft(false);
		}
		
		// Key releases are checked here rather than held keys, so a menu opens once per press. If
		// both fire in one call, the minimap wins and the pause menu waits.
		if (InputUtils.isKeyReleased(Input.Keys.TAB) || gamepadInput.getMinimap()) {
		    openMinimap();
		} else if (InputUtils.isKeyReleased(Input.Keys.ESCAPE) || gamepadInput.getPause()) {
		    openPauseMenu();
        }

		if( Gdx.input.isKeyPressed(Input.Keys.SPACE) || Gdx.input.isKeyPressed(Input.Keys.C) || gamepadInput.getJump() ) {
			setActionA(true);
		}
		else {
			setActionA(false);
		}

		if( Gdx.input.isKeyPressed(Input.Keys.X) || gamepadInput.getShoot() ) {
			setActionB(true);
		}
		else {
			setActionB(false);
		}
	}
}
