/*
 * Simulates and draws a steerable worm that burrows through ground, falls under gravity once its
 * body is out, bites targets with its mouth and can be turned into a soul. Each update appends the
 * head's heading changes to a trail of vertices. It samples points along that trail to test which
 * body points lie inside ground, then runs a main state machine (living, vanishing, dying,
 * vanished) and a mouth state machine. The representation samples the same trail every 0.8 units
 * to place body segments, health markers and tail pieces, then draws the jawed head and fading
 * ground marks. Control calls only set flags, which the living state reads and clears on its next
 * update.
 */
package entities.worm;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import control.IControllable;

import entities.Entity;
import entities.Soul;
import entities.factories.SoulFactory;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;
import entities.hero.Hero;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import music.MusicChoice;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundAndBackdropContactHandler;
import physics.Simulator;
import physics.userdata.GroundAndBackdropUserData;
import physics.userdata.UserData;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Pair;
import utils.StateMachine;
import utils.StateMachine.BaseState;
import utils.StateMachine.TimedState;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class Worm extends Entity<Worm.WormData> implements IControllable, ICenterOfAttention, ISwimmer, Soul.ISoulTarget {

	/**
	 * Speeds are in world units per second and TURN_SPEED in radians per second, since dir goes
	 * into cos and sin and TURN_SPEED is scaled by dTime.
	 */
	private static final float SPEED = 30.75f;
	private static final float CHARGE_SPEED = 40.75f;
	protected static final float TURN_SPEED = 11f;

	/**
	 * Spawn data: a position plus the initial heading in radians, which the constructor copies
	 * into Worm.dir and uses for the launch velocity.
	 */
	public static class WormData extends Entity.EntityData {
		private final float dir;

		public WormData(Vector2 position, float dir) {
			super(position, 3L);
			
			this.dir = dir;
			
		}

	}

	/**
	 * Draws the worm from the trail: update refreshes up to MAX_NUM_PARTS segment positions, and
	 * drawFront draws whatever positions the last update left.
	 */
	private class WormRepresentation extends Representation {

		/**
		 * Pooled ground mark; update returns true once its time to live has run out, telling the
		 * caller to put it back in the pool.
		 */
		private class Mark {
			public static final float TTL = 1.8f;
			public int type;
			public final Vector2 position = new Vector2();
			public float ttl;
			public void reset(int type, float x, float y) {
				this.type = type;
				this.position.set(x, y);
				this.ttl = TTL;
			}

			public boolean update(float dTime) {
				this.ttl -= dTime;
				if (this.ttl < 0)
					return true;
				return false;
			}
		}

		private final int MAX_NUM_PARTS = 15;
		/**
		 * Segment centres with their heading angle, ordered from the head toward the tail, so
		 * index 0 is nearest the head.
		 */
		List<Pair<Vector2, Float>> drawPositions = new LinkedList<Pair<Vector2, Float>>();

		/**
		 * Keeps its default of 0 here, so drawing starts from the segment nearest the head.
		 */
		private int firstPartIndex;
		private final TextureRegion[] wormEnds = { TextureLoader.loadPacked("entities", "wormEnd1"), TextureLoader.loadPacked("entities", "wormEnd2"), TextureLoader.loadPacked("entities", "wormEnd3"), TextureLoader.loadPacked("entities", "wormEnd4") };
		private final TextureRegion[] wormParts = { TextureLoader.loadPacked("entities", "wormPart1"), TextureLoader.loadPacked("entities", "wormPart2") };
		private final TextureRegion wormHeadBase = new TextureRegion(TextureLoader.loadPacked("entities", "wormHeadBase"));
		private final TextureRegion wormUpperHead = new TextureRegion(TextureLoader.loadPacked("entities", "wormUpperHead"));
		private final TextureRegion wormLowerHead = new TextureRegion(TextureLoader.loadPacked("entities", "wormLowerHead"));
		private final TextureRegion wormRound = new TextureRegion(TextureLoader.loadPacked("entities", "wormRound"));
		private final TextureRegion wormHealth = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealth"));
		private final TextureRegion wormHealthBG = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealthBG"));
		private final TextureRegion wormHealthPulse = new TextureRegion(TextureLoader.loadPacked("entities", "wormHealthPulse"));

		private final float MARK_TIME = 0.06f;
		private float markTimer = 0;
		private final TextureRegion[] wormMarks = { TextureLoader.loadPacked("entities", "wormMark1"), TextureLoader.loadPacked("entities", "wormMark2")};
		private final List<Mark> markPool = new LinkedList<Mark>();
		private final List<Mark> activeMarks = new LinkedList<Mark>();
		private boolean switchWormParts = false;

		private float pulseTimer = 0;

		private final CatmullRomSpline<Vector2> healthSpline;
		private final CatmullRomSpline<Vector2> maxHealthSpline;

		public WormRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 30, 30);
			// Fixed pool of 200 marks; once it is empty, update spawns none until older marks
			// expire.
			for (int i = 0; i < 200; i++) markPool.add(new Mark());
			healthSpline = new CatmullRomSpline<Vector2>();
			maxHealthSpline = new CatmullRomSpline<Vector2>();
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera camera) {
			super.drawFront(sb, camera);
			
			// A vanished worm draws only its leftover marks.
			if (!Worm.this.isDead()) {
				// While dying, or during the 0.5 s hurt flash, the batch is restarted with
				// beginWith, whose first argument eases from 0 to -0.5 over the dying time or from
				// 1 to 0 over the hurt timer; the matching endWith and begin below restore the
				// plain batch.
				if (Worm.this.sm.isActive("dying")) {
					sb.end();
					sb.beginWith(EasingUtils.linear(0, -0.5f, Worm.this.sm.percentageFinished()), 1);
				} else if (!Worm.this.hurtTimer.isFinished()) {
					sb.end();
					sb.beginWith(EasingUtils.linear(1, 0, Worm.this.hurtTimer.percentageFinished()), 1);
				}
				
				int size = this.drawPositions.size();

				// The minimum and maximum start at opposite extremes so that the check after the
				// loop can tell whether any health segment was drawn.
				int minHealthIndex = size - 1;
				int maxHealthIndex = 0;

				for (int i = size - 1; i >= this.firstPartIndex; i--) {
					Pair<Vector2, Float> p = this.drawPositions.get(i);

					// While vanishing the last three segments, and once there are at least 12
					// segments every index past 10, are tail pieces and get no health marker.
					boolean drawHealth = true;
					if (Worm.this.sm.isActive("vanishing") && i > size - 4)
						drawHealth = false;
					else if (size >= 12 && i > 10)
						drawHealth = false;

					if (drawHealth) {
						int lastIndex = Math.min(10, size - 1);
						// diff is the segment's fraction between firstPartIndex and lastIndex;
						// with 15 segments lastIndex is 10, so segment 4 has fraction 0.4. The
						// zero test avoids dividing by zero when the two indices match.
						float diff = lastIndex - this.firstPartIndex == 0 ? 0 : ((float) (i - this.firstPartIndex)) / (lastIndex - this.firstPartIndex);
						// health / 10 is the share of MAX_HEALTH left, so at health 5 segments 0
						// to 5 are filled and segments 6 to 10 show the background; i < size - 3
						// keeps the three tail-most segments unfilled.
						if (i < size - 3 && diff <= Worm.this.health / 10) {
							DrawUtils.draw(sb, this.wormHealth, p.first.x * 8, p.first.y * 8, p.second - (float) Math.PI / 2);
							minHealthIndex = Math.min(minHealthIndex, i);
							maxHealthIndex = Math.max(maxHealthIndex, i);
						} else
							DrawUtils.draw(sb, this.wormHealthBG, p.first.x * 8, p.first.y * 8, p.second - (float) Math.PI / 2);
					}
				}

				if (minHealthIndex != size - 1 || maxHealthIndex != 0) {
					int diff = maxHealthIndex - minHealthIndex;
					int index = minHealthIndex;
					if (diff != 0) {
						// The pulse sweeps from minHealthIndex to maxHealthIndex - 1 and wraps;
						// with indices 0 to 5, diff is 5, and pulseTimer 1 gives round(90 / 5) =
						// 18, and 18 % 5 = 3, so segment 3 pulses.
						index = (Math.round(this.pulseTimer * 90 / diff)) % diff;
						index += minHealthIndex;
					}
					Pair<Vector2, Float> p = this.drawPositions.get(index);
					DrawUtils.draw(sb, this.wormHealthPulse, p.first.x * 8, p.first.y * 8, p.second - (float) Math.PI / 2);
				}

				for (int i = size - 1; i >= this.firstPartIndex; i--) {
					Pair<Vector2, Float> p = this.drawPositions.get(i);
					// Segment textures alternate by index; switchWormParts flips the pattern while
					// vanishing, so each segment keeps its texture as positions slide forward one
					// slot.
					int index = i % 2;
					if (this.switchWormParts)
						index = index == 0 ? 1 : 0;
					TextureRegion tr = this.wormParts[index];

					// While vanishing, indices size - 3 to size - 1 map to wormEnds 0 to 2;
					// otherwise, with 15 segments, indices 11 to 14 map to wormEnds 0 to 3.
					if (Worm.this.sm.isActive("vanishing") && i > size - 4)
						tr = this.wormEnds[i - (size - 3)];
					else if (size >= 12 && i > 10)
						tr = this.wormEnds[i - 11];

					// World positions are multiplied by 8 to get drawing coordinates, and the
					// angle is turned back a quarter turn so the texture's axis lines up with the
					// heading.
					DrawUtils.draw(sb, tr, p.first.x * 8, p.first.y * 8, p.second - (float) Math.PI / 2);
				}

				Vector2 pp = this.getPixelPositionTMP(Worm.this.d.position, 0, 0, false);
				// While vanishing the head is replaced by a round cap 2 px ahead of the head
				// position.
				if (Worm.this.sm.isActive("vanishing")) DrawUtils.draw(sb, this.wormRound, pp.x + (float) Math.cos(Worm.this.dir) * 2, pp.y + (float) Math.sin(Worm.this.dir) * 2, Worm.this.dir);
				else {
					float cr = 0;
					// The jaws are spread apart by CHOMP_OPEN_ANGLE (0.4 rad) while smMouth is in
					// "closed" and drawn together otherwise. The upper jaw sits 5 px ahead and 4
					// px toward +90 degrees from the heading, the lower jaw 2 px ahead and 5 px
					// toward -90 degrees.
					if (Worm.this.smMouth.isActive("closed")) cr = Worm.CHOMP_OPEN_ANGLE;
					float upperRot = Worm.this.dir;
					float lowerRot = Worm.this.dir;
					DrawUtils.draw(sb, this.wormHeadBase, pp.x + (float) Math.cos(Worm.this.dir), pp.y + (float) Math.sin(Worm.this.dir), Worm.this.dir);
					upperRot -= cr;
					lowerRot += cr;
					DrawUtils.draw(sb, this.wormUpperHead, pp.x + (float) Math.cos(upperRot) * 5 + (float) Math.cos(upperRot + (float) Math.PI / 2) * 4, pp.y + (float) Math.sin(upperRot) * 5 + (float) Math.sin(upperRot + (float) Math.PI / 2) * 4, upperRot);
					DrawUtils.draw(sb, this.wormLowerHead, pp.x + (float) Math.cos(lowerRot) * 2 - (float) Math.cos(lowerRot + (float) Math.PI / 2) * 5, pp.y + (float) Math.sin(lowerRot) * 2 - (float) Math.sin(lowerRot + (float) Math.PI / 2) * 5, lowerRot);
				}
			}
			
			if (Worm.this.sm.isActive("dying")) {
				sb.endWith();
				sb.begin();
			} else if (!Worm.this.hurtTimer.isFinished()) {
				sb.endWith();
				sb.begin();
			}
			
			Iterator<Mark> it = this.activeMarks.iterator();
			while (it.hasNext()) {
				Mark m = it.next();
				Vector2 pp = this.getPixelPositionTMP(m.position, -4, -4, false);
				// Alpha fades linearly from 1 to 0 over each mark's 1.8 s lifetime; the colour is
				// reset to white afterwards so later draws are not tinted.
				sb.setColor(1, 1, 1, m.ttl / Mark.TTL);
				DrawUtils.draw(sb, this.wormMarks[m.type], pp.x, pp.y);
			}
			sb.setColor(Color.WHITE);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			// Fifteen segments 0.8 units apart cover about 12 units of trail; a shorter stored
			// trail yields fewer segments.
			int numParts = this.MAX_NUM_PARTS;
			float offset = 0;
			float dist = 0.8f;

			this.switchWormParts = false;
			
			if (Worm.this.sm.isActive("vanishing")) {
				float t = Worm.this.sm.percentageFinished();
				// While vanishing, segments drop off one by one and slide toward the head. At t =
				// 0.5, t * 15 = 7.5, so 7 segments are kept; the fraction 0.5 gives an offset of
				// 0.4, and the first segment sits 0.8 - 0.4 = 0.4 behind the head.
				numParts = (int) Math.floor((1 - t) * this.MAX_NUM_PARTS);
				float f = (t * this.MAX_NUM_PARTS) - ((long) (t * this.MAX_NUM_PARTS));
				this.switchWormParts = numParts % 2 == 1;
				offset = f * dist;
			}

			if (numParts > 0) {
				Worm.this.va.getIntermediatePositions(numParts, dist, this.drawPositions, -offset);
			} else {
				this.drawPositions.clear();
			}

			// Marks and groundShake1 particles appear only while the head is inside ground. Every
			// MARK_TIME (0.06 s), two marks are placed 1 unit from the head at a random angle
			// within a quarter turn either side of the heading.
			if (Worm.this.headGroundIOC.isIn) {
				if (this.markTimer <= 0) {
					int numMarks = 2;
					for (int i = 0; i < numMarks; i++) {
						if (!this.markPool.isEmpty()) {
							Mark m = this.markPool.remove(0);
							float markDir = MathUtils.random(Worm.this.dir - (float)Math.PI / 2, Worm.this.dir + (float)Math.PI / 2);
							int markIndex = MathUtils.random(1);
							float x = Worm.this.d.position.x + (float)Math.cos(markDir) * 1;
							float y = Worm.this.d.position.y + (float)Math.sin(markDir) * 1;
							m.reset(markIndex, x, y);
							this.activeMarks.add(m);
							SL.get(ParticleManager.class).add("groundShake1", x, y);
						}
					}
					// Adding MARK_TIME rather than setting it keeps the average cadence when dTime
					// overshoots; outside ground the timer holds its value.
					this.markTimer += MARK_TIME;
				}
				this.markTimer -= dTime;
			}
			// Expired marks go back to the pool for reuse.
			Iterator<Mark> it = this.activeMarks.iterator();
			while (it.hasNext()) {
				Mark m = it.next();
				boolean toRemove = m.update(dTime);
				if (toRemove) {
					it.remove();
					this.markPool.add(m);
				}
			}
			// pulseTimer advances at 10 per second while action A is held and at 7 otherwise,
			// which speeds up the health pulse.
			this.pulseTimer += (Worm.this.actionA ? 10 : 7) * dTime;
		}
	}

	/**
	 * Tests whether a point lies inside shapes whose fixture user data is of type UD. It casts a
	 * ray from the point to a far reference point and counts the crossings; an odd count means
	 * inside.
	 */
	private class InOutChecker<UD extends UserData> {
		private final Class<UD> udClass;
		private int numHits;
		private boolean isIn;

		public InOutChecker(Class<UD> udClass) {
			this.udClass = udClass;
		}

		/**
		 * Any point within 0.01 of this reference point is skipped, which leaves it counted as
		 * inside.
		 */
		private final Vector2[] referencePositions = { new Vector2(-100, -100) };

		private final RayCastCallback rayCB = new RayCastCallback() {
			@Override
			public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
				Object userData = fixture.getUserData();
				if (userData != null) {
					if (InOutChecker.this.udClass.isAssignableFrom(userData.getClass())) {
						InOutChecker.this.numHits++;
					}
				}
				// Returning 1 keeps the full ray length, so every fixture along the ray is
				// reported, not only the nearest.
				return 1;
			}
		};

		public boolean isIn() {
			return this.isIn;
		}

		public void update(float dTime, Vector2 position) {
			boolean tmpIsIn = true;
			for (Vector2 rp : this.referencePositions) {
				if (!position.epsilonEquals(rp, 0.01f)) {
					this.numHits = 0;
					SL.get(Simulator.class).getWorld().rayCast(this.rayCB, position, rp);
					// With several reference points, a point is inside only if every ray crosses
					// an odd number of times.
					if (this.numHits % 2 != 1)
						tmpIsIn = false;
				}
			}
			this.isIn = tmpIsIn;
		}
	}

	/**
	 * Records the head's path as a polyline: a vertex is appended only when the heading changes,
	 * and the oldest vertices are dropped beyond 150.
	 */
	private class VertexAdder {

		private final ArrayList<Pair<Vector2, Float>> vertices = new ArrayList<Pair<Vector2, Float>>();

		/**
		 * Seeds the trail with the worm's current position and heading, taken from the entity.
		 */
		public VertexAdder(Vector2 initialPosition, float initialDir) {
			this.vertices.add(new Pair<Vector2, Float>(new Vector2(Worm.this.d.position), Worm.this.dir));
		}

		/**
		 * The stored point is a copy of the entity's current position; a repeated heading adds
		 * nothing, so on straight stretches the live head position serves as the newest end of the
		 * trail.
		 */
		public void add(Vector2 pos, float dir) {
			if (dir != this.vertices.get(this.vertices.size() - 1).second)
				this.vertices.add(new Pair<Vector2, Float>(new Vector2(Worm.this.d.position), dir));
		}

		/**
		 * Caps the trail at 150 vertices, removing from the oldest end; this bounds how far back
		 * segments and body checks can reach.
		 */
		public void update(float dTime) {
			while (this.vertices.size() > 150)
				this.vertices.remove(0);
		}

		/**
		 * Walks the trail backward from the head and puts up to num points, spaced dist apart
		 * along the polyline, into r (cleared first), nearest first. Each point takes the heading
		 * stored at the vertex being walked toward. The first point lies dist + offset behind the
		 * head, so a negative offset pulls it closer, and each positive unit of offset skips one
		 * placement. Example: num 3, dist 1 and offset 0 give points 1, 2 and 3 units back along
		 * the path. Returns the number of vertices fully passed; r holds fewer than num points if
		 * the trail is too short.
		 */
		private int getIntermediatePositions(int num, float dist, List<Pair<Vector2, Float>> r, float offset) {
			r.clear();
			int curSegmentIndex = 0;
			float leftToMoveForSegment = dist + offset;
			Vector2 lastVertex = Worm.this.d.position;
			int curVertexIndex = 0;
			for (int i = this.vertices.size() - 1; i >= 0; i--) {
				Pair<Vector2, Float> p = this.vertices.get(i);
				boolean next = false;
				do {
					float edgeDist = p.first.dst(lastVertex);
					// If the remaining step ends within this edge, a point is interpolated there
					// and walking continues on the same edge; otherwise the edge is used up and
					// walking moves to the next older vertex.
					if (leftToMoveForSegment < edgeDist) {
						float ratio = leftToMoveForSegment / edgeDist;
						Vector2 interpol = new Vector2(lastVertex.x * (1 - ratio) + p.first.x * ratio, lastVertex.y * (1 - ratio) + p.first.y * ratio);
						if (offset > 0)
							offset -= 1;
						else {
							r.add(new Pair<Vector2, Float>(interpol, p.second));
							curSegmentIndex++;
							if (curSegmentIndex >= num)
								return curVertexIndex;
						}
						leftToMoveForSegment = dist;
						lastVertex = interpol;
					} else {
						leftToMoveForSegment -= edgeDist;
						lastVertex = p.first;
						curVertexIndex++;
						next = true;
					}
				} while (!next);
			}
			return curVertexIndex;
		}
	}

	private static final float CHOMP_OPEN_ANGLE = 0.4f;

	private boolean actionB = false;
	private boolean actionA = false;
	private boolean right = false;
	private boolean left = false;
	private float dir = 0;
	private float wiggle = 0;
	/**
	 * Velocity handed to the camera by getVelocity.
	 */
	private final Vector2 principalVelocity = new Vector2();

	/**
	 * Checks whether the head is inside ground; it drives the marks, the mouth, the dive particle
	 * offset and the vanishing condition.
	 */
	private final InOutChecker<GroundAndBackdropUserData> headGroundIOC = new InOutChecker<GroundAndBackdropUserData>(GroundAndBackdropUserData.class);
	/**
	 * One checker per body sample point; update resizes the list to match the points found.
	 */
	private final List<InOutChecker<GroundAndBackdropUserData>> bodyGroundIOCs = new ArrayList<Worm.InOutChecker<GroundAndBackdropUserData>>();

	private final StateMachine sm = new StateMachine();
	private final StateMachine smMouth = new StateMachine();
	private final VertexAdder va;

	private final Hero hero;

	private Timer hurtTimer = new Timer(0.5f, true);

	private static final float MAX_HEALTH = 10;
	private float health = MAX_HEALTH;

	private List<Pair<Vector2, Float>> bodyIOCPositions = new ArrayList<Pair<Vector2, Float>>();

	public Worm(WormData d, Hero hero, Vector2 mapSize) {
		super(d , null);
		setRepresentation(new WormRepresentation());
		
		this.dir = d.dir;
		this.hero = hero;
		// Launches the worm at SPEED along its initial heading.
		this.body.setLinearVelocity(SPEED * (float) Math.cos(this.dir), SPEED * (float) Math.sin(this.dir));
		float radius = 1;
		Box2DUtils.createCircleFixture(this.body, radius, radius * 4, 0, FC.Worm, new FC[] { FC.Neutral }, true, this);

		// Five wormDive1 particles appear one radius ahead of the head at spawn.
		for (int i = 0; i < 5; i++) {
			SL.get(ParticleManager.class).add("wormDive1", d.position.x + (float) Math.cos(this.dir) * radius, d.position.y + (float) Math.sin(this.dir) * radius);
		}

		this.va = new VertexAdder(d.position, d.dir);

		// The mouth starts "closed"; the living state's chewing machine switches it afterwards.
		this.smMouth.addState("closed", new BaseState(), true);
		this.smMouth.addState("open", new BaseState());
		// Mouth sensor, slightly smaller than the body circle. Its contact handler collects
		// IWormTarget fixtures touching it and asks to be removed once the worm has vanished.
		Fixture mouth = Box2DUtils.createCircleFixture(this.body, radius * 0.9f, 0, 0, FC.Worm, new FC[] { FC.Enemy }, true, this);
		
		final FixtureFixtureContactHandler<IWormTarget> mouthCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IWormTarget>(mouth, IWormTarget.class) {
			@Override
			public boolean removeMe() {
				return Worm.this.sm.isActive("vanished");
			}
		});

		// Living state: handles bounces off the map edges, the switch to dying, steering and speed
		// inside ground, ballistic flight outside ground, and biting.
		this.sm.addState("living", new BaseState() {

			private final StateMachine smChewing = new StateMachine();

			@Override
			public void onEnter() {
				// idle: the mouth follows the head, closed inside ground and open outside.
				this.smChewing.addState("idle", new BaseState() {

					@Override
					public String update(float dTime) {
						if (Worm.this.headGroundIOC.isIn) Worm.this.smMouth.setState("closed"); else Worm.this.smMouth.setState("open");
						return null;
					}

				}, true);

				// chewing: every 0.1 s it toggles the mouth and hurts the first target touching
				// the mouth sensor, so a held bite hits ten times a second.
				this.smChewing.addState("chewing", new BaseState() {

					private final Timer t = new Timer(0.1f);

					@Override
					public void onEnter() {
						this.t.setToZero();
					}

					@Override
					public String update(float dTime) {
						this.t.update(dTime);
						if (this.t.isFinished()) {

							if (Worm.this.smMouth.isActive("open")) Worm.this.smMouth.setState("closed"); else Worm.this.smMouth.setState("open");

							if (mouthCH.isHitting())
								mouthCH.getFirstHit().hurt(Worm.this);

							this.t.reset();
						}

						return null;
					}
				});
			}

			@Override
			public String update(float dTime) {
				Vector2 vel = Worm.this.body.getLinearVelocity();

				// check if worm hits borders of map
				if (d.position.x < 0 || d.position.x >= mapSize.x) {
					// Leaving the map horizontally mirrors the heading: heading 0 becomes atan2(0,
					// -1) = pi, and the x velocity is negated.
					float dx = (float) Math.cos(Worm.this.dir);
					float dy = (float) Math.sin(Worm.this.dir);
					Worm.this.dir = (float) Math.atan2(dy, -dx);
					vel.x = -vel.x;
					Worm.this.body.setLinearVelocity(vel.x, vel.y);
				}
				if (d.position.y < 0 || d.position.y >= mapSize.y) {
					float dx = (float) Math.cos(Worm.this.dir);
					float dy = (float) Math.sin(Worm.this.dir);
					// The same mirroring happens for the vertical edges: heading pi/2 becomes
					// -pi/2, and the y velocity is negated.
					Worm.this.dir = (float) Math.atan2(-dy, dx);
					vel.y = -vel.y;
					Worm.this.body.setLinearVelocity(vel.x, vel.y);
				}

				// change state if dead
				if (Worm.this.health <= 0) return "dying";

				// isFullyOutside is computed in update before the state machine runs, so it
				// reflects this frame's body points.
				if (!isFullyOutside) {
					Worm.this.body.setGravityScale(0);

					float curSpeed = vel.len();

					// random wiggling
					if (!Worm.this.left && !Worm.this.right) {
						// With no steering, the heading oscillates: at SPEED 30.75 each update
						// adds up to about 0.0214 rad (1/120 * 30.75/12), and the phase advances
						// about 23 rad per second.
						Worm.this.dir += (float) Math.cos(Worm.this.wiggle) / (float) 120 * curSpeed / 12;
						Worm.this.wiggle += dTime * 9 * curSpeed / 12;
					} else
						Worm.this.principalVelocity.set(vel);

					if (Worm.this.left)
						Worm.this.dir += TURN_SPEED * dTime;
					else if (Worm.this.right)
						Worm.this.dir -= TURN_SPEED * dTime;

					float targetSpeed = SPEED;
					if (Worm.this.actionA)
						targetSpeed = CHARGE_SPEED;
					if (Worm.this.left || Worm.this.right)
						targetSpeed *= 0.5f;

					// Steering flags are cleared after use, so a turn lasts only while left or
					// right is set again before each update.
					Worm.this.left = Worm.this.right = false;

					// Slowing uses the squared gap and speeding up uses the plain gap: from 40.75
					// down to 30.75 the worm first loses 10 units per second, while from 20 up to
					// 30.75 it gains about 59 per second.
					if (curSpeed > targetSpeed) curSpeed -= Math.pow(Math.abs(targetSpeed - curSpeed), 2) * 0.1f * dTime;
					if (curSpeed < targetSpeed) curSpeed += Math.abs(targetSpeed - curSpeed) * 5.5f * dTime;

					Worm.this.body.setLinearVelocity((float) Math.cos(Worm.this.dir) * curSpeed, (float) Math.sin(Worm.this.dir) * curSpeed);
					Worm.this.body.setLinearDamping(0.5f);
				} else {
					Worm.this.body.setGravityScale(2.7f);
					Worm.this.body.setLinearDamping(0.5f);

					// Outside ground, gravity acts and the heading follows the velocity.
					Worm.this.dir = (float) Math.atan2(vel.y, vel.x);

					float powerFactor = 1;
					if (Worm.this.left) {
						float fx = 300.0f * (float) Math.cos(Worm.this.dir + Math.PI / 3) * powerFactor;
						float fy = 300.0f * (float) Math.sin(Worm.this.dir + Math.PI / 3) * powerFactor;
						// Steering pushes with 300 at 60 degrees either side of the heading. A
						// push with an upward component drops to one eighth (37.5), and a level or
						// downward push rises to 360, so the worm can bend its fall but can hardly
						// climb.
						if (fy > 0) {
							fx /= 8;
							fy /= 8;
						} else {
							fx *= 1.2f;
							fy *= 1.2f;
						}
						Worm.this.body.applyForceToCenter(fx, fy, true);
					} else if (Worm.this.right) {
						float fx = 300.0f * (float) Math.cos(Worm.this.dir - Math.PI / 3) * powerFactor;
						float fy = 300.0f * (float) Math.sin(Worm.this.dir - Math.PI / 3) * powerFactor;
						if (fy > 0) {
							fx /= 8;
							fy /= 8;
						} else {
							fx *= 1.2f;
							fy *= 1.2f;
						}
						Worm.this.body.applyForceToCenter(fx, fy, true);
					}

					Worm.this.left = Worm.this.right = false;

					Worm.this.principalVelocity.set(vel);

				}

				// The chewing machine updates before its state is chosen from the mouth contacts,
				// so a new bite takes effect on the following update.
				this.smChewing.update(dTime);
				if (mouthCH.isHitting()) {
					this.smChewing.setState("chewing");
				} else {
					this.smChewing.setState("idle");
				}

				return null;
			}
			
		}, true);
		// Vanishing stops the worm, hands it to a soul at once without death, and after 1 s enters
		// vanished, where isDead becomes true and the contact handlers ask for removal.
		this.sm.addState("vanishing", new TimedState(1, "vanished") {
			@Override
			public void onEnter() {
				Worm.this.body.setLinearVelocity(0, 0);
				Worm.this.principalVelocity.set(0, 0);
				changeToSoul(false);
			}
		});
		this.sm.addState("vanished", new BaseState() {
			@Override
			public void onEnter() {
			}
		});
		// Dying lasts 2 s before vanished: the worm drifts under weak gravity with its heading
		// following the velocity, and once respawnTimer has run 0.6 s the hero is forced to
		// respawn.
		this.sm.addState("dying", new TimedState(2, "vanished") {
			private final Timer respawnTimer = new Timer(0.6f);
			@Override
			public String onUpdate(float dTime) {
				Vector2 vel = Worm.this.body.getLinearVelocity();
				Worm.this.body.setGravityScale(0.7f);
				Worm.this.dir = (float) Math.atan2(vel.y, vel.x);
				Worm.this.left = Worm.this.right = false;
				Worm.this.principalVelocity.set(vel);
				
				this.respawnTimer.update(dTime);
				if (this.respawnTimer.isFinished()) {
					Worm.this.hero.forceRespawn();
				}
				return null;
			}

			@Override
			public void onLeave() {
			}
		});

		// Five tiny sensor pairs sit on a half circle at -90, -45, 0, 45 and 90 degrees in body
		// coordinates; in each pair, one sensor detects ground or backdrop and the other detects
		// fluids.
		float sensorDir = -(float) Math.PI / 2;
		for (int s = 0; s < 5; s++) {
			Vector2 position = new Vector2(radius * (float) Math.cos(sensorDir), radius * (float) Math.sin(sensorDir));
			Fixture f = Box2DUtils.createPolygonFixture(this.body, 1f / 10f, 1f / 10f, position, 0, 0, FC.Worm, new FC[] { FC.SolidAndBackdrop }, true, null);
			final float tmpDir = sensorDir;
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundAndBackdropContactHandler(f) {
				@Override
				public boolean removeMe() {
					return Worm.this.isDead();
				}

				@Override
				public void onBegin(Contact c, Fixture a, Fixture b) {
					super.onBegin(c, a, b);
					// Places a dive particle at the matching point on the circle relative to the
					// heading, shifted 0.5 forward while the head is in ground and 0.5 back
					// otherwise.
					Vector2 p = new Vector2(d.position.x + (float) Math.cos(Worm.this.dir + tmpDir) * radius, d.position.y + (float) Math.sin(Worm.this.dir + tmpDir) * radius);
					float xOffset = 0;
					float yOffset = 0;
					if (Worm.this.headGroundIOC.isIn) {
						xOffset += (float) Math.cos(Worm.this.dir) * 0.5f;
						yOffset += (float) Math.sin(Worm.this.dir) * 0.5f;
					} else {
						xOffset -= (float) Math.cos(Worm.this.dir) * 0.5f;
						yOffset -= (float) Math.sin(Worm.this.dir) * 0.5f;
					}
					SL.get(ParticleManager.class).add("wormDive1", p.x + xOffset, p.y + yOffset);
				}
			});
			Box2DUtils.createPolygonFixture(this.body, 1f / 10f, 1f / 10f, position, 0, 0, FC.Worm, new FC[] { FC.Fluid }, true, new ISwimmer() {

				private Fluid<?> f;

				@Override
				public void setFluid(Fluid<?> fluid) {
					Vector2 p = new Vector2(d.position.x + (float) Math.cos(Worm.this.dir + tmpDir) * radius, d.position.y + (float) Math.sin(Worm.this.dir + tmpDir) * radius);
					// Splashes only on entering or leaving a fluid; each sensor tracks its own
					// state in f.
					if (fluid != null && f == null) {
						SL.get(ParticleManager.class).add("waterSplash3", p.x, p.y);
					} else if (fluid == null && f != null) {
						SL.get(ParticleManager.class).add("waterSplash3", p.x, p.y);
					}
					this.f = fluid;
				}

			});
			sensorDir += (float) Math.PI / 4;
		}
	}

	/**
	 * Restarts the hurt flash and subtracts the damage; while health stays positive, the heading
	 * and velocity reverse, so heading 0 becomes atan2(-0, -1) = pi. At or below zero, the living
	 * state switches to dying on its next update.
	 */
	public void hurt(float amount) {
		this.hurtTimer.reset();
		this.health -= amount;
		if (this.health > 0) {
			float dx = (float) Math.cos(this.dir);
			float dy = (float) Math.sin(this.dir);
			this.dir = (float) Math.atan2(-dy, -dx);
			Vector2 vel = this.body.getLinearVelocity();
			this.body.setLinearVelocity(-vel.x, -vel.y);
		}
	}

	/**
	 * True when no body sample point is inside ground; it stays true while there are no samples
	 * yet.
	 */
	boolean isFullyOutside = false;

	@Override
	public void update(float dTime) {
		super.update(dTime);

		// Vanishing is allowed only while living, with the head underground and action B held.
		if (this.actionB && this.headGroundIOC.isIn && this.sm.isActive("living"))
			this.sm.setState("vanishing");

		// Samples three body points 1, 2 and 3 units back along the trail, each tested for being
		// inside ground.
		this.va.getIntermediatePositions(3, 1, this.bodyIOCPositions, 0);
		int diff = this.bodyIOCPositions.size() - this.bodyGroundIOCs.size();
		while (diff > 0) {
			this.bodyGroundIOCs.add(new InOutChecker<GroundAndBackdropUserData>(GroundAndBackdropUserData.class));
			diff--;
		}
		while (diff < 0) {
			this.bodyGroundIOCs.remove(0);
			diff++;
		}
		// The body checkers run before the state machines, so living sees this frame's
		// isFullyOutside; headGroundIOC and the trail update after them, so the states read the
		// head result from the previous update.
		this.isFullyOutside = true;
		for (int i = 0; i < this.bodyGroundIOCs.size(); i++) {
			InOutChecker<GroundAndBackdropUserData> ioc = this.bodyGroundIOCs.get(i);
			ioc.update(dTime, this.bodyIOCPositions.get(i).first);
			if (ioc.isIn)
				isFullyOutside = false;
		}
		this.sm.update(dTime);
		this.smMouth.update(dTime);
		this.hurtTimer.update(dTime);
		this.headGroundIOC.update(dTime, d.position);
		this.va.add(d.position, this.dir);
		this.va.update(dTime);
	}
	
	/**
	 * Turns the worm into a soul through the hero's token; does nothing without a hero.
	 */
	private void changeToSoul(boolean withDeath) {
		if (this.hero != null) {
			Hero.ChangeToSoulToken token = this.hero.new ChangeToSoulToken(new SoulFactory(), this, this.hero, new Vector2(this.d.position), withDeath);
			token.change();
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, false);
	}

	/**
	 * Only vanished counts as dead; a dying worm is still alive.
	 */
	@Override
	public boolean isDead() {
		return this.sm.isActive("vanished");
	}

	@Override
	public void setFluid(Fluid<?> fluid) {
	}
	
	@Override
	public Vector2 getCenterPosition() {
		return d.position;
	}

	/**
	 * Returns the live field, which the states keep overwriting.
	 */
	@Override
	public Vector2 getVelocity() {
		return this.principalVelocity;
	}

	@Override
	public CameraStyle getCameraStyle() {
		return CameraStyle.VelocityBased;
	}

	@Override
	public float getZoomOffset() {
		return 0;
	}

	@Override
	public float getZoomMultiplicator() {
		return 0.66f;
	}

	@Override
	public float getZoomSpeed() {
		return 1;
	}

	@Override
	public void left(boolean on) {
		this.left = on;
	}

	@Override
	public void right(boolean on) {
		this.right = on;
	}

	@Override
	public void actionA(boolean on) {
		this.actionA = on;
	}

	@Override
	public void actionB(boolean on) {
		this.actionB = on;
	}

	@Override
	public int getZ() {
		return 99999;
	}

	@Override
	public void onControlStart() {
		
	}

	@Override
	public void onControlEnd() {
		
	}

	@Override
	public void changeTo(Hero hero, Soul soul) {
	}

	@Override
	public MusicChoice getMusicChoice() {
		return null;
	}

	@Override
	public float getTimeScale() {
		// The time scale drops to 0.2 while dying and is 0.5 otherwise.
		return this.sm.isActive("dying") ? 0.2F : 0.5F;
	}

	@Override
	public float getTimeScaleSpeed() {
		return 0.5F;
	}

	public float getDirection() {
		return this.dir;
	}
}
