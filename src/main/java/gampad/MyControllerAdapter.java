/*
 * Turns libGDX controller events into six held-action flags read through IGamepadInput. Each
 * handler looks up the bindings in DesktopSettings when the event arrives, so changed bindings
 * apply from the next event, and it skips any binding that is null. Button presses and releases
 * set or clear only the first action whose binding matches, checked in the order jump, shoot,
 * right, left, pause, minimap. POV moves instead test every POV-bound action on its own, so one
 * hat position can hold several flags at once.
 */
package gampad;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.PovDirection;

import control.IGamepadInput;

import settings.DesktopSettings;

public class MyControllerAdapter extends ControllerAdapter implements IGamepadInput  {

	public MyControllerAdapter(DesktopSettings ds) {
		this.ds = ds;
    }
	
    /**
     * Connection changes are ignored; flags keep their values when a controller disconnects.
     */
    @Override
    public void connected(Controller controller) {
    }

    @Override
    public void disconnected(Controller controller) {
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
    	// The else-if chain stops at the first match, so if two actions share a button code, only
    	// the earlier one in this order is set.
    	if(this.ds.getGamepadCodeJump() != null &&
    			this.ds.getGamepadCodeJump().equalsButton(buttonCode))
    		this.jump = true;
    	else if(this.ds.getGamepadCodeShoot() != null &&
    			this.ds.getGamepadCodeShoot().equalsButton(buttonCode))
    		this.shoot = true;
    	else if(this.ds.getGamepadCodeRight() != null &&
    			this.ds.getGamepadCodeRight().equalsButton(buttonCode))
    		this.right = true;
    	else if(this.ds.getGamepadCodeLeft() != null &&
    			this.ds.getGamepadCodeLeft().equalsButton(buttonCode))
    		this.left = true;
    	else if(this.ds.getGamepadCodePause() != null &&
    			this.ds.getGamepadCodePause().equalsButton(buttonCode))
    		this.pause = true;
    	else if(this.ds.getGamepadCodeMinimap() != null &&
				this.ds.getGamepadCodeMinimap().equalsButton(buttonCode))
			this.minimap = true;
        // Returns true for every button, whether bound or not.
        return true;
    }

    @Override
    public boolean povMoved(Controller controller, int povCode, PovDirection value) {
    	// The hat reports only its new direction, so each POV flag is both set and cleared here:
    	// set when the direction starts matching, cleared when it stops. With jump bound to east,
    	// northEast sets jump and a later center clears it.
    	if(this.ds.getGamepadCodeJump() != null &&
    			this.ds.getGamepadCodeJump().type == GamepadCode.Type.POV) {
    		if(!this.jump && this.ds.getGamepadCodeJump().equalsPOV(povCode, value))
    			this.jump = true;
    		else if(this.jump && !this.ds.getGamepadCodeJump().equalsPOV(povCode, value))
    			this.jump = false;
    	}
    	
    	if(this.ds.getGamepadCodeShoot() != null &&
    			this.ds.getGamepadCodeShoot().type == GamepadCode.Type.POV) {
    		if(!this.shoot && this.ds.getGamepadCodeShoot().equalsPOV(povCode, value))
    			this.shoot = true;
    		else if(this.shoot && !this.ds.getGamepadCodeShoot().equalsPOV(povCode, value))
    			this.shoot = false;
    	}
    	
    	if(this.ds.getGamepadCodePause() != null &&
    			this.ds.getGamepadCodePause().type == GamepadCode.Type.POV) {
    		if(!this.pause && this.ds.getGamepadCodePause().equalsPOV(povCode, value))
    			this.pause = true;
    		else if(this.pause && !this.ds.getGamepadCodePause().equalsPOV(povCode, value))
    			this.pause = false;
    	}

		if(this.ds.getGamepadCodeMinimap() != null &&
				this.ds.getGamepadCodeMinimap().type == GamepadCode.Type.POV) {
			if(!this.minimap && this.ds.getGamepadCodeMinimap().equalsPOV(povCode, value))
				this.minimap = true;
			else if(this.minimap && !this.ds.getGamepadCodeMinimap().equalsPOV(povCode, value))
				this.minimap = false;
		}

    	if(this.ds.getGamepadCodeLeft() != null &&
    			this.ds.getGamepadCodeLeft().type == GamepadCode.Type.POV) {
    		if(!this.left && this.ds.getGamepadCodeLeft().equalsPOV(povCode, value))
    			this.left = true;
    		else if(this.left && !this.ds.getGamepadCodeLeft().equalsPOV(povCode, value))
    			this.left = false;
    	}
    	
    	if(this.ds.getGamepadCodeRight() != null &&
    			this.ds.getGamepadCodeRight().type == GamepadCode.Type.POV) {
    		if(!this.right && this.ds.getGamepadCodeRight().equalsPOV(povCode, value))
    			this.right = true;
    		else if(this.right && !this.ds.getGamepadCodeRight().equalsPOV(povCode, value))
    			this.right = false;
    	}
        return true;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
    	// Uses the same order as buttonDown, so a release clears the same flag that pressing that
    	// code set.
    	if(this.ds.getGamepadCodeJump() != null &&
    			this.ds.getGamepadCodeJump().equalsButton(buttonCode))
    		this.jump = false;
    	else if(this.ds.getGamepadCodeShoot() != null &&
    			this.ds.getGamepadCodeShoot().equalsButton(buttonCode))
    		this.shoot = false;
    	else if(this.ds.getGamepadCodeRight() != null &&
    			this.ds.getGamepadCodeRight().equalsButton(buttonCode))
    		this.right = false;
    	else if(this.ds.getGamepadCodeLeft() != null &&
    			this.ds.getGamepadCodeLeft().equalsButton(buttonCode))
    		this.left = false;
    	else if(this.ds.getGamepadCodePause() != null &&
    			this.ds.getGamepadCodePause().equalsButton(buttonCode))
    		this.pause = false;
    	else if(this.ds.getGamepadCodeMinimap() != null &&
				this.ds.getGamepadCodeMinimap().equalsButton(buttonCode))
			this.minimap = false;
        return true;
    }
    
    /**
     * Each flag is true while its bound input is held; the event handlers write it and the getters
     * below read it.
     */
    private boolean right = false;
    private boolean left = false;
    private boolean jump = false;
    private boolean shoot = false;
    private boolean pause = false;
	private boolean minimap = false;
	/**
	 * Source of the bindings, queried again on every event.
	 */
	private final DesktopSettings ds;

	@Override
	public boolean getLeft() {
		return left;
	}

	@Override
	public boolean getRight() {
		return right;
	}

	@Override
	public boolean getJump() {
		return jump;
	}

	@Override
	public boolean getShoot() {
		return shoot;
	}

	@Override
	public boolean getPause() {
		return pause;
	}

	@Override
	public boolean getMinimap() {
		return minimap;
	}

}
