/*
 * Hangs the hero beneath a taut rope and lets it slide along. onEnter turns gravity off, stops the
 * body, moves it to 0.9 below the rope's y at the same x and empties the jump energy timer. Update
 * moves the body at a fixed 5 left or right with no vertical motion and ends the state past either
 * rope end or on a jump. onLeave restores gravity, keeps the horizontal speed, sets a downward
 * speed of 1 and resets the apex.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.TautRope;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.MySpriteBatch;
import utils.VisualArea;

public class HeroStateTautRope extends AdvancedWalkerState<Hero> {

	/*
	 * TAUT ROPE
	 */
	private final TautRope r;
	
	/*
	 * REPRESENTATION
	 */
	private final HeroRepresentation rep;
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
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			Vector2 pp = getPixelPositionTMP(getPosition(), e.getData().facingRight ? 1.0f : 0.0f, 7.6f, false);
			animator.draw(sb, pp, !e.getData().facingRight);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			// Any nonzero horizontal velocity selects the moving animation; update sets it to
			// exactly 5, -5 or 0, so this follows the input.
			if (Math.abs(e.getVelocity().x) > 0.0f) {
				animator.set("heroTautRopeMoving");
			}
			else {
				animator.set("heroTautRopeIdle");
			}
			animator.update(dTime);
		}
		
		private final Animator animator = new Animator();
	}
	
	/*
	 * HELPER VALUES
	 */
	private boolean canJumpOff = false;
	
	public HeroStateTautRope(Hero h, TautRope tautRope) {
		super(h);
		this.r = tautRope;
		rep = new HeroRepresentation();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setGravityScale(0.0f);
		getBody().setLinearVelocity(0.0f, 0.0f);
		getBody().setTransform(getPosition().x, r.getPosition().y - 0.9f, 0.0f);
		e.getJumpEnergyTimer().setToZero();
	}

	@Override
	public void onLeave() {
		super.onLeave();
		getBody().setGravityScale(1.0f);
		getBody().setLinearVelocity(getBody().getLinearVelocity().x, -1.0f);
		e.resetApex();
	}

	@Override
	public boolean update(float dTime) {
	
		// jumping off is only allowed after jump was released once
		if (!e.jump) {
			// Becomes true on the first update without jump held, so a jump held since before
			// entering does not drop the hero straight off.
			canJumpOff = true;
		}
		
		// moving
		if (e.right) {
			getBody().setLinearVelocity(5.0f, 0.0f);
			e.getData().facingRight = true;
		}
		else if (e.left) {
			getBody().setLinearVelocity(-5.0f, 0.0f);
			e.getData().facingRight = false;
		}
		else {
			getBody().setLinearVelocity(0.0f, 0.0f);
		}
		
		Vector2 position = getPosition();
		// leaving
		if (position.x > r.getRightEnd()) {
			// Passing either end of the rope releases the hero; returning true ends the state.
			return true;
		}
		if (position.x < r.getLeftEnd()) {
			return true;
		}
		if (e.jump && canJumpOff) {
			return true;
		}
		
		return false;
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 1.0f;
	}
}
