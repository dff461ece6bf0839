/*
 * A static spawn point that can also beam the hero. A sensor fixture registers an action token,
 * which actors can use only after switchOn. open and close select the door animation and the z
 * order. initiateBeaming runs a timed state machine: initiateBeam (duration 2), then beam
 * (duration 2), then idle. Along the way it fades the curtain to white, spawns particles, fades
 * back and, on leaving beam, calls the supplied callback. update must tick both the contact
 * handler and the state machine, because the representation reads atch, sm, isOpen and on each
 * frame.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import curtain.Curtain;

import darkness.Darkness;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class Beamer extends Entity<Beamer.BeamerData> implements ISpawnpoint {
    // State
    private boolean isOpen = false;
    /**
     * Set only through close and cleared by open. It lifts getZ from 0 to 10.
     */
    private boolean withHeroInside = false;
    private final SimpleActionTokenContactHandler atch;
    /**
     * Gates the action token and selects the light animation.
     */
    private boolean on = false;
    private final SpawnInfo spawnInfo;

    private final StateMachine sm = new StateMachine();
    /**
     * Must be supplied by initiateBeaming before the beam state is left, because onLeave calls it
     * without a null check.
     */
    private OnBeamCB onBeam = null;

    // Action token
    public class BeamerActionToken implements IActor.IActionToken {
        public final Beamer source;
        public BeamerActionToken(Beamer source) { this.source = source; }

        @Override public boolean canBeActedOn(IActor actor) { return on; }
    }

    // Data
    public static class BeamerData extends EntityData {
        @Attribute public final String name;
        public BeamerData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="name") String name) {
            super(position, sid);
            this.name = name;
        }
    }

    // Representation
    private class BeamerRepresentation extends Representation {
        // Basics
        public BeamerRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override public float getY() { return d.position.y; }
                @Override public float getX() { return d.position.x; }
            }, 3, 3);
        }

        private final Animator beamer = new Animator(), light = new Animator();
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "beamerGlow"), lightPillar = TextureLoader.loadPacked("entities", "beamerLightPillar");

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // p runs through the beam state. The pillar grows to 1 + 50p pixels wide and fades
            // with alpha (1 - p)². At p = 0.5 it is 26 wide at alpha 0.25. It is 1200 pixels tall
            // and is horizontally centred on the pixel position.
            if(sm.isActive("beam")) {
                float p = sm.percentageFinished();
                Vector2 pp = getPixelPositionTMP(d.position, 0, 0, true);
                float w = 1+p*50;
                sb.setColor(1, 1, 1, (1-p)*(1-p));
                DrawUtils.drawStretched(sb, lightPillar, pp.x-w/2, pp.y-12-600, w, 1200);
                sb.setColor(Color.WHITE);
            }

            // The glow's alpha follows the handler's highlight percentage, and the colour is reset
            // to white afterwards so later draws are not tinted.
            if(atch.isHighlighted()) {
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                Vector2 pp = getPixelPositionTMP(d.position, -17, -17, false);
                DrawUtils.draw(sb, glow, pp.x, pp.y);
                sb.setColor(Color.WHITE);
            }

            // Door and light are drawn every frame at vertical pixel offsets 1 and 12, after the
            // pillar and glow, so they appear on top of them.
            Vector2 pp = getPixelPositionTMP(d.position, 0, 1, false);
            beamer.draw(sb, pp);

            pp = getPixelPositionTMP(d.position, 0, 12, false);
            light.draw(sb, pp);
        }

        @Override public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

        }

        @Override public void update(float dTime) {
            super.update(dTime);

            // Animations are picked from the state flags on every update, so open, close and
            // switchOn need no direct call into the representation.
            if(isOpen) beamer.set("beamerOpen");
            else       beamer.set("beamerClosed");

            if(on) light.set("beamerLightOn");
            else   light.set("beamerLightOff");
        }
    }

    public Beamer(BeamerData d) {
        super(d, null);
        setRepresentation(new BeamerRepresentation());

        // Create fixtures
        FC[] fcZento = {FC.Hero};
        Fixture main = Box2DUtils.createPolygonFixture(body, 3, 3, new Vector2(), 0, 0, FC.Neutral, fcZento, true, this);
        // The handler returned by the contact listener is kept so that update can tick it and draw
        // can ask it for the highlight state.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(main, IActor.class, new BeamerActionToken(this)));

        // Create spawn info
        spawnInfo = new SpawnInfo(MathUtils.offsetVector2(d.position, 0, -0.5f), Hero.AppearType.Beamer, true, d.sid) {
            @Override public void onSpawn() { }
        };

        // Setup SM
        sm.addState("idle", new StateMachine.BaseState());
        // On entering, starts a fade to white with duration 2.1 and plays the activation sound;
        // after duration 2 the machine moves on to beam.
        sm.addState("initiateBeam", new StateMachine.TimedState(2, "beam") {
            @Override
            public void onEnter() {
                SL.get(Curtain.class).setFade(2.1f, Curtain.FadeType.ToWhite);
                MusicManager.playOmnipresentSound("beamerActivate", 1);
            }
        });

        // On entering, spawns two side explosions 0.5 units left and right and one unit down, the
        // left one rotated by π, plus a centre explosion, then fades the curtain back.
        sm.addState("beam", new StateMachine.TimedState(2, "idle") {
            @Override
            public void onEnter() {
                SL.get(ParticleManager.class).add("beamSideExplosion1", d.position.x+0.5f, d.position.y-1);
                SL.get(ParticleManager.class).add("beamSideExplosion1", d.position.x-0.5f, d.position.y-1, (float)Math.PI);
                SL.get(ParticleManager.class).add("beamCenterExplosion1", d.position.x, d.position.y-1);
                SL.get(Curtain.class).setFade(1.5f, Curtain.FadeType.ToInv);
            }

            @Override
            public void onLeave() {
                // Runs once, when beam ends and the machine returns to idle.
                onBeam.onBeam();
            }
        });
    }

    // Behaviour
    public void open() {
        // requestResortZ is needed because getZ depends on withHeroInside; without it the draw
        // order would keep the old z.
        isOpen = true;
        withHeroInside = false;
        requestResortZ();
    }

    public void close(boolean withHeroInside) {
        isOpen = false;
        this.withHeroInside = withHeroInside;
        requestResortZ();
    }

    // Update
    @Override public void update(float dTime) {
        // Ticking the handler and the state machine here is what drives both the highlight fade
        // and the timing of the beam sequence.
        super.update(dTime);
        atch.update(dTime);

        sm.update(dTime);
    }

    // Body
    @Override protected Body createBody(Vector2 position) { return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody); }
    @Override public void destroy(boolean silent) {
        super.destroy(silent);
    }
    @Override public boolean isDead() { return false; }


    // Z
    @Override public int getZ() { return withHeroInside ? 10 : 0; }

    // Light
    public void switchOn(boolean silently) {
        // Adds a glow particle 1.4 units above the position and a small light keyed by this
        // beamer's sid.
        on = true;
        SL.get(ParticleManager.class).add("beamerGlow1", d.position.x, d.position.y + 1.4f);
        SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, null, d.sid);
    }

    // Spawning
    @Override
    public SpawnInfo getSpawnInfo() {
        return spawnInfo;
    }




    // Beaming
    public interface OnBeamCB {
        void onBeam();
    }
    /**
     * Stores the callback before changing state, so the beam state's onLeave has something to
     * call.
     */
    public void initiateBeaming(OnBeamCB onBeam) {
        this.onBeam = onBeam;

        // Start playing effects
        sm.setState("initiateBeam");
    }
}
