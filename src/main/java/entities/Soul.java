/*
 * A small kinematic entity that travels from a source to an ISoulTarget and, on arrival, calls the
 * target's changeTo with the hero and itself. A state machine drives the trip: a half-second
 * pause, a rise of 3 units above the start point that is skipped when the target is the Hero, a
 * one-second hover, an accelerating flight to the target's current position, a short pause and the
 * final done state, which also makes isDead true. As a controllable with a velocity-based camera
 * it gives the camera its position and velocity, and a zoom that switches from the source's value
 * to the target's once the rise ends. Without death it also drags a particle trail that follows it
 * and is removed once done.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import control.IControllable;

import entities.hero.Hero;

import music.MusicChoice;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.SpriteSheet;
import utils.StateMachine;
import utils.VisualArea;

/**
 * A soul flies to the target for which it was created.
 */
public class Soul extends Entity<Soul.SoulData> implements IControllable, ICenterOfAttention {

    public static class SoulData extends EntityData {
        /**
         * Decides whether the trail is created: it exists only when this is false.
         */
        private boolean withDeath;
        public SoulData(Vector2 position, boolean withDeath, long sid) {
            super(position, sid);
            this.withDeath = withDeath;
        }


    }

    private class SoulRepresentation extends Representation {
        public SoulRepresentation() {
            // A tiny 0.1 by 0.1 visual area that follows the soul's position.
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override public float getY() {
                    return d.position.y;
                }

                @Override public float getX() {
                    return d.position.x;
                }
            }, 0.1f, 0.1f);
        }
        @Override public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            getPixelPositionTMP(d.position, 0, 0, false);

        }


        @Override public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
        }

        private final SpriteSheet main = new SpriteSheet("entities", "soul", 1, new int[]{1}, new float[] {1.0f}, new boolean[]{true}, 1, 1);
    }

    private final StateMachine sm = new StateMachine();
    /**
     * Base speed for the flight: the speed cap grows by 2 * SPEED per second until it reaches 3.5
     * * SPEED.
     */
    private static final float SPEED = 10;
    private final ISoulTarget target;
    private final Hero h;
    /**
     * Zoom of the source and of the target, read once at construction.
     */
    private final float oldZoomMultiplicator, targetZoomMultiplicator;

    private final ParticleEffect powder; //if withDeath == false
    /**
     * Copied so that the rise is measured from the spawn point while d.position moves.
     */
    private final Vector2 startPos;

    public Soul(SoulData d, Hero h, ISoulTarget source, final ISoulTarget target) {
        super(d, null);

        this.oldZoomMultiplicator = source.getZoomMultiplicator();
        this.targetZoomMultiplicator = target.getZoomMultiplicator();

        setRepresentation(new SoulRepresentation());

        this.target = target;
        this.h = h;
        startPos = new Vector2(d.position);
        Box2DUtils.createCircleFixture(body, 0.1f, 0, 0, FC.Enemy, new FC[] {}, true, this);

        if(!d.withDeath) {
            // The trail is removed once the soul reaches done and is never paused.
            powder = SL.get(ParticleManager.class).add("soulPowder1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
                @Override public boolean shouldRemove() {
                    return sm.isActive("done");
                }
            }, new ParticleManager.PauseChecker() {
                @Override public boolean isPaused() {
                    return false;
                }
            });
        } else {
            powder = null;
        }

        // A short pause before leaving.
        sm.addState("start", new StateMachine.TimedState(0.5f, "leavingBody"));
        sm.addState("leavingBody", new StateMachine.BaseState() {
            @Override public String update(float dTime) {
                // A Hero target skips the rise and the hover and is flown to at once.
                if(target instanceof Hero) {
                    return "movingToTarget";
                }
                //move upward
                float dist2 = d.position.dst2(startPos.x, startPos.y + 3);
                boolean reached = Box2DUtils.moveByVelocity(body, startPos.x, startPos.y + 3, Math.max(1, 2 * dist2));
                if (!reached) return null;
                return "searchingTarget";
            }
        });
        // Waits one second at the top of the rise before the flight.
        sm.addState("searchingTarget", new StateMachine.TimedState(1.0f, "movingToTarget") {

        });
        sm.addState("movingToTarget", new StateMachine.BaseState() {
            // Speed cap for the flight; it starts at 0 and is kept between frames in this state
            // object.
            float maxSpeed = 0;
            @Override public String update(float dTime) {
                // Grows by 20 per second until it reaches 35; since the check comes before the
                // add, it can end slightly above 35.
                if (maxSpeed < SPEED * 3.5) {
                    maxSpeed += SPEED * 2 * dTime;
                }

                float dist = d.position.dst(target.getPosition());
                // Actual speed is min(cap, 2 * dist) but never below 4: with a cap of 10 at
                // distance 20 it flies at 10, and at distance 1 it flies at 4.
                // target.getPosition() is read every frame, so a moving target is followed.
                boolean reached = Box2DUtils.moveByVelocity(body, target.getPosition(), Math.max(4, Math.min(maxSpeed , 2 * dist)));
                if (!reached) return null;
                return "atTarget";
            }
        });
        sm.addState("atTarget", new StateMachine.TimedState(0.1f, "done") {
            @Override public void onEnter() {
            }
        });
        sm.addState("done", new StateMachine.BaseState() {
            @Override public void onEnter() {
                // The hand-over to the target runs once, on entering done; the same state also
                // ends the trail and makes isDead true.
                target.changeTo(h, Soul.this);
            }
        });

        sm.setState("start");

    }

    @Override protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
    }

    @Override public boolean isDead() {
        return sm.isActive("done");
    }

    @Override public Vector2 getCenterPosition() {
        return d.position;
    }

    @Override public void update(float dTime) {
        super.update(dTime);

        if(powder != null) {
            // The trail position is d.position scaled by 8.
            powder.setPosition(d.position.x* 8.0f, d.position.y*8.0f);
        }
        sm.update(dTime);
    }

    /**
     * Input is ignored; the soul moves only through its state machine.
     */
    @Override public void left(boolean on) {

    }

    @Override public void right(boolean on) {

    }

    @Override public void actionA(boolean on) {

    }

    @Override public void actionB(boolean b) {

    }

    @Override public void onControlStart() {

    }

    @Override public void onControlEnd() {

    }

    @Override public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    @Override public CameraStyle getCameraStyle() {
        return CameraStyle.VelocityBased;
    }

    public boolean withDeath() {
        return d.withDeath;
    }

    @Override public float getZoomOffset() {
        return 0;
    }

    @Override public float getZoomMultiplicator() {
        float z = targetZoomMultiplicator;
        // The source's zoom holds while the soul waits and rises, and the target's zoom holds from
        // the hover on.
        if(sm.isActive("start") || sm.isActive("leavingBody")) z = oldZoomMultiplicator;
        return z;
    }

    @Override public float getZoomSpeed() {
        return 0.2f;
    }

    @Override public MusicChoice getMusicChoice() {
        return null;
    }

    @Override public float getTimeScale() {
        return 1.0f;
    }

    @Override public float getTimeScaleSpeed() {
        return 1.0f;
    }


    /**
     * Implemented by both the source and the target of a soul: the position to fly to, a zoom
     * multiplier, and changeTo, called once on arrival.
     */
    public interface ISoulTarget {
        Vector2 getPosition();
        void changeTo(Hero h, Soul source);
        float getZoomMultiplicator();
    }
}
