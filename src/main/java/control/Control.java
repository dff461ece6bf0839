/*
 * Filters left, right and the two action inputs before passing them to the current controlled
 * object, and reacts to script objects that change how input is handled. Subclasses read devices
 * in input() and call the protected setters. Each setter gives an active scripted control
 * priority; otherwise it forces the input off while that input is disabled. update() advances the
 * scripted control of the own target and every scripted control bound to another entity, driving
 * those entities directly. actOn() switches the enable flags and starts scripted controls.
 */
package control;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Entity;
import entities.EntityManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.ControlSO;
import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;

import servicelocator.SL;

import utils.ActionResolver;
import utils.Pair;

public abstract class Control implements IScriptable {
	/**
	 * The controlled object, the scripted control that overrides its input, and scripted controls
	 * paired with the other entities they drive.
	 */
	private IControllable	c				= null;
	private ScriptedControl	sc				= null;
	private List<Pair<ScriptedControl, IControllable>>	scExt	= new LinkedList<Pair<ScriptedControl, IControllable>>();

	private boolean			actionAEnabled	= true;
	private boolean			actionBEnabled	= true;
	private boolean			leftEnabled		= true;
	private boolean			rightEnabled	= true;
	private boolean			minimapEnabled	= true;

	/**
	 * Set on every control handover so that an action B button still held from before does not
	 * fire on the new target until it has been released once.
	 */
	private boolean			pressLockActionB	= false;

	private IMinimapCallback    mcb;
    private IPauseMenuCallback  pcb;

    public void setMapCallback(IMinimapCallback mcb, IPauseMenuCallback pcb) {
        this.mcb = mcb;
        this.pcb = pcb;
    }

	/**
	 * Ends control of the previous object before starting the new one; passing null only ends the
	 * current control.
	 */
	public void setControl(IControllable c) {
		if( this.c != null ) {
		    this.c.onControlEnd();
		}
		this.c = c;
		if( c != null ) {
		    c.onControlStart();
		}
		
		pressLockActionB = true;
	}

	protected void setLeft(boolean on) {
		boolean finalOn = on;
		
		// A scripted control replaces live input even when left is disabled.
		if( sc != null ) finalOn = sc.isLeft();
		else if( !leftEnabled ) finalOn = false;
		
		if( c != null ) c.left(finalOn);
	}

	protected void setRight(boolean on) {
		boolean finalOn = on;
		
		if( sc != null ) finalOn = sc.isRight();
		else if( !rightEnabled ) finalOn = false;
		
		if( c != null ) c.right(finalOn);
	}

	protected void setActionA(boolean on) {
		boolean finalOn = on;
		
		if( sc != null ) finalOn = sc.isActionA();
		else if( !actionAEnabled ) finalOn = false;
		
		if( c != null ) c.actionA(finalOn);
	}

	protected void setActionB(boolean on) {
	    // The lock is cleared on any release, even while scripted or disabled. Example: X is held
	    // during a handover, so false is sent until X is let go; the next press then goes through.
	    if( !on ) {
	        pressLockActionB = false;
	    }
	    
		boolean finalOn = on;
		
		if( sc != null ) finalOn = sc.isActionB();
		else if( !actionBEnabled ) finalOn = false;
		else if( pressLockActionB ) finalOn = false;
		
		if( c != null ) c.actionB(finalOn);
	}

	protected void openMinimap() {
		if(mcb != null && minimapEnabled) mcb.onOpen();
	}

	protected void openPauseMenu() {
	    if(pcb != null) pcb.onOpen();
    }

	public void update(float dTime) {
		if( sc != null ) {
			// update() returns true once the script has finished; dropping sc hands control back
			// to live input.
			boolean finished = sc.update(dTime);
			if( finished ) sc = null;
		}
		
		Iterator<Pair<ScriptedControl, IControllable>> it = scExt.iterator();
		while(it.hasNext()) {
			Pair<ScriptedControl, IControllable> p = it.next();
			
			// A finished control is removed through the iterator, which keeps the loop valid. Its
			// entity gets all four inputs set to false so it does not keep moving or acting.
			boolean done = p.first.update(dTime);
			if( done ) {
				it.remove();
				p.second.left(false);
				p.second.right(false);
				p.second.actionA(false);
				p.second.actionB(false);
				
				continue;
			}
			
			p.second.left(p.first.isLeft());
			p.second.right(p.first.isRight());
			p.second.actionA(p.first.isActionA());
			p.second.actionB(p.first.isActionB());
		}
	}

	public abstract void input(ActionResolver ar);

	public IControllable getControlled() {
		return c;
	}
	
	public void draw(SpriteBatch sb, Camera camera) {
		
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if( so instanceof DisableControlsSO ) {
			DisableControlsSO dso = (DisableControlsSO)so;
			// Each except flag keeps that input unchanged; every other input is disabled.
			if( !dso.exceptLeft ) leftEnabled = false;
			if( !dso.exceptRight ) rightEnabled = false;
			if( !dso.exceptActionA ) actionAEnabled = false;
			if( !dso.exceptActionB ) actionBEnabled = false;
			if( !dso.exceptMinimap ) minimapEnabled = false;
		}
		else if( so instanceof EnableControlsSO ) {
			EnableControlsSO dso = (EnableControlsSO)so;
			if( !dso.exceptLeft ) leftEnabled = true;
			if( !dso.exceptRight ) rightEnabled = true;
			if( !dso.exceptActionA ) actionAEnabled = true;
			if( !dso.exceptActionB ) actionBEnabled = true;
			if( !dso.exceptMinimap ) minimapEnabled = true;
			// Enabling controls also cancels any scripted control of the own target.
			if( sc != null ) sc = null;
		}
		else if( so instanceof ControlSO ) {
			ControlSO cso = (ControlSO)so;
			
			// An sid of 0 with a current target scripts that target. Otherwise the entity with
			// that id is fetched from the EntityManager; ids with no entity, or with one that is
			// not IControllable, are ignored.
			if( c != null && cso.sid == 0 ) {
				sc = new ScriptedControl(cso);
			}
			else {
				Entity<?> e = SL.<EntityManager>get(EntityManager.class).get(cso.sid);
				if( e != null ) {
					if( e instanceof IControllable ) {
						IControllable c = (IControllable)e;
						if( c != null ) {
							scExt.add(new Pair<ScriptedControl, IControllable>(new ScriptedControl(cso), c));
						}
					}
				}
			}
		}
		
		return null;
	}

	public boolean isActionAEnabled() {
		return actionAEnabled;
	}

	public boolean isActionBEnabled() {
		return actionBEnabled;
	}

	public boolean isLeftEnabled() {
		return leftEnabled;
	}

	public boolean isRightEnabled() {
		return rightEnabled;
	}

	public boolean isMinimapEnabled() {
		return minimapEnabled;
	}

	/**
	 * Set through setMapCallback and called by openMinimap() and openPauseMenu() only when not
	 * null.
	 */
	public interface IMinimapCallback {
		public void onOpen();
	}

    public interface IPauseMenuCallback {
        public void onOpen();
    }
}
