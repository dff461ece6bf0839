/*
 * Walks the hero to an NPC's talk position and then starts its dialog. A machine with two states,
 * walking then talking, runs each update. walking steers along x until the hero is within 0.1 of
 * the target. Entering talking turns the hero to the NPC's preferred facing and calls
 * initiateDialog. update returns true as soon as talking is active, and it tries to enter a rail
 * while the cart is detached. The representation plays the walk animation only while walking.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.npcs.NPC;

import utils.Animator;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.VisualArea;

public class HeroStateStartTalkingNPC extends AdvancedWalkerState<Hero> {
	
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
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			Vector2 pp = getPixelPositionTMP(getPosition(), 0.0f, 8.6f, false);
			animator.draw(sb, pp, !e.getData().facingRight);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			if (sm.isActive("walking")) {
				animator.set("heroWalk");
			} else {
				animator.set("heroIdle");
			}
			animator.update(dTime);
		}
		
		private final Animator animator = new Animator();
	};
	
	private final StateMachine sm = new StateMachine();
	
	public HeroStateStartTalkingNPC(Hero h, final NPC<?> source) {
		super(h);
		
		rep = new HeroRepresentation();
		
		// walk to the NPC's talk position, then start the dialog
		sm.addState("walking", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				// diff/dTime is the speed that would reach the target in one step, capped at 4.
				// For example, with dTime 0.1 a diff of 0.2 gives 2, a diff of 1.0 is capped to 4,
				// and a diff of 0.05 falls inside the dead zone and stops. The y velocity is
				// zeroed as well.
				float diff = source.getTalkPositionX() - getPosition().x;
				
				if (diff > 0.1f) {
					getBody().setLinearVelocity(Math.min(diff/dTime, +4.0f), 0.0f);
					e.getData().facingRight = true;
				} else if (diff < -0.1f) {
					getBody().setLinearVelocity(Math.max(diff/dTime, -4.0f), 0.0f);
					e.getData().facingRight = false;
				} else {
					getBody().setLinearVelocity(0.0f, 0.0f);
					return "talking";
				}
				
				return null;
			}
		});
		// talking has no update of its own, so the machine stays there from then on.
		sm.addState("talking", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				e.getData().facingRight = source.getTalkFacingRight();
				source.initiateDialog();
			}
		});
		sm.setState("walking");
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
	}
	
	@Override
	public void onLeave() {
		super.onLeave();
	}
	
	@Override
	public boolean update(float dTime) {
		
		sm.update(dTime);
		
		// A rail entry is tried on every update while detached, not just once.
		if (!getRailCart().isAttached()) {
			getRailCart().tryToEnterRail();
		}
		
		return sm.isActive("talking");
	}
	
	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}
	
	@Override
	public ICenterOfAttention.CameraStyle getCameraStyle() {
		return ICenterOfAttention.CameraStyle.Simple;
	}
	
	@Override
	public float getPriority() {
		return 0.0f;
	}
	
	@Override
	public float getZoomMultiplicator() {
		return 1.0f;
	}
	
	@Override
	public float getZoomOffset() {
		return 0.0f;
	}
	
}
