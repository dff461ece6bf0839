/*
 * A hero state that holds the hero still on the rail and plays a short celebration. An internal
 * state machine waits 0.8 seconds, cheers for 1.7 seconds, then reaches finished, and update
 * returns true from then on. The representation picks its animation from the same machine, so the
 * cheer lines up with that timing.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.VisualArea;

public class HeroStateCollect extends AdvancedWalkerState<Hero> {
	private class HeroRepresentation extends Entity.Representation {
		public HeroRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return HeroStateCollect.this.getPosition().y;
				}

				@Override
				public float getX() {
					return HeroStateCollect.this.getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			Vector2 pp = this.getPixelPositionTMP(HeroStateCollect.this.getPosition(), 0f, 8.6f, false);
			// The sprite is mirrored when the hero faces left.
			this.animator.draw(sb, pp, !((Hero.HeroData)HeroStateCollect.this.e.getData()).facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			// The animation is chosen again every frame; both waiting and finished show the idle
			// animation.
			if(HeroStateCollect.this.sm.isActive("cheering")) {
				this.animator.set("heroCheer");
			} else {
				this.animator.set("heroIdle");
			}

			animator.update(dTime);
		}

		private final Animator animator = new Animator();
	}

	private final HeroRepresentation rep;
	private final StateMachine sm;

	public HeroStateCollect(Hero h) {
		super(h);

		rep = new HeroRepresentation();
		sm = new StateMachine();

		sm.addState("waiting", new StateMachine.TimedState(0.8f, "cheering"));
		sm.addState("cheering", new StateMachine.TimedState(1.7f, "finished"));
		sm.addState("finished", new StateMachine.BaseState());
		// The machine is set to waiting only here, not in onEnter, so each instance plays the
		// sequence once.
		sm.setState("waiting");
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Zero velocity and zero gravity scale keep the hero hovering in place during the
		// celebration.
		this.getBody().setLinearVelocity(0f, 0f);
		this.getBody().setGravityScale(0f);
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public boolean update(float dTime) {
		sm.update(dTime);

		/**
		 * if the hero is not attached to his rail, we will snap him onto it.
		 */
		if(!this.getRailCart().isAttached()) {
			// The hero is snapped back onto the rail on any update where it is detached.
			this.getRailCart().tryToEnterRail();
		}

		// True once the 2.5-second sequence has finished, which tells the caller this state is
		// done.
		return this.sm.isActive("finished");
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		return 0;
	}

	@Override
	public float getZoomOffset() {
		return 0;
	}

	@Override
	public float getZoomMultiplicator() {
		return 1f;
	}

	@Override
	public ICenterOfAttention.CameraStyle getCameraStyle() {
		return ICenterOfAttention.CameraStyle.Simple;
	}
}
