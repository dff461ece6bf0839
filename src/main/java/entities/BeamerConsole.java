/*
 * A static switch tied to one Beamer. Its data embeds the beamer's data, and incrementalLink
 * resolves that to the live Beamer through the link map. switchOn turns on that beamer and adds a
 * light at the console. The action token can be used only while the console is off, so it works
 * until the console has been switched on. The representation shows the on or off animation and a
 * highlight glow.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class BeamerConsole extends Entity<BeamerConsole.BeamerConsoleData> {
    // State
    private boolean on = false;
    private final ActionTokenContactHandler atch;

    // Action token
    public class BeamerConsoleActionToken implements IActor.IActionToken {
        public final BeamerConsole source;
        public BeamerConsoleActionToken(BeamerConsole source) { this.source = source; }

        /**
         * Usable only while off; once switchOn sets on, actors can no longer act on the console.
         */
        @Override public boolean canBeActedOn(IActor actor) { return ! on; }
    }

    // Data
    public static class BeamerConsoleData extends EntityData {
        /**
         * The lookup key for the linked beamer. beamer stays null until incrementalLink has run.
         */
        @Element private final Beamer.BeamerData beamerData;
        private Beamer beamer;
        public BeamerConsoleData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Element(name="beamerData") Beamer.BeamerData bd) {
            super(position, sid);
            beamerData = bd;
        }

        @Override public void incrementalLink(HashMap<EntityData, Entity<?>> linkData) {
            // Looks up the map by the beamerData object. If that data has no entry, beamer becomes
            // null and switchOn cannot reach a beamer.
            beamer = (Beamer)linkData.get(beamerData);
        }

        @Override
        public int getPersistencePriority() {
            return -1;
        }
    }

    // Representation
    private class BeamerConsoleRepresentation extends Representation {
        // Basics
        public BeamerConsoleRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override public float getY() { return d.position.y; }
                @Override public float getX() { return d.position.x; }
            }, 3, 3);
        }

        private final Animator console = new Animator();
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "beamerConsoleGlow");

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            if(atch.isHighlighted()) {
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                Vector2 pp = getPixelPositionTMP(d.position, -16, -13, true);
                DrawUtils.draw(sb, glow, pp.x, pp.y);
                sb.setColor(Color.WHITE);
            }

            Vector2 pp = getPixelPositionTMP(d.position, 0, 0, true);
            console.draw(sb, pp);
        }

        @Override public void update(float dTime) {
            super.update(dTime);

            // The animation follows on every update, including when the console was switched on in
            // the constructor.
            if(on) console.set("beamerConsoleOn");
            else   console.set("beamerConsoleOff");
        }
    }

    // Basics
    public BeamerConsole(BeamerConsoleData d, boolean alreadyOn) {
        super(d, null);

        // Calling switchOn this early works because it touches only d.beamer, the darkness lights
        // and on, none of which need the representation or atch. It does require the beamer to be
        // linked already.
        if(alreadyOn)
            switchOn(true);

        setRepresentation(new BeamerConsoleRepresentation());

        // Create fixtures
        FC[] fcZento = {FC.Hero};
        // The fixture is 1 by 1 while the visual area is 3 by 3, so the console can be touched
        // only near its centre.
        Fixture main = Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Neutral, fcZento, true, this);
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(main, IActor.class, new BeamerConsoleActionToken(this)));
    }

    // Update
    @Override public void update(float dTime) {
        super.update(dTime);
        // Ticking the handler each frame keeps isHighlighted and getHighlightPercentage current
        // for draw.
        atch.update(dTime);
    }

    // Body
    @Override protected Body createBody(Vector2 position) { return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody); }
    @Override public boolean isDead() { return false; }

    // Activation
    public boolean isSwitchedOn() { return on; }
    /**
     * Passes silently on to the beamer, adds the console's own light under its sid, and then sets
     * on, which disables the action token.
     */
    public void switchOn(boolean silently) {
        d.beamer.switchOn(silently);
        SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, null, d.sid);
        on = true;
    }
}
