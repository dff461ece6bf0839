/*
 * Lets the hero aim and fire a slingshot with the mouse. The first draw records the mouse's world
 * position as the start point, and later draws refresh the current position. update turns the
 * offset from the current point back to the start point into a pull distance and an angle, so the
 * shot points away from the drag. An inner state machine starts in stretching and ends in
 * released, after a pea has been assembled on entering release, or in cancelled. update returns
 * true in either end state. The cursor is caught on enter and freed on leave.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.factories.EntityAssembler;

import music.MusicManager;

import servicelocator.SL;

import utils.Animator;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class HeroStateSlingshot extends AdvancedWalkerState<Hero> {
	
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
			
			// The start point is taken lazily here because only draw receives a Camera for world
			// coordinates; until the first draw, update skips the pull calculation.
			if (startMouseLocation == null) {
				startMouseLocation = new Vector2(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None));
				currentMouseLocation.set(startMouseLocation);
			} else {
				currentMouseLocation.set(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None));
			}
				
			Vector2 pp = getPixelPositionTMP(getPosition(), 0.0f, 8.6f, false);
			animator.draw(sb, pp, !e.getData().facingRight);
			
			// Below the minimum pull, no trajectory preview is drawn.
			if (pullDistance < MIN_PULL_DISTANCE) return;

			// preview of the pea's trajectory
			float tx = e.getPosition().x;
			float ty = e.getPosition().y;
			// The preview starts at speed 25 along direction, and each of the 20 dots follows 8
			// substeps of 0.01 that subtract 0.23 from vy. For direction 0, the first dot lies 2.0
			// right and about 0.083 below the hero (0.01·0.23·36).
			float tvx = (float)Math.cos(direction) * 25.0f;
			float tvy = (float)Math.sin(direction) * 25.0f;
			
			for (int i=0; i<20; i++) {
				for (int t=0; t<8; t++) {
					tvy -= 0.23f;
					tx += tvx * 0.01f;
					ty += tvy * 0.01f;
				}
				pp = getPixelPositionTMP(tx, ty, 0.0f, 0.0f, false);
				DrawUtils.drawDot(sb, pp);
			}
		}
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			// Thickness shrinks as the pull grows, clamped to the range 2 to 6. Pull 1.5 gives
			// 5.33, pull 4 or more gives 2, and pull 0 gives 1/0 = infinity, which clamps to 6.
			// Alpha rises linearly to 0.7: pull 2 gives 0.35.
			float thickness = Math.max(2.0f, Math.min(6.0f, 1.0f/pullDistance * MIN_PULL_DISTANCE * 2.0f));
			float MAX_ALPHA = 0.7f;
			float alpha = Math.min(MAX_ALPHA, pullDistance/MIN_PULL_DISTANCE * MAX_ALPHA);
			
			Vector2 pp = getPixelPositionTMP(e.getPosition().x, e.getPosition().y, 0.0f, 0.0f, false);
			// The negative length stretches the strip backwards from the hero toward the mouse.
			// The perpendicular offset of half the thickness centres it on the aim line.
			float length = pullDistance * 8.0f;
			
			sb.setColor(1,1,1, alpha);
			DrawUtils.drawStretched(sb, pull,
					pp.x - (float)Math.cos(direction + Math.PI/2.0) * thickness/2.0f,
					pp.y - (float)Math.sin(direction + Math.PI/2.0) * thickness/2.0f,
					-length, thickness, direction);
			// The colour is reset so later draws in the batch are not tinted.
			sb.setColor(Color.WHITE);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			// In stretched, released and cancelled, the animator keeps whichever animation was
			// last set.
			if (sm.isActive("stretching")) {
				animator.set("heroStretchSlingshot");
			} else if (sm.isActive("release")) {
				animator.set("heroShootSlingshot");
			}
			animator.update(dTime);
		}
		
		private final Animator animator = new Animator();
		private final TextureRegion pull = TextureLoader.loadPacked("entities", "slingshotPull"); // only this part gets stretched in between hero and mouse
	};
	
	private final StateMachine sm = new StateMachine();
	
	public Vector2 startMouseLocation = null;
	public final Vector2 currentMouseLocation = new Vector2();
	private float direction;
	private float pullDistance = 0.0f;
	/**
	 * The same threshold gates the preview, the facing update and the choice between release and
	 * cancelled.
	 */
	private float MIN_PULL_DISTANCE = 4.0f;
	
	public HeroStateSlingshot(Hero h) {
		super(h);
		
		// The default direction matches the facing, so before any drag it points where the hero
		// looks.
		direction = e.isFacingRight() ? 0.0f : (float)Math.PI;
		
		sm.addState("stretching", new StateMachine.TimedState(0.25f, "stretched") {
			@Override
			public void onEnter() {
				MusicManager.playOmnipresentSound("slingshotDraw", 1.0f, false);
			}
			@Override
			public String onUpdate(float dTime) {
				// Letting go during stretching always cancels, whatever the pull.
				if (!Gdx.input.isButtonPressed(Buttons.LEFT))
					return "cancelled";
				
				return null;
			}
		});
		sm.addState("stretched", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				if (!Gdx.input.isButtonPressed(Buttons.LEFT)) {
					// Letting go fires only if the pull reached the minimum; otherwise the shot is
					// cancelled.
					if (pullDistance >= MIN_PULL_DISTANCE)
						return "release";
					else
						return "cancelled";
				}
				
				return null;
			}
		});
		sm.addState("release", new StateMachine.TimedState(0.35f, "released") {
			@Override
			public void onEnter() {
				// The pea gets its own copy of the hero position, so it does not share the hero's
				// vector.
				SL.get(EntityAssembler.class).assemble(
						new Pea.PeaData(new Vector2(e.getPosition()), direction)
					);
				MusicManager.playOmnipresentSound("slingshotRelease", 1.0f, false);
			}
		});
		sm.addState("released", new StateMachine.BaseState());
		sm.addState("cancelled", new StateMachine.BaseState());
		sm.setState("stretching");
		
		rep = new HeroRepresentation();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Horizontal motion stops while aiming, but the vertical velocity is kept so a fall
		// continues.
		getBody().setLinearVelocity(0.0f, getBody().getLinearVelocity().y);
		Gdx.input.setCursorCatched(true);
	}
	
	@Override public void onLeave() { super.onLeave(); Gdx.input.setCursorCatched(false); }
	
	@Override
	public boolean update(float dTime) {
		if (startMouseLocation != null) {
			// The vector runs from the current point to the start point. Dragging 3 left and 4
			// down gives mdx=3, mdy=4, pull 5 and a direction of about 0.93 rad (up-right), and
			// the hero faces right because 0.93 < π/2.
			float mdx = startMouseLocation.x - currentMouseLocation.x;
			float mdy = startMouseLocation.y - currentMouseLocation.y;
			pullDistance = (float)Math.sqrt( mdx*mdx + mdy*mdy );
			direction = (float)Math.atan2(mdy, mdx);
		}
		if (pullDistance >= MIN_PULL_DISTANCE)
			e.getData().facingRight = (Math.abs(direction) < Math.PI/2.0f);
		
		sm.update(dTime);
		
		// On a rail, the cart computes velocities with zero input and drives the body. Otherwise,
		// the relative velocity just mirrors the body's velocity.
		if (getRailCart().isAttached()) {
			getRailCart().calculateVelocities(0.0f, dTime);
			
			getRelativeVelocity().set(getRailCart().getRelativeVelocity());
			getBody().setLinearVelocity(getRailCart().getAbsoluteVelocity());
		} else {
			getRelativeVelocity().set(getBody().getLinearVelocity());
		}
		if (sm.isActive("released") || sm.isActive("cancelled"))
			return true;
		else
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
