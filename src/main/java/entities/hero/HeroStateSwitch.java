/*
 * Plays the hero's lever-pulling animation while it operates another entity s and fires the
 * callback once. In instant mode the callback runs on the first update and the state ends at once.
 * Otherwise the body is stopped on entry and gravity is held at zero. The hero faces s, the
 * callback fires once the one-second timer passes its halfway point, and the state ends when the
 * timer finishes.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class HeroStateSwitch<S extends Entity<?>> extends AdvancedWalkerState<Hero> {

	/*
	 * SWITCHES
	 */
	public static interface OnSwitchCB<IS> {
		public void onSwitch(IS s);
	}
	
	/*
	 * REPRESENTATION
	 */
	private class HeroRepresentation extends Entity.Representation {

		public HeroRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return getPosition().y;
				}
				
				@Override
				public float getX() {
					return getPosition().x;
				}
			}, 0.98f, 1.8f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(getPosition(), 0.0f, 8.6f, false);
			animator.draw(sb, pp, !e.getData().facingRight);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			animator.set("heroPullLever");
			animator.update(dTime);
		}
		
		private final Animator animator = new Animator();
	}
	
	/*
	 * TIMERS
	 */
	private final Timer finishedTimer = new Timer(1.0f);
	
	/*
	 * HELPER
	 */
	private final S s;
	private final HeroRepresentation rep;
	/**
	 * Makes the callback fire only once, even though the halfway condition stays true for the rest
	 * of the timer.
	 */
	private boolean switched = false;
	private final OnSwitchCB<S> cb;
	private final boolean instantly;
	
	public HeroStateSwitch(boolean instantly, Hero h, S s, OnSwitchCB<S> cb) {
		super(h);
		this.instantly = instantly;
		this.cb = cb;
		this.s = s;
		rep = new HeroRepresentation();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setLinearVelocity(0.0f, 0.0f);	
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}
	
	@Override 
	public boolean update(float dTime) {
		// if set to instant
		if (instantly) {
			// Returning true right after the callback ends the state, so the callback fires once
			// and no animation time passes.
			cb.onSwitch(s);
			return true;
		}
		// disable gravity
		getBody().setGravityScale(0.0f);
		// face the correct way
		e.getData().facingRight = s.getPosition().x > getPosition().x;
		// update finished timer
		finishedTimer.update(dTime);
		// activate/deactivate
		if (finishedTimer.percentageFinished() > 0.5f && !switched) {
			cb.onSwitch(s);
			switched = true;
		}
		// remove state when animation finished
		if (finishedTimer.isFinished()) 
			return true;
		// False keeps the state running until the timer finishes.
		return false;
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 0.0f;
	}

}
