/*
 * Runs a collectible pickup that, once touched by a hero or worm, flies to the level's gate and is
 * marked collected on arrival. A state machine drives it: `active` while idle; `moving` after
 * `collect`, steering the kinematic body to the gate's docking position; then one frame of
 * `exploding` before `finished`. Contact handlers and the idle glow stay only while `active`, and
 * a light keyed by `sid` lives until `destroy`. `update` finds the gate lazily and forces
 * `finished` once the gate is opened, which also hides the sprite and makes `isCollected` true.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;
import entities.worm.Worm;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class Sliver extends Entity<Sliver.SliverData> {
    public static class SliverData extends EntityData {
        public SliverData(@Element(name = "position") Vector2 position,
                             @Attribute(name = "sid") long sid
        ) {
            super(position, sid);
        }
    }

    private final StateMachine sm = new StateMachine();

    /**
     * Found by `update` from the entity list; the `moving` state reads it, so it must be set
     * before that state runs.
     */
    private SliverGate gate = null;

    /**
     * Idle glow effect; its remove checker ends it once the pickup leaves `active`.
     */
    private final ParticleEffect peStatic;

    public Sliver(SliverData d) {
        super(d, null);

        setRepresentation(new SliverRepresentation());

        // Sensor fixture matched against both hero and worm fixtures; either one triggers
        // collection.
        Fixture main = Box2DUtils.createCircleFixture(body,
                0.5f,
                new Vector2(),
                0,
                0,
                FC.Neutral,
                new FC[]{FC.Hero, FC.Worm},
                true,
                this);
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
                    @Override
                    public boolean removeMe() {
                        // Unregisters once the state is no longer `active`, so later touches stop
                        // calling `collect`.
                        return !sm.isActive("active");
                    }

                    @Override
                    public void onBegin(Contact contact,
                                        Fixture fixtureA,
                                        Fixture fixtureB,
                                        Hero hero) {
                        collect();
                    }
                }
        );
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<Worm>(main, Worm.class) {
                    @Override
                    public boolean removeMe() {
                        return !sm.isActive("active");
                    }

                    @Override
                    public void onBegin(Contact contact,
                                        Fixture fixtureA,
                                        Fixture fixtureB,
                                        Worm worm) {
                        collect();
                    }
                }
        );

        // Same life rule as the contact handlers: removed as soon as `active` ends, never paused.
        peStatic = SL.get(ParticleManager.class).add(
                "diamondGlow1",
                d.position.x,
                d.position.y,
                new ParticleManager.RemoveChecker() {
                    @Override
                    public boolean shouldRemove() {
                        return !sm.isActive("active");
                    }
                },
                new ParticleManager.PauseChecker() {
                    @Override
                    public boolean isPaused() {
                        return false;
                    }
                }
        );

        // Registered under `d.sid`, the key `destroy` uses to remove it.
        SL.get(Darkness.class).addLight(
                d.position.x,
                d.position.y,
                Darkness.LightSize.Medium,
                "lightDiamond",
                d.sid
        );

        // The resting state; the contact handlers and idle glow test for it by name.
        sm.addState("active", new StateMachine.BaseState() {
        }, true);
        // Flies to the gate's docking position with a trail effect that lasts only while this
        // state is active.
        sm.addState("moving", new StateMachine.BaseState() {
            private ParticleEffect peDynamic;
            // Time spent in this state, used to limit speed during the first frames.
            private float accum = 0;

            @Override
            public void onEnter() {
                SL.get(ParticleManager.class).add(
                        "sliverCollect1",
                        d.position.x,
                        d.position.y
                );

                peDynamic = SL.get(ParticleManager.class).add(
                        "sliverMoving1",
                        d.position.x,
                        d.position.y,
                        new ParticleManager.RemoveChecker() {
                            @Override
                            public boolean shouldRemove() {
                                return !sm.isActive("moving");
                            }
                        },
                        new ParticleManager.PauseChecker() {
                            @Override
                            public boolean isPaused() {
                                return false;
                            }
                        }
                );
            }

            @Override
            public String update(float dTime) {
                // Speed is twice the remaining distance clamped to 6..15, then capped by `accum *
                // 30`: e.g. 5 units away gives 10, but only 3 after 0.1 s; 1 away gives 6 and 20
                // away gives 15.
                float dst = gate.getSliverDockingPosition().dst(d.position);
                float speed = Math.min(15f, Math.max(6f, dst * 2f));
                // ramp up from standstill
                speed = Math.min(accum * 30f, speed);

                boolean reachedGate = Box2DUtils.moveByVelocity(
                        body, gate.getSliverDockingPosition(), speed
                );
                // Incremented after the move, so the first frame moves at speed 0.
                accum += dTime;

                // The effect position is in pixels, 8 per world unit.
                peDynamic.setPosition(d.position.x * 8f,
                        d.position.y * 8f);

                // When `moveByVelocity` reports the target reached, the pickup moves on to
                // `exploding`.
                if (reachedGate) {
                    return "exploding";
                }
                return null;
            }
        });
        // Emits a burst on entry and gives way to `finished` on its first update.
        sm.addState("exploding", new StateMachine.BaseState() {
            @Override
            public void onEnter() {
                SL.get(ParticleManager.class).add(
                        "sliverCollect1",
                        d.position.x,
                        d.position.y
                );
            }

            @Override
            public String update(float dTime) {
                return "finished";
            }
        });
        // Final state: nothing runs, the sprite is hidden, and `isCollected` returns true.
        sm.addState("finished", new StateMachine.BaseState() {
            @Override
            public void onEnter() {
            }
        });
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // The state machine runs before the gate lookup, so on the frame the gate is found, any
        // `moving` update has already run.
        sm.update(dTime);

        if (gate == null) {
            List<Entity<?>> allEntities = SL.get(EntityManager.class).getAll_();
            // Scans every entity without stopping early, so the last `SliverGate` in the list
            // wins; the scan repeats each frame until one is found.
            for (Entity<?> entity : allEntities) {
                if (entity instanceof SliverGate) {
                    gate = (SliverGate) entity;
                }
            }
        }

        // Applied every frame while the gate is open, so the pickup ends up in `finished` whatever
        // state it was in.
        if (gate != null && gate.isOpened()) {
            sm.setState("finished");
        }
    }

    private class SliverRepresentation extends Entity.Representation {
        public SliverRepresentation() {
            this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 2f, 2f);
        }

        private final TextureRegion tr = TextureLoader.loadPacked("entities", "sliver");

        /**
         * Random starting angle in [0, pi), so several slivers do not spin in step.
         */
        private float rot = MathUtils.randomFloat(0f, MathUtils.PI);

        @Override
        public void draw(MySpriteBatch sb, Camera camera) {
            super.draw(sb, camera);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera camera) {
            super.drawFront(sb, camera);

            // Drawn in the front pass until the state machine reaches `finished`.
            if (!sm.isActive("finished")) {
                Vector2 pp = getPixelPositionTMP(d.position, 0f, 0f, false);
                DrawUtils.draw(sb, tr, pp.x, pp.y, rot);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Spins at 1 rad/s normally and five times faster while flying to the gate.
            float rotScale = sm.isActive("moving") ? 5f : 1f;
            rot += dTime * rotScale;
        }
    }

    /**
     * Entered from either contact handler; it starts the flight to the gate.
     */
    public void collect() {
        sm.setState("moving");
    }

    /**
     * Kinematic, so `moveByVelocity` can move it while gravity does not act on it.
     */
    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);

        // Removes the light added in the constructor, found by the same `sid`.
        SL.get(Darkness.class).removeLight(d.sid);
    }

    /**
     * Always false; finishing only hides the sliver, and the entity is not reported dead.
     */
    @Override
    public boolean isDead() {
        return false;
    }

    public boolean isCollected() {
        return sm.isActive("finished");
    }
}
