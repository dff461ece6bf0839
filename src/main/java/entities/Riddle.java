/*
 * Runs a memory puzzle made of five light pillars: a centre pillar and four coloured outer
 * pillars. Each pillar is a kinematic Box2D body with a glow effect, a light and a hero sensor. A
 * string-keyed state machine drives the play: startPlayback leads to a fresh random sequence, the
 * centre pillar rises and the outer pillars flash in that order, then the outer pillars sink and
 * the hero must touch them in the same order. Touches reach activatePillar through
 * RiddleActionToken, and Pillar.activate checks each one against sequence at solveIndex. A mistake
 * restores the starting layout and returns to waiting, while a full match destroys the pillars in
 * three waves and assembles the reward diamond.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class Riddle extends Entity<Riddle.RiddleData> {

	
	public static class RiddleData extends EntityData {
		
		/**
		 * Number of steps the hero must repeat; it sizes sequence and sets how many playback
		 * states the constructor builds.
		 */
		@Attribute
		private final int sequenceLength;
		
		/**
		 * Data for the diamond that is assembled on entering postSolved.
		 */
		@Element
		private final Diamond.DiamondData reward;
		
		public RiddleData(@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid,
				@Attribute(name = "sequenceLength") int sequenceLength,
				@Element(name = "reward") Diamond.DiamondData reward) {
			super(position, sid);
			this.sequenceLength = sequenceLength;
			this.reward = reward;
		}
	}
	
	
	/**
	 * A pillar moves between a low and a high point. Index 0 is the centre pillar and 1 to 4 are
	 * the outer pillars; the index also picks its colour, its sensor token and its sound name.
	 */
	private class Pillar {
		
		private final static float SPEED = 8.0f;
		
		private final Vector2 lowP = new Vector2();
		private final Vector2 highP = new Vector2();
		private final Body body;
		private final Vector2 p = new Vector2();
		private final ParticleEffect pe;
		private final SimpleActionTokenContactHandler atch;
		private final int index;
		/**
		 * Runs for 0.8 seconds after each activation; while it runs, the representation fades the
		 * pillar and draws a growing ring.
		 */
		private final Timer lastActivateTimer = new Timer(0.8f);
		
		private boolean isDestroyed = false;
		private boolean isMoving = false;
		
		/**
		 * startHigh picks which of the two points the body and glow start at.
		 */
		public Pillar(Vector2 lowP, Vector2 highP, boolean startHigh, int index) {
			this.index = index;
			
			this.lowP.set(lowP);
			this.highP.set(highP);
			
			Vector2 p = new Vector2();
			if(startHigh)
				p.set(highP);
			else
				p.set(lowP);
			
			// The glow is removed by the particle manager once destroy sets isDestroyed.
			pe = SL.get(ParticleManager.class).add("riddleGlow1", p.x, p.y, new ParticleManager.RemoveChecker() {
				@Override
				public boolean shouldRemove() {
					return isDestroyed;
				}
			}, colors[index]);
			
			//create body
			body = Box2DUtils.createBody(p, BodyDef.BodyType.KinematicBody);
			
			//add contacts
			this.p.set(body.getPosition());
			
			// Only the centre pillar gets a RiddleCenterActionToken. Outer pillars get a
			// RiddleActionToken whose index is shifted down by one, so tokens number the outer
			// pillars 0 to 3, the same numbering that activatePillar and sequence use.
			if(index == 0) {
				Fixture centerSensor = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0.0f, 0.0f, FC.Neutral, new FC[]{FC.Hero}, true, this);
				atch = SL.get(Simulator.class).getContactListener().addHandler(
					new SimpleActionTokenContactHandler(
							centerSensor, IActor.class, 
							new RiddleCenterActionToken(Riddle.this)));
			}
			else {
				Fixture sensor = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0.0f, 0.0f, FC.Neutral, new FC[]{FC.Hero}, true, this);
				atch = SL.get(Simulator.class).getContactListener().addHandler(
						new SimpleActionTokenContactHandler(
								sensor, IActor.class, 
								new RiddleActionToken(Riddle.this, index-1)));
		}
			
			//start without an activation flash
			lastActivateTimer.setToZero();
			
			// Light ids are the riddle sid plus the pillar index, so the five lights get ids sid
			// to sid+4.
			SL.get(Darkness.class).addLight(body.getPosition().x, body.getPosition().y, Darkness.LightSize.Medium, null, d.sid+index);
		}
		
		/**
		 * Guarded by isDestroyed, so a later call does nothing, for example Riddle.destroy after a
		 * solved wave has already removed this pillar.
		 */
		public void destroy(boolean silently) {
			if(!isDestroyed) {
				isDestroyed = true;
				
				SL.get(Simulator.class).destroyBody(body, false);
				
				if(!silently) {
					SL.get(ParticleManager.class).add("riddleActivate1", p.x, p.y, colors[index]);
					MusicManager.playOmnipresentSound("riddleDestroy1", 0.1f);
				}
			}
		}
		
		public void update(float dTime) {
			if(!isDestroyed) {
				// The body position is copied into p each frame; drawing, effects and rail
				// candidates read p rather than the body.
				p.set(body.getPosition());
				// The particle position is the physics position multiplied by 8.0.
				pe.setPosition(p.x*8.0f, p.y*8.0f);
				atch.update(dTime);
			}
			
			lastActivateTimer.update(dTime);
		}
		
		/**
		 * Sets a velocity towards highP at SPEED. Timed states call it every frame and stop the
		 * body in onLeave.
		 */
		public void moveToHigh(float dTime) {
			Box2DUtils.moveByVelocity(body, highP, SPEED);
			
			isMoving = true;
		}
		
		public void moveToLow(float dTime) {
			Box2DUtils.moveByVelocity(body, lowP, SPEED);
			
			isMoving = true;
		}
		
		/**
		 * Zeroing the velocity is needed because a kinematic body keeps moving at its set velocity
		 * until it is changed.
		 */
		public void stop() {
			body.setLinearVelocity(0.0f, 0.0f);
			
			isMoving = false;
		}
		
		/**
		 * With solving true, the touch counts as an answer: a match flashes the pillar and
		 * advances solveIndex, and reaching the sequence length enters preSolved, while a mismatch
		 * enters preIncorrect. With solving false, the pillar only flashes and plays its sound, as
		 * during playback.
		 */
		public void activate(boolean solving) {
			if(solving) {
				// For example, with sequence {2, 0}, touching pillar 3 first matches (3-1 == 2)
				// and sets solveIndex to 1. Touching pillar 1 next matches 0, and with solveIndex
				// now 2 the riddle enters preSolved.
				if(sequence[solveIndex] == index-1) {
					SL.get(ParticleManager.class).add("riddleActivate1", p.x, p.y, colors[index]);
					MusicManager.playOmnipresentSound("pillar"+index, 1.0f, false);
					
					lastActivateTimer.reset();
					
					solveIndex++;
					if(solveIndex >= sequence.length)
						sm.setState("preSolved");
				}
				else {
					//play failure sound
					MusicManager.playOmnipresentSound("riddleIncorrect1", 1.0f, false);
					sm.setState("preIncorrect");
				}
			}
			else {
				//only play
				lastActivateTimer.reset();
				
				SL.get(ParticleManager.class).add("riddleActivate1", p.x, p.y, colors[index]);
				MusicManager.playOmnipresentSound("pillar"+index, 1.0f, false);
			}
		}
	}
	
	/**
	 * Token for the centre sensor, which can be acted on only while the state machine is in
	 * waiting.
	 */
	public class RiddleCenterActionToken implements IActor.IActionToken {
		public final Riddle source;
		
		public RiddleCenterActionToken(Riddle source) {
			this.source = source;
		}
		
		@Override
		public boolean canBeActedOn(IActor actor) {
			return sm.isActive("waiting");
		}
	}
	
	public class RiddleActionToken implements IActor.IActionToken {

		public final Riddle source;
		public final int index;
		
		public RiddleActionToken(Riddle source, int index) {
			this.source = source;
			this.index = index;
		}
		
		@Override
		public boolean canBeActedOn(IActor actor) {
			return sm.isActive("solving");
		}
		
		/**
		 * Forwards the outer-pillar number 0 to 3; canBeActedOn limits this to the solving state.
		 */
		public void activate() {
			Riddle.this.activatePillar(index);
		}
	}
	
	
	/**
	 * Index 0 is the centre pillar and 1 to 4 are the outer pillars; the loops below and the
	 * representation index exactly five entries.
	 */
	private final Pillar[] pillars = new Pillar[5];
	/**
	 * Filled on entering prePlayback; each entry names an outer pillar by its index minus one.
	 */
	private final int[] sequence;
	private final StateMachine sm = new StateMachine();
	/**
	 * Position in sequence of the next expected touch; it is reset to 0 on entering solving.
	 */
	protected int solveIndex;
	
	/**
	 * Indexed by pillar index and shared by glows, flashes and rings.
	 */
	private final Color[] colors = new Color[] {
			Color.WHITE,
			new Color(0.078431375f, 0.49803922f, 0.3254902f, 1.0f), 
			new Color(0.08235294f, 0.49803922f, 0.50980395f, 1.0f), 
			new Color(0.47843137f, 0.28235295f, 0.52941176f, 1.0f), 
			new Color(0.03137255f, 0.37254902f, 0.5019608f, 1.0f)};
	
	
	public Riddle(RiddleData d) {
		super(d, null);
		
		sequence = new int[d.sequenceLength];
		
		setRepresentation(new RiddleRepresentation());
		
		// Low points sit 1.5 above the riddle position, while high points sit 8.0 above for the
		// outer pair and 9.0 for the cyan and pink pillars.
		final float dyLow = 1.5f;
		final float dyHigh = 8.0f;
		
		//create pillars
		//white
		pillars[0] = new Pillar(MathUtils.offsetVector2(d.position, 0.0f, dyLow), 
				MathUtils.offsetVector2(d.position, 0.0f, dyHigh), false, 0);
		
		//green
		pillars[1] = new Pillar(MathUtils.offsetVector2(d.position, -3.75f, dyLow), 
				MathUtils.offsetVector2(d.position, -9.0f, dyHigh+0.0f), true, 1);
		
		//cyan
		pillars[2] = new Pillar(MathUtils.offsetVector2(d.position, -1.25f, dyLow), 
				MathUtils.offsetVector2(d.position, -4.5f, dyHigh+1.0f), true, 2);
		
		//pink
		pillars[3] = new Pillar(MathUtils.offsetVector2(d.position, 1.25f, dyLow), 
				MathUtils.offsetVector2(d.position, 4.5f, dyHigh+1.0f), true, 3);
		
		//blue
		pillars[4] = new Pillar(MathUtils.offsetVector2(d.position, 3.75f, dyLow), 
				MathUtils.offsetVector2(d.position, 9.0f, dyHigh+0.0f), true, 4);
		
		
		//state machine
		sm.addState("waiting", new StateMachine.BaseState());
		// The sequence is refilled on every entry, so each playback shows a new order; after 1
		// second the machine moves to playback.
		sm.addState("prePlayback", new StateMachine.TimedState(1.0f, "playback") {
			@Override
			public void onEnter() {
				//create random indices
				for(int i = 0; i < sequence.length; i++)
					sequence[i] = MathUtils.randomInteger(3);
			}
		});
		
		//playback
		sm.addState("playback", new StateMachine.TimedState(1.0f, "playback1") {
			// For the 1 second of playback the centre pillar is driven up every frame, and it is
			// stopped on leaving.
			@Override
			public String onUpdate(float dTime) {
				pillars[0].moveToHigh(dTime);
				return null;
			}

			@Override
			public void onLeave() {
				pillars[0].stop();
			}
		});
		
		// Builds one 1-second state per step, named playback1 to playbackN, each flashing its
		// outer pillar on entry, with the last one leading to preSolving. For sequenceLength 3
		// this gives playback1, playback2, playback3, then preSolving.
		for(int i = 0; i < sequence.length; i++) {
			// A copy of i for the anonymous state, because Java lambdas and inner classes capture
			// only effectively final locals.
			final int j = i;
			
			sm.addState("playback" + (i+1), new StateMachine.TimedState(1.0f, 
					i+1 == sequence.length ? "preSolving" : "playback" + (i+2)) {
				@Override
				public void onEnter() {
					pillars[sequence[j]+1].activate(false);
				}
			});
		}
		
		// Lowers the four outer pillars for 1.3 seconds before the hero may answer.
		sm.addState("preSolving", new StateMachine.TimedState(1.3f, "solving") {
			@Override
			public String onUpdate(float dTime) {
				for(int i = 1; i < 5; i++)
					pillars[i].moveToLow(dTime);
				
				return null;
			}

			@Override
			public void onLeave() {
				for(int i = 1; i < 5; i++)
					pillars[i].stop();
			}
		});
		sm.addState("solving", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				//set solve index
				solveIndex = 0;
			}
		});
		// Pauses 1 second after a wrong touch before the pillars move back.
		sm.addState("preIncorrect", new StateMachine.TimedState(1.0f, "incorrect"));
		// Restores the starting layout, with the centre pillar down and the outer pillars up, and
		// after 1 second the riddle waits again.
		sm.addState("incorrect", new StateMachine.TimedState(1.0f, "waiting") {
			@Override
			public String onUpdate(float dTime) {
				pillars[0].moveToLow(dTime);
				for(int i = 1; i < 5; i++)
					pillars[i].moveToHigh(dTime);
				
				return null;
			}

			@Override
			public void onLeave() {
				for(int i = 0; i < 5; i++)
					pillars[i].stop();
			}
		});
		// A 3-second pause with camera shake and sound before the pillars break apart.
		sm.addState("preSolved", new StateMachine.TimedState(3.0f, "solved1") {
			@Override
			public void onEnter() {
				Camera.shakeCamera(
						6.0f, 3.0f, 0.5f, 0.7f);
				
				MusicManager.playOmnipresentSound("riddleSolved", 1.0f);
			}
		});
		// Pillars are destroyed from the outside in, 0.6 seconds apart: the outer pair, then the
		// inner pair, then the centre.
		sm.addState("solved1", new StateMachine.TimedState(0.6f, "solved2") {
			@Override
			public void onEnter() {
				pillars[1].destroy(false);
				pillars[4].destroy(false);
			}
		});
		sm.addState("solved2", new StateMachine.TimedState(0.6f, "solved3") {
			@Override
			public void onEnter() {
				pillars[2].destroy(false);
				pillars[3].destroy(false);
			}
		});
		sm.addState("solved3", new StateMachine.TimedState(0.6f, "postSolved") {
			@Override
			public void onEnter() {
				pillars[0].destroy(false);
			}
		});
		// Final state with no timer to leave it; the reward is assembled once, on entry.
		sm.addState("postSolved", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				SL.get(EntityAssembler.class).assemble(d.reward);
			}
		});
		
		sm.setState("waiting");
	}
	
	/**
	 * Builds one rail candidate per pillar: a 2-unit segment 0.5 below the pillar position, passed
	 * the pillar body and removed once that pillar is destroyed. For a pillar at (10, 5) the
	 * points are (9, 4.5) and (11, 4.5).
	 */
	public List<RailManager.RailCandidate> createRCs() {
		List<RailManager.RailCandidate> rcs = new ArrayList<RailManager.RailCandidate>();
		
		for(int i = 0; i < 5; i++) {
	
			Pillar p = pillars[i];
			List<Vector2> l = new LinkedList<Vector2>();
			l.add(new Vector2(p.p.x-1.0f, p.p.y-0.5f));
			l.add(new Vector2(p.p.x+1.0f, p.p.y-0.5f));
			final int index = i;
			rcs.add(SL.get(RailManager.class).new RailCandidate(l, p.body, p.p, true, 
					true, Rail.Surface.Grass, new RailManager.IRemoveCallback() {
						@Override
						public boolean shouldBeRemoved() {
							return pillars[index].isDestroyed;
						}
					}, null));
		}
		
		return rcs;
	}

	/**
	 * index is an outer-pillar number from 0 to 3, so it is shifted up by one into pillars.
	 */
	public void activatePillar(int index) {
		assert(sm.isActive("solving"));
		
		pillars[index+1].activate(true);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Pillars update before the state machine, so states read positions copied this frame.
		for(int i = 0; i < 5; i++)
			pillars[i].update(dTime);
		
		sm.update(dTime);
	}

	/**
	 * Flashes the centre pillar and enters prePlayback, which fills the sequence.
	 */
	public void startPlayback() {
		sm.setState("prePlayback");
		pillars[0].activate(false);
	}
	
	private class RiddleRepresentation extends Representation {
		
		public RiddleRepresentation() {
			visualArea = new VisualArea(
					new VisualArea.IPositionCallback() {
						@Override
						public float getY() {
							return d.position.y;
						}
						@Override
						public float getX() {
							return d.position.x;
						}
					}, 20, 20);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			drawPillar(sb, pillarWhite, pillars[0], colors[0]);
			drawPillar(sb, pillarGreen, pillars[1], colors[1]);
			drawPillar(sb, pillarCyan, pillars[2], colors[2]);
			drawPillar(sb, pillarPink, pillars[3], colors[3]);
			drawPillar(sb, pillarBlue, pillars[4], colors[4]);
		}
		
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			drawPillarFront(sb, pillars[0]);
			drawPillarFront(sb, pillars[1]);
			drawPillarFront(sb, pillars[2]);
			drawPillarFront(sb, pillars[3]);
			drawPillarFront(sb, pillars[4]);
		}
		
		/**
		 * While the activation timer runs, the batch is restarted with a value from outQuad over
		 * the elapsed fraction, then ended and begun normally once the pillar is drawn.
		 */
		private void drawPillar(MySpriteBatch sb, TextureRegion tr, Pillar p, Color c) {
			if(!p.isDestroyed) {
				//render with fade if not finished
				
				if(!p.lastActivateTimer.isFinished()) {
					sb.end();
					sb.beginWith(EasingUtils.outQuad(1.0f, 0.0f, p.lastActivateTimer.percentageFinished()), 1.0f);
				}
				
				//draw
				Vector2 pp = getPixelPositionTMP(p.p, -15.0f, -15.0f, !p.isMoving);
				DrawUtils.draw(sb, tr, pp.x, pp.y);
				
				if(!p.lastActivateTimer.isFinished()) {
					sb.endWith();
					sb.begin();
				}

				//draw flash if active
				if(!p.lastActivateTimer.isFinished()) {
					pp = getPixelPositionTMP(p.p, 0.0f, 0.0f, !p.isMoving);
					
					// The ring grows and fades together. At per 0.5 it is 250 wide with alpha 0.5,
					// and it is offset by half its size so it stays centred.
					float per = p.lastActivateTimer.percentageFinished(); 
					float size = 500.0f * per;
					sb.setColor(c.r, c.g, c.b, 1.0f-per);
					DrawUtils.drawStretched(sb, ring, pp.x-size/2.0f, pp.y-size/2.0f, size);
				
					// Resets the batch colour so later draws are not tinted.
					sb.setColor(Color.WHITE);
				}
			}
		}
		
		private void drawPillarFront(SpriteBatch sb, Pillar p) {
			if(!p.isDestroyed) {
				Vector2 pp = getPixelPositionTMP(p.p, -11.0f, -6.0f, !p.isMoving);
				DrawUtils.draw(sb, platform, pp.x, pp.y);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
		private final TextureRegion 
			pillarGreen = TextureLoader.loadPacked("entities", "pillarGreen"),
			pillarBlue = TextureLoader.loadPacked("entities", "pillarBlue"),
			pillarCyan = TextureLoader.loadPacked("entities", "pillarCyan"),
			pillarPink = TextureLoader.loadPacked("entities", "pillarPink"),
			pillarWhite = TextureLoader.loadPacked("entities", "pillarWhite"),
			platform = TextureLoader.loadPacked("entities", "riddlePlatform"),
			ring = TextureLoader.loadPacked("entities", "riddleRing");
	}


	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}


	/**
	 * Passes silent on to every pillar; each pillar's own guard skips those already destroyed.
	 */
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		
		for(int i = 0; i < 5; i++)
			pillars[i].destroy(silent);
	}


	/**
	 * The riddle never reports itself dead, even after it is solved.
	 */
	@Override
	public boolean isDead() { return false; }
}
