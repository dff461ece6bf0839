/*
 * A stone gate that stays shut until every Sliver entity in the level is collected, then sinks out
 * of the way when open() is called, either animated or silently. The blocking panel sits on its
 * own kinematic body, while the static base body holds a flat sensor whose action token can be
 * acted on only while the gate is closed and all slivers are collected. A state machine runs
 * closed, then opening, then open: opening plays effects, holds for half of its five seconds and
 * then drives the panel down, and open snaps the panel to its final place. At construction the
 * open state is restored from the save data, and update must run every frame to refresh the sliver
 * check, the state machine and the contact handler.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.List;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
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

public class SliverGate extends Entity<SliverGate.SliverGateData> {
    /**
     * Carries only the position and save id, both read from XML through the Simple annotations;
     * the sid is also the key under which the saved open flag is looked up.
     */
    public static class SliverGateData extends Entity.EntityData {
        public SliverGateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }



    /**
     * Holds one of the states closed, opening or open; the token check, the shake in draw and
     * isOpened all read it.
     */
    private final StateMachine sm = new StateMachine();

    /**
     * Length of the opening state in seconds, after which it hands over to open; the panel only
     * moves during its second half.
     */
    private static final float OPEN_TIME = 5f;

    private class SliverGateRepresentation extends Representation {
        public SliverGateRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 3.0f, 8.0f);
        }

        /**
         * Draws the panel at the moving body rather than at d.position, so it follows the sinking
         * body; while opening it jitters by up to one pixel sideways every frame.
         */
        @Override public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            float shakeDX = sm.isActive("opening") ? MathUtils.randomFloat(-1.0f, 1.0f) : 0.0f;

            Vector2 pp = getPixelPositionTMP(movingBody.getPosition(), -11.0f + shakeDX, -31.0f, false);
            DrawUtils.draw(sb, gate, pp.x, pp.y);

            // One knob per sliver in two columns 6 pixels apart, with rows going down: sliver 0 at
            // (6,45), 1 at (12,45), 2 at (6,39) from the panel corner. The slivers list is filled
            // in the entity's first update, so drawing relies on update having run first.
            int i = 0;
            for(Sliver s: slivers) {
                int ix = (i % 2);
                int iy = (i / 2);
                DrawUtils.draw(sb, knob, pp.x + 6.0f + ix*6, pp.y + 45.0f - iy*6);
                if(s.isCollected()) {
                    // The glow sprite is placed 3 pixels left of and below its knob.
                    DrawUtils.draw(sb, knobGlow, pp.x + 6.0f + ix*6 - 3, pp.y + 45.0f - iy*6 - 3);
                }
                i++;
            }
        }

        @Override public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            // The base is drawn at the fixed startPosition, so it stays put while the panel sinks.
            Vector2 pp = getPixelPositionTMP(startPosition, -11.0f, -34.0f, false);
            DrawUtils.draw(sb, base, pp.x, pp.y);
        }

        @Override public void update(float dTime) {
            super.update(dTime);
        }


        private final TextureRegion gate = TextureLoader.loadPacked("entities", "stoneGate"), base = TextureLoader.loadPacked("entities", "stoneGateBase"),
        knob = TextureLoader.loadPacked("entities", "sliverGateKnob"), knobGlow = TextureLoader.loadPacked("entities", "sliverGateKnobGlow");



    }

    /**
     * startPosition is where the closed panel sits; endPosition lies HEIGHT units lower, where the
     * open panel rests.
     */
    private final Vector2 startPosition = new Vector2(), endPosition = new Vector2();

    private final static float HEIGHT = 7.0f, WIDTH = 2.0f;



    public SliverGate(SliverGateData d) {
        super(d, null);

        startPosition.set(d.position);
        endPosition.set(d.position.x, d.position.y - HEIGHT);
        // Slivers dock 2 units above the gate's position.
        sliverDockingPosition.set(d.position.x, d.position.y + 2.0f);

        setRepresentation(new SliverGateRepresentation());
        // The panel gets its own kinematic body so that it can be moved by velocity and teleported
        // without moving the static base body that carries the sensor.
        movingBody = Box2DUtils.createBody(d.position, BodyDef.BodyType.KinematicBody);
        Box2DUtils.createPolygonFixture(movingBody, WIDTH, HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[]{FC.Hero, FC.Boomerang}, false, this);
        // A thin sensor 3 units below the position, on the static body, so it stays in place as
        // the panel moves; only Hero contacts count.
        final Fixture sensor = Box2DUtils.createPolygonFixture(body, 3.3f, 0.1f, new Vector2(0, -3.0f), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
        // The handler is kept so that update can advance it every frame.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new SliverGateActionToken(this)));

        sm.addState("closed", new StateMachine.BaseState() {
            @Override public String update(float dTime) {
                super.update(dTime);
                return null;
            }
        });

        sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
            @Override public void onEnter() {
                // Smoke, camera shake and sound happen once, on entering the state.
                SL.get(ParticleManager.class).add("stoneGateSmoke1", d.position.x, d.position.y - 3.3f);
                Camera.shakeCamera(5.5f, 1.5f, 0.5f, 0.7f);
                MusicManager.playSound("bigGateOpen", 1.0f, d.position);
            }

            @Override public String onUpdate(float dTime) {

                // per runs from 0 to 1 over OPEN_TIME. In the first half the panel holds still;
                // after that it falls at HEIGHT / (OPEN_TIME/2) = 7 / 2.5 = 2.8 units per second,
                // which covers the full 7 units in the remaining 2.5 seconds.
                float per = percentageFinished();
                if(per > 0.5f) {
                    movingBody.setLinearVelocity(0, -(startPosition.y - endPosition.y) / (OPEN_TIME/2.0f));
                } else {
                    movingBody.setLinearVelocity(0, 0);
                }

                // The threshold (per - 0.5) * 2 is at or below zero up to halfway and climbs to 1
                // at the end, so the rubble thins out as the panel sinks.
                if(MathUtils.randomFloat() > (per - 0.5f) * 2.0f) {
                    boolean right = MathUtils.randomBool();
                    float x = d.position.x + (right ? MathUtils.randomFloat(0, 1.0f) : -MathUtils.randomFloat(0, 1.0f));
                    // d.position.y - endPosition.y equals HEIGHT, so spawn heights span from 3.5
                    // above the position to 3.5 below it.
                    float y = d.position.y + 3.5f - (((float)MathUtils.randomFloat()) * (d.position.y - endPosition.y)  );
                    SL.get(ParticleManager.class).add("stoneGate1", x, y, right ? MathUtils.PI : 0);
                }

                return null;
            }
        });

        sm.addState("open", new StateMachine.BaseState() {
            // Snapping here covers both the silent path and the end of opening, and it zeroes any
            // velocity left over from the timed fall.
            @Override public void onEnter() {
                moveToOpenPosition();
            }
        });

        // A gate opened earlier starts directly in open, with its panel already at endPosition and
        // without any effects.
        if(SaveManager.isSliverGateOpened(d.sid)) {
            sm.setState("open");
        } else {
            sm.setState("closed");
        }
    }



    private final ActionTokenContactHandler atch;
    public class SliverGateActionToken implements IActor.IActionToken {
        public final SliverGate source;
        public SliverGateActionToken(SliverGate source) {
            this.source = source;
        }

        @Override public boolean canBeActedOn(IActor actor) {
            // Acting is allowed only while the gate is closed and every sliver is collected.
            return sm.isActive("closed") && allSliversCollected;
        }
    }


    /**
     * Null until the first update, when it is filled once and never refreshed, so all slivers must
     * already be in the EntityManager at that point.
     */
    private List<Sliver> slivers = null;
    private boolean allSliversCollected = false;
    @Override public void update(float dTime) {
        super.update(dTime);

        if(slivers == null) {
            //get all the slivers

            slivers = new ArrayList<>();

            List<Entity<?>> entities = SL.get(EntityManager.class).getAll_();
            for(Entity<?> e: entities) {
                if(e instanceof Sliver) {
                    slivers.add((Sliver)e);
                }
            }
        }

        // Recomputed every frame; with no slivers in the list it stays true, so the gate accepts
        // actions as soon as it is closed.
        allSliversCollected = true;
        for(Sliver s: slivers) {
            if(!s.isCollected()) allSliversCollected = false;
        }

        // The state machine runs before the contact handler, so the handler sees the state for
        // this frame.
        sm.update(dTime);
        atch.update(dTime);
    }



    private final Body movingBody;
    private final Vector2 sliverDockingPosition = new Vector2();

    @Override protected Body createBody(Vector2 position) {
        // The static base body holds the sensor and is the position the gate is placed at.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }
    @Override public void destroy(boolean silent) { super.destroy(silent); }

    /**
     * The gate is never removed through the death check.
     */
    @Override public boolean isDead() {
        return false;
    }

    @Override public int getZ() {
        return 10;
    }


    public void open(boolean silently) {
        // silently skips the opening timer and effects and jumps straight to open.
        if(silently) {
            sm.setState("open");
        } else {
            sm.setState("opening");
        }
    }

    private void moveToOpenPosition() {
        movingBody.setTransform(endPosition, 0);
        movingBody.setLinearVelocity(0, 0);
    }

    public boolean isOpened() {
        return sm.isActive("open");
    }


    public Vector2 getSliverDockingPosition() {
        // Returns the field itself, not a copy, so callers must not modify it.
        return sliverDockingPosition;
    }
}
