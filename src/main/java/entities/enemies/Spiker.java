/*
 * Runs a rail-walking enemy through a string-keyed state machine. It patrols in "moving", stands
 * in "armed" for five seconds after striking the hero, and switches to "hiding" for getHideTime()
 * seconds after a boomerang hit. When a worm's heading fails the angle test in the worm callback,
 * it goes through "dying" to "dead". Sensors built in the constructor feed these states: a hero
 * sensor, two wall probes, and circle fixtures for worms and boomerangs. The moving state writes
 * speed, facing and rot, which moveXOnRail and the representation read every frame.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IHitCB;
import entities.advancedWalker.AdvancedWalker;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import rail.RailCart;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class Spiker extends AdvancedWalker<Spiker.SpikerData> {
    public class SpikerRepresentation extends Representation {
        protected final Animator animator = new Animator();

        /**
         * The visual area reads d.position on every call through the callback, so it follows the
         * body; its size is 3 by 2.
         */
        public SpikerRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 3, 2);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera camera) {
            super.draw(sb, camera);
            // shake during the last second of hiding
            float offsetX = sm.isActive("hiding") ? (((1 - sm.percentageFinished()) * getHideTime() < 1) ? MathUtils.randomFloat(-.5f, .5f) : 0) : 0;
            // offsetX jitters by a random -0.5..0.5 only while the hide time left, (1 - fraction)
            // * getHideTime(), is under one second. For example, with 5 s and 85% done, 0.75 s
            // remain, so the sprite shakes.
            Vector2 pp = getPixelPositionTMP(d.position, 8 + offsetX, 8, false);
                // For the 0.2 s after a boomerang hit, the batch is ended and restarted with
                // beginWith, whose first argument falls from 1 to 0 as hitTimer runs. The plain
                // batch is begun again afterwards so that later draws in the frame still have an
                // open batch.
                if (hitTimer.isFinished()) {
                    animator.draw(sb, pp.x, pp.y, rot);
                } else {
                    sb.end();
                    sb.beginWith(1 - hitTimer.percentageFinished(), 1);
                    animator.draw(sb, pp.x, pp.y, rot);
                    sb.endWith();
                    sb.begin();
                }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // Armed and the fallback branch both use spikerArmed, so moving, dying and dead share
            // it; only hiding shows a different animation.
            if (sm.isActive("armed")) {
                animator.set("spikerArmed");
            } else if(sm.isActive("hiding")) {
                animator.set("spikerHiding");
            } else {
                animator.set("spikerArmed");
            }
        }
    }

    /**
     * Wall probes on the left and right flanks; a hit on either one turns the spiker away from
     * that side.
     */
    private final BeginEndContactHandler leftCH;
    private final BeginEndContactHandler rightCH;

    /**
     * Set only by the dead state; every contact handler's removeMe returns it, and so does isDead.
     */
    private boolean dead = false;
    /**
     * Walking speed factor: it ramps up in moving and is zeroed on entering armed or hiding, and
     * moveXOnRail multiplies it by 2.5.
     */
    private float speed = 0f;
    /**
     * Body tilt in radians, eased toward the slope angle while moving. It is also the reference
     * for the worm angle test and for where stomp particles appear.
     */
    float rot = 0;
    private final Fixture main;


    /**
     * facingRight is serialized and is also flipped at runtime by the moving state.
     */
    public static class SpikerData extends AdvancedWalker.AdvancedWalkerData {
        @Attribute
        private boolean facingRight;

        public SpikerData(@Element(name="position") Vector2 position, @Attribute(name="facingRight") boolean facingRight, @Attribute(name="sid") long sid) {
            super(position, sid);
            this.facingRight = facingRight;
        }
    }

    /**
     * Package-visible, so the representation and Spiker2 can query the active state.
     */
    final StateMachine sm = new StateMachine();
    private final FixtureFixtureContactHandler<IHitCB> hitCH;
    /**
     * Flash timer of 0.2 s, zeroed in the constructor and restarted by each boomerang hit that
     * starts hiding.
     */
    private final Timer hitTimer = new Timer(0.2f);

    public Spiker(SpikerData d) {
        super(d, null, new Vector2(0,-.555f), RailCart.EndBehaviour.Stop, 0.5f, .8f);
        setRepresentation(new SpikerRepresentation());
        this.hitTimer.setToZero();

        // main collides with solids and neutrals; sensor has the same shape but only overlaps the
        // hero, and moving reads it through hitCH.
        main = Box2DUtils.createWalkerFixture(this.body, 1.6f, 1.1f, 160, 0, FC.Enemy, new FC[] {FC.Solid, FC.Neutral}, false, this);
        Fixture sensor = Box2DUtils.createWalkerFixture(this.body, 1.6f, 1.1f, 160, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
        this.hitCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensor, IHitCB.class) {
            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        // Worm-only sensor that compares the worm's heading with rot - π/2. Within π/2 of it the
        // worm takes 0.1 damage; otherwise the spiker dies. With rot 0, a worm heading -π/2 is at
        // distance 0 and gets hurt, while one heading π/2 is at distance π and kills the spiker.
        Box2DUtils.createCircleFixture(body, .7f, new Vector2(0, 0), 0, 0, FC.Enemy, new FC[] {FC.Worm}, true, new IWormTarget() {
            @Override
            public void hurt(Worm worm) {
                float wormRot = worm.getDirection();
                // a worm coming from the spiked side gets hurt, otherwise the spiker dies
                if (Math.abs(MathUtils.getSignedAngleDist(wormRot, rot - (float) Math.PI / 2)) < Math.PI/2) {
                    worm.hurt(0.1f);
                    return;
                }
                // dying becomes dead on the next state update. The debris uses the body's current
                // velocity as its base.
                sm.setState("dying");
                Vector2 vel = new Vector2(body.getLinearVelocity());
                // Five chunks fly within one radian of the worm's heading with 0–20 added speed; i
                // 0–1 use spikerChunk1, i 2–3 spikerChunk3 and i 4 spikerChunk2.
                for (int i = 0; i < 5; i++) {
                    Vector2 pos = MathUtils.offsetVector2(d.position, 0, 0);
                    float dir = wormRot + MathUtils.randomFloat(-1, 1);
                    float speed = MathUtils.randomFloat(0, 20);
                    Vector2 sVel = MathUtils.offsetVector2(vel, speed * (float)Math.cos(dir), speed * (float)Math.sin(dir));
                    String index = "spikerChunk1";
                    if (i > 3) {
                        index = "spikerChunk2";
                    } else if (i > 1) {
                        index = "spikerChunk3";
                    }
                    SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(pos, sVel, 2, TextureLoader.loadPacked("entities", index), 0.2f, dir, MathUtils.randomFloat(-.05f, .05f)));
                }
                SL.get(ParticleManager.class).add("spikerExplode1", d.position.x, d.position.y);
            }
        });
        // Boomerang and hero sensor set 0.2 below center. A hit hides the spiker only from moving,
        // so hits while armed or hiding change nothing, and it cannot be aimed at while hiding.
        Box2DUtils.createCircleFixture(body, .7f, new Vector2(0, -0.2f), 0, 0, FC.Enemy, new FC[] {FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
            @Override
            public Vector2 getPosition() {
                return d.position;
            }

            @Override
            public void hit(Boomerang b) {
                if (sm.isActive("moving")) {
                    hitTimer.reset();
                    sm.setState("hiding");
                }
            }

            @Override
            public boolean isAimableAt(Vector2 fromPosition) {
                return !sm.isActive("hiding");
            }
        });

        // Probes of 0.1 by 0.1 at x ±0.8, y 0.45 on the body, sensing solids only.
        leftCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, .1f, .1f, new Vector2(-.8f, .45f), 0, 0, FC.Enemy, new FC[]{FC.Solid}, true, null)) {
            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        rightCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, .1f, .1f, new Vector2(.8f, .45f), 0, 0, FC.Enemy, new FC[]{FC.Solid}, true, null)) {
            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        // Initial state, set by the true flag. Each update strikes an overlapping hero, ramps
        // speed, picks a facing and then eases rot toward the slope.
        sm.addState("moving", new StateMachine.BaseState(){
            @Override
            public String update(float dTime) {
                // Hitting the hero with strength 5 from the spiker's position switches to armed;
                // if canBeHit is false, the spiker keeps walking.
                if (hitCH.isHitting() && !sm.isActive("hiding")) {
                    IHitCB h = hitCH.getFirstHit();
                    if (h.canBeHit()) {
                        h.hit(new Vector2(d.position.x, d.position.y), 5);
                        return "armed";
                    }
                }
                // Speed grows by 0.01 per update, not per second, and is capped at
                // calculateSpeed(); going from 0 to 1.5 takes 150 updates.
                speed = Math.min(speed + 0.01f, calculateSpeed());
                // Wall probes take priority over rail edges. At an edge the spiker turns only if
                // it is still heading over it, so it does not flip back on the next frame.
                if (leftCH.isHitting()) {
                    d.facingRight = true;
                } else if( rightCH.isHitting()) {
                    d.facingRight = false;
                } else if (rc.isAtRightEdge() && d.facingRight) {
                    d.facingRight = false;
                } else if (rc.isAtLeftEdge() && !d.facingRight){
                    d.facingRight = true;
                }
                // Flat ground, or being off the rail, targets 0; right and left slopes target -π/4
                // and π/4.
                float desRot = 0;
                if (rc.isAttached()) {
                    if (rc.getGroundType() == RailCart.GroundType.RightSlope) {
                        desRot = -(float) Math.PI / 4;
                    } else if (rc.getGroundType() == RailCart.GroundType.LeftSlope) {
                        desRot = (float) Math.PI / 4;
                    }
                }
                // Each step is proportional to the remaining gap, so rot approaches the target
                // exponentially. Going from 0 toward -π/4 at dTime 1/60 moves about 0.785 * 6 / 60
                // ≈ 0.079 in the first frame.
                float diff = Math.abs(rot - desRot);
                if (rot < desRot) {
                    rot += dTime * diff * 6;
                } else if (rot > desRot)  {
                    rot -= dTime * diff * 6;
                }
                while (rot > Math.PI) rot -= (float) Math.PI;
                while (rot < -Math.PI) rot += (float) Math.PI;

                return null;
            }
        }, true);

        // Entered after striking the hero: the spiker stands still for 5 s, then returns to moving
        // with speed 0 so that speed ramps up again.
        sm.addState("armed", new StateMachine.BaseState(){
            private final Timer armedTimer = new Timer(5);
            @Override
            public void onEnter() {
                speed = 0;
                armedTimer.reset();
                // Particles spawn 0.3 units along rot - π/2 from the center, which is straight
                // down when rot is 0.
                float px = d.position.x + (float)Math.cos(rot - Math.PI / 2) * 0.3f;
                float py = d.position.y + (float)Math.sin(rot - Math.PI / 2) * 0.3f;
                SL.get(ParticleManager.class).add("spikerStomp1", px, py, rot);
                MusicManager.playSound("spikerStop", 1, d.position);
            }

            @Override
            public String update(float dTime) {
                armedTimer.update(dTime);
                if (armedTimer.isFinished()) {
                    return "moving";
                }
                return null;
            }
        });

        sm.addState("hiding", new StateMachine.BaseState(){
            // The length is read from getHideTime() while the constructor runs, so a subclass
            // override applies here.
            private final Timer hidingTimer = new Timer(getHideTime());
            @Override
            public void onEnter() {
                speed = 0;
                hidingTimer.reset();
                float px = d.position.x + (float)Math.cos(rot - Math.PI / 2) * 0.3f;
                float py = d.position.y + (float)Math.sin(rot - Math.PI / 2) * 0.3f;
                SL.get(ParticleManager.class).add("spikerStomp1", px, py, rot);
            }

            // Exposes the timer's progress so the representation can shake during the final
            // second.
            @Override
            public float percentageFinished() {
                return hidingTimer.percentageFinished();
            }

            @Override
            public String update(float dTime) {
                hidingTimer.update(dTime);
                if (hidingTimer.isFinished()) {
                    return "moving";
                }

                return null;
            }
        });

        // Passes straight to dead on its next update.
        sm.addState("dying", new StateMachine.BaseState(){
            @Override
            public String update(float dTime) {
                return "dead";
            }
        });

        // Setting dead removes the three contact handlers and makes isDead true.
        sm.addState("dead", new StateMachine.BaseState(){
            @Override
            public void onEnter() {
                dead = true;
            }
        });

        sm.addState("turning", new StateMachine.BaseState());
    }

    protected float getHideTime() {
        return 5;
    }

    protected float calculateSpeed() {
        return 1.5f;
    }

    /**
     * Runs the walker update first, then the state machine, then the flash timer.
     */
    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);
        hitTimer.update(dTime);
    }

    @Override
    protected boolean shouldLeaveRail() {
        return false;
    }

    /**
     * The spiker keeps its vertical motion off the rail but gets no horizontal motion in the air.
     */
    @Override
    protected float moveY(float dTime, float oldVy) {
        return oldVy;
    }

    @Override
    protected float moveXInAir(float dTime, float oldVx) {
        return 0;
    }

    /**
     * Rail velocity is 2.5 × speed, signed by facing, and only while moving: speed 1.5 gives
     * ±3.75, and every other state gives 0.
     */
    @Override
    protected float moveXOnRail() {
        if(sm.isActive("moving")) {
            if (d.facingRight) {
                return 2.5f * speed;
            } else {
                return -2.5f * speed;
            }
        } else {
            return 0;
        }
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    protected boolean canEnterRail() {
        return true;
    }
}
