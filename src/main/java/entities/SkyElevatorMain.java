/*
 * Runs a static elevator whose basket position comes from a distance value (`dist`), not from its
 * physics body. The public calls (`open`, `close`, `moveDown`, `moveUp`, `wait_`) only change
 * `state`. On each frame, `update` turns the state into a speed, shifts `dist`, and ends an upward
 * trip at the top. A small sensor at world y = -2 passes this elevator to a touching hero, and a
 * wider sensor offers an action token whose highlight the basket drawing shows. The class also
 * acts as a spawn point and as a sector leaver with a vertical offset of minus `distToBasket`, and
 * its representation draws base, wheel, straps and basket from the same `state` and `dist`.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISectorLeaver;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class SkyElevatorMain extends Entity<SkyElevatorMain.SkyElevatorMainData>
        implements ISpawnpoint, ISectorLeaver {
    // how far the basket hangs below its top position
    private float dist = 0;
    /**
     * Callers set this directly; `update` reads it to pick the speed and, after an upward trip,
     * sets it back to `Still`.
     */
    private State state = State.Still;

    private static final float SPEED_UP = 4f;
    private static final float SPEED_DOWN = 4f;
    /**
     * Positive while rising and negative while descending, because `update` subtracts it from
     * `dist`; `getVelocityY` exposes it.
     */
    private float speed = 0;

    /**
     * Kept so `update` can tick it each frame and `drawBasket` can read its highlight state.
     */
    private final SimpleActionTokenContactHandler atch;

    public SkyElevatorMain(SkyElevatorMainData d) {
        super(d, null);
        setRepresentation(new SkyElevatorRepresentation());

        // The offset is local to the body at `d.position`, so `-position.y - 2` puts this
        // 0.1-radius sensor at world y = -2, the same height `getSpawnInfo` uses; only hero
        // fixtures are matched.
        Fixture bottomSensor = Box2DUtils.createCircleFixture(body,
                0.1f,
                new Vector2(0, -body.getPosition().y - 2),
                0,
                0,
                FC.Neutral,
                new FC[]{FC.Hero},
                true,
                null);
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<Hero>(bottomSensor, Hero.class) {
                    @Override
                    public boolean removeMe() {
                        // Returning false keeps this handler registered for the elevator's whole
                        // life.
                        return false;
                    }

                    @Override
                    public void onBegin(Contact contact,
                                        Fixture fixtureA,
                                        Fixture fixtureB,
                                        Hero hero) {
                        super.onBegin(contact, fixtureA, fixtureB, hero);
                        // After the base handling, the touching hero gets a reference to this
                        // elevator.
                        hero.setSkyElevatorMain(SkyElevatorMain.this);
                    }
                }
        );

        // The 1.5-radius sensor is centred on the body and carries this entity as user data; it is
        // the area in which actors can act on the elevator.
        Fixture sensor = Box2DUtils.createCircleFixture(body,
                1.5f,
                new Vector2(),
                0,
                0,
                FC.Neutral,
                new FC[]{FC.Hero},
                true,
                this);
        atch = SL.get(Simulator.class).getContactListener().addHandler(
                new SimpleActionTokenContactHandler(sensor,
                        IActor.class,
                        new SkyElevatorMainActionToken(this))
        );
    }

    /**
     * Runs after the base update, so the state set by `open`/`move*`/`wait_` calls since the last
     * frame takes effect here.
     */
    @Override
    public void update(float dTime) {
        super.update(dTime);

        // `Opening` and `Closing` match no case, so `speed` keeps the value it had on the previous
        // frame.
        switch (state) {
            case Still:
                speed = 0f;
                break;
            case Up:
                speed = SPEED_UP;
                break;
            case Down:
                speed = -SPEED_DOWN;
                break;
        }

        // `dist` shrinks while rising and grows while descending; e.g. `Up` at 4 with a `dTime` of
        // 0.25 lowers `dist` by 1.
        float dist2 = dist - speed * dTime;
        dist = dist2;

        // Only upward trips stop by themselves: e.g. `dist` 0.5 and a `dTime` of 0.25 gives -0.5,
        // which is clamped to 0 with the state back to `Still`; downward trips run until another
        // call changes the state.
        if (state == State.Up) {
            if (dist <= 0) {
                dist = 0;
                state = State.Still;
                speed = 0f
                ;
            }
        }

        // Ticked every frame so the token handler's highlight can change over time.
        atch.update(dTime);
    }

    /**
     * Static, because movement is drawn from `dist` rather than simulated.
     */
    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    /**
     * Always false, so the entity never reports itself as dead.
     */
    @Override
    public boolean isDead() {
        return false;
    }

    /**
     * `Still` and `Opening` show the grate; `Up` and `Down` move the basket and move the basket
     * drawing to the front pass.
     */
    private enum State {
        Still,
        Up,
        Down,
        Opening,
        Closing
    }

    /**
     * Only the state changes; the grate animation switches in the representation's update.
     */
    public void open() {
        state = State.Opening;
    }

    public void close() {
        state = State.Closing;
    }

    /**
     * Sets the descending state and plays a sound that follows `d.position` through the callback.
     */
    public void moveDown() {
        state = State.Down;
        MusicManager.playDynamicSound("skyElevator", 1f, new MusicManager.IPositionCallback() {
            @Override
            public Vector2 getPosition() {
                return d.position;
            }
        });
    }

    /**
     * Starts the basket `d.position.y + 3` below the top, so it begins at world y -3; e.g. with
     * `position.y` 20, `dist` becomes 23 and the trip takes 23 / 4 = 5.75 s.
     */
    public void moveUp() {
        state = State.Up;
        MusicManager.playDynamicSound("skyElevator", 1f, new MusicManager.IPositionCallback() {
            @Override
            public Vector2 getPosition() {
                return d.position;
            }
        });
        dist = d.position.y + 3f;
    }

    public void wait_() {
        state = State.Still;
    }

    /**
     * Returns the signed speed from the last `update`.
     */
    public float getVelocityY() {
        return speed;
    }

    /**
     * World y of the basket: e.g. `position.y` 20 with `dist` 23 gives -3.
     */
    public float getBasketPositionY() {
        return d.position.y - dist;
    }

    @Override
    public SpawnInfo getSpawnInfo() {
        // Spawns at the elevator's x and at y = -2, the bottom sensor's height, with the
        // `Instantly` appear type and this entity's `sid`.
        return new SpawnInfo(new Vector2(d.position.x, -2),
                Hero.AppearType.Instantly,
                true,
                d.sid
        ) {
            @Override
            public void onSpawn() {

            }
        };
    }

    @Override
    public LeaveType getLeaveType() {
        return LeaveType.Instantly;
    }

    @Override
    public Vector2 getLeavePosition() {
        return d.position;
    }

    @Override
    public Direction4 getLeaveDirection() {
        return Direction4.Down;
    }

    @Override
    public int getSectorDX() {
        return 0;
    }

    /**
     * Negated, so a positive `distToBasket` yields a negative vertical sector offset.
     */
    @Override
    public int getSectorDY() {
        return -d.distToBasket;
    }

    @Override
    public boolean requiresHeroOnGround() {
        return false;
    }

    /**
     * True for `Still`, `Opening` and `Closing`, and false only while `Up` or `Down`.
     */
    public boolean isAtTop() {
        return !(state != State.Still && state != State.Closing && state != State.Opening);
    }

    private class SkyElevatorRepresentation extends Entity.Representation {
        public SkyElevatorRepresentation() {
            this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 10, 30);
        }

        /**
         * Spoke angle in radians; it turns 2 rad/s forward while rising and backward while
         * descending.
         */
        private float wheelRot = 0;

        private final TextureRegion base = TextureLoader.loadPacked("entities", "skyElevatorBase");
        private final TextureRegion basket = TextureLoader.loadPacked("entities", "skyElevatorBasket");
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "skyElevatorBasketGlow");
        private final TextureRegion wheel = TextureLoader.loadPacked("entities", "skyElevatorWheel");
        private final TextureRegion spoke = TextureLoader.loadPacked("entities", "skyElevatorSpoke");
        private final TextureRegion strap = TextureLoader.loadPacked("entities", "skyElevatorStrap");

        /**
         * Grate animation drawn on the basket; the current clip is chosen in `update`.
         */
        private final Animator grate = new Animator();

        /**
         * Pixel offsets use 8 pixels per world unit, so the basket sits `dist * 8` pixels below
         * its top spot.
         */
        private void drawBasket(SpriteBatch sb) {
            if (atch.isHighlighted()) {
                // Glow alpha follows the highlight percentage; the colour is reset to white right
                // after so later draws are not faded.
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                Vector2 pp = getPixelPositionTMP(d.position, -12.5f, 0 - dist * 8f - 5f, true, false);
                DrawUtils.draw(sb, glow, pp.x, pp.y);
                sb.setColor(Color.WHITE);
            }

            Vector2 pp = getPixelPositionTMP(d.position, -8.5f, 0 - dist * 8f, true, false);
            DrawUtils.draw(sb, basket, pp.x, pp.y);

            // The grate is shown only in `Opening` and `Still`.
            if (state == State.Opening || state == State.Still) {
                grate.draw(sb, pp.x + 7f, pp.y + 11f);
            }

            // The strap starts at `26 - dist*8` with height `dist*8 + 8`, so its top always ends
            // at 34 pixels; e.g. `dist` 2 gives start 10 and height 24.
            float oy = 26f - dist * 8f;

            pp = getPixelPositionTMP(d.position, -1, oy, true, false);
            DrawUtils.drawStretched(sb, strap, pp.x, pp.y, 1f, dist * 8f + 8f);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera camera) {
            super.drawFront(sb, camera);

            // While moving, the basket is drawn in the front pass; `draw` handles the other
            // states, so each frame draws it in exactly one pass.
            if (state == State.Down
                    || state == State.Up) {
                drawBasket(sb);
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera camera) {
            super.draw(sb, camera);

            Vector2 pp = getPixelPositionTMP(d.position, -40, 0, true);
            DrawUtils.draw(sb, base, pp.x, pp.y);

            pp = getPixelPositionTMP(d.position, -14, 26, true);
            DrawUtils.draw(sb, wheel, pp.x, pp.y);

            // Six spokes, each pi/3 apart, placed 3 pixels from the wheel's centre at +7/+7 and
            // shifted half a pixel sideways, rotated by `wheelRot`.
            for (int i = 0; i < 6; ++ i) {
                float rot = wheelRot + i * (float) Math.PI / 3f;
                DrawUtils.draw(sb, spoke,
                        pp.x + 7f + (float) Math.cos(rot) * 3f - (float) Math.cos(rot + Math.PI / 2) * .5f,
                        pp.y + 7f + (float) Math.sin(rot) * 3f - (float) Math.sin(rot + Math.PI / 2) * .5f,
                        rot
                        );
            }

            // Two 32-pixel straps at the same 1.0471976 rad angle, the second 3 pixels right and 1
            // pixel lower.
            pp = getPixelPositionTMP(d.position, -23.5f, 5f, true);
            DrawUtils.drawStretched(sb, strap, pp.x, pp.y, 32f, 1.f,  1.0471976f);
            DrawUtils.drawStretched(sb, strap, pp.x + 3f, pp.y - 1f, 32f, 1.f,  1.0471976f);

            if (state != State.Down && state != State.Up) {
                drawBasket(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            if (state == State.Up) {
                wheelRot += dTime * 2f;
            } else if (state == State.Down) {
                wheelRot -= dTime * 2f;
            }

            // Chosen every frame: the opening clip only while `Opening`, otherwise the closed
            // clip.
            if (state == State.Opening) {
                grate.set("skyElevatorGrateOpening");
            } else {
                grate.set("skyElevatorGrateClosed");
            }
            grate.update(dTime);
        }
    }

    /**
     * Read by Simple XML: `position` as an element, `sid` and `distToBasket` as attributes matched
     * by the constructor annotations.
     */
    public static class SkyElevatorMainData extends EntityData {
        @Attribute
        public final int distToBasket;

        public SkyElevatorMainData(@Element(name = "position") Vector2 position,
                                   @Attribute(name = "sid") long sid,
                                   @Attribute(name = "distToBasket") int distToBasket
        ) {
            super(position, sid);
            this.distToBasket = distToBasket;
        }
    }

    /**
     * Given to the action-token handler; `source` lets an actor that receives the token reach this
     * elevator.
     */
    public class SkyElevatorMainActionToken implements IActor.IActionToken {
        public final SkyElevatorMain source;

        public SkyElevatorMainActionToken(SkyElevatorMain source) {
            this.source = source;
        }

        /**
         * No condition: any actor may act on the elevator in any state.
         */
        @Override
        public boolean canBeActedOn(IActor actor) {
            return true;
        }
    }
}
