/*
 * Lets the hero ride a sky elevator upward. Entering swaps the hero's main fixture filter to a
 * different mask, turns gravity off and starts the elevator moving up. Each update copies the
 * elevator's vertical velocity onto the hero. At the top, the open timer runs while the elevator
 * is told to open, then the close timer runs while it is told to close. The representation reads
 * the same two timers to pick the grate animation and the draw order. Leaving restores the default
 * mask and gravity, resets the apex and puts the elevator into waiting.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.SkyElevatorMain;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class HeroStateSkyElevatorUp extends AdvancedWalkerState<Hero> {
	
	private final SkyElevatorMain sem;
	
	private final HeroRepresentation rep;
	
	private class HeroRepresentation extends Entity.Representation {
		
		public HeroRepresentation() {
			this.visualArea = new VisualArea(
					new VisualArea.IPositionCallback() {
						@Override
						public float getY() { return getPosition().y; }
						@Override
						public float getX() { return getPosition().x; }
					}, 0.98f, 1.8f
				);
		}
		
		private void drawHero(SpriteBatch sb) {
			Vector2 pp = getPixelPositionTMP(getPosition(), 0.0f, 8.6f, false, false);
			animator.draw(sb, pp, !e.getData().facingRight);
		}
		
		private void drawGate(SpriteBatch sb) {
			// The grate is placed at the elevator's x and its basket's y, so it moves with the
			// basket rather than with the hero.
			Vector2 pp = getPixelPositionTMP(sem.getPosition().x, sem.getBasketPositionY(), -1.0f, 11.0f, true, false);
			grate.draw(sb, pp);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			// once the gate is open the hero is drawn in front of it
			if (openTimer.isFinished()) {
				drawGate(sb);
				drawHero(sb);
			} else {
				drawHero(sb);
				drawGate(sb);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (Math.abs(e.getVelocity().x) > 0.01f) {
				animator.set("heroWalk");
			} else {
				animator.set("heroIdle");
			}
			
			// The grate animation follows timer progress: closed before opening starts, opening
			// while openTimer runs, closing while closeTimer runs, and closed again once both have
			// finished.
			if (openTimer.hasStarted()) {
				if (openTimer.isFinished()) {
					if (closeTimer.isFinished()) {
						grate.set("skyElevatorGrateClosed");
					} else {
						grate.set("skyElevatorGrateClosing");
					}
				} else {
					grate.set("skyElevatorGrateOpening");
				}
			} else {
				grate.set("skyElevatorGrateClosed");
			}
			
			animator.update(dTime);
			grate.update(dTime);
		}
		
		private final Animator animator = new Animator();
		private final Animator grate = new Animator();
		
	}
	
	/**
	 * Both timers advance only inside update while the elevator is at the top, so their state
	 * marks the phase of the stop.
	 */
	private final Timer openTimer = new Timer(0.8f);
	private final Timer closeTimer = new Timer(0.8f);
	
	public HeroStateSkyElevatorUp(Hero e, SkyElevatorMain sem) {
		super(e);
		this.sem = sem;
		
		rep = new HeroRepresentation();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		// While riding, the mask comes from getMask() with no argument instead of
		// Hero.DEFAULT_FC_MASK; onLeave puts the default back.
		f.maskBits = Box2DUtils.getMask();
		e.main.setFilterData(f); // changing active filter
		
		// With gravity off, the body moves only by the velocity written in update and cannot sag
		// below the basket.
		getBody().setGravityScale(0.0f);
		
		sem.moveUp();
	}
	
	@Override
	public void onLeave() {
		super.onLeave();
		
		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f); // resetting to default filter
		
		getBody().setGravityScale(1.0f);
		
		e.resetApex();
		sem.wait_();
	}
	
	@Override
	public boolean update(float dTime) {
		float velY = sem.getVelocityY();
		
		// The x velocity is forced to zero on every step, so the hero stays in place horizontally
		// while riding.
		getBody().setLinearVelocity(0.0f, velY);
		
		// The phases are strictly ordered: closeTimer is not touched until openTimer has finished,
		// and the state ends only after both have run out.
		if (sem.isAtTop()) {
			if (openTimer.isFinished()) {
				if (closeTimer.isFinished()) {
					return true;
				} else {
					// closing
					sem.close();
					closeTimer.update(dTime);
				}
			} else {
				// opening
				sem.open();
				openTimer.update(dTime);
			}
		}
		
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
