/*
 * A horizontal rope centred on its position and length units wide, drawn as two anchors and a row
 * of rope pieces. Its static body carries a thin sensor along the rope. A contact handler is
 * registered in the constructor and never removed; whenever a Hero fixture starts touching the
 * sensor, it passes the rope to the Hero through setTautRope. getLeftEnd and getRightEnd give the
 * rope's ends in world units.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

/**
 * A rope stretched between two anchors.
 *
 * The Hero latches on to the rope when touching it.
 */
public class TautRope extends Entity<TautRope.TautRopeData> {

    public static class TautRopeData extends EntityData {

        /**
         * Position, sid and length are read from XML; length is the rope's full width in world
         * units.
         */
        public TautRopeData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "length") float length) {
            super(position, sid);
            this.length = length;
        }

        @Attribute private final float length;


    }


    private class TautRopeRepresentation extends Representation {
        public TautRopeRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override public float getY() {
                    return d.position.y;
                }

                @Override public float getX() {
                    return d.position.x;
                }
            }, d.length, 1.0f);
        }
        @Override public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);


        }

        @Override public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            //draw the rope, as a row of rope pieces
            Vector2 pp = getPixelPositionTMP(d.position, - (d.length/2.0f*8.0f), -0.5f, true);
            // Rotated a quarter turn, with the right anchor turned the opposite way.
            DrawUtils.draw(sb, anchor, pp.x, pp.y, 1.5707964f);

            pp = getPixelPositionTMP(d.position,  (d.length/2.0f*8.0f), -0.5f, true);
            DrawUtils.draw(sb, anchor, pp.x, pp.y, -1.5707964f);

            // One piece every 4 pixels, which makes length * 2 pieces after truncation: length 5
            // gives 40 pixels and 10 pieces at offsets -20, -16, … 16 from the centre.
            int num = (int)(d.length*8.0f / 4.0f);

            for(int i=0; i<num; i++) {
                pp = getPixelPositionTMP(d.position,  -(d.length/2.0f*8.0f) + i*4, 0.0f, true);
                DrawUtils.draw(sb, rope, pp.x, pp.y, 1.5707964f);
            }

        }

        @Override public void update(float dTime) {
            super.update(dTime);
        }

        private final TextureRegion rope = TextureLoader.loadPacked("entities", "rope"), anchor = TextureLoader.loadPacked("entities", "ropeAnchor");
    }

    public TautRope(TautRopeData d) {
        super(d, null);

        setRepresentation(new TautRopeRepresentation());

        // A sensor fixture of the rope's length and 0.1 high, centred on the body, that reacts
        // only to the Hero.
        Fixture main = Box2DUtils.createPolygonFixture(body, d.length, 0.1f, new Vector2(), 0,0, FC.Enemy,
                new FC[]{FC.Hero}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {

            @Override public boolean removeMe() {
                // The handler stays registered for the whole life of the contact listener.
                return false;
            }

            @Override public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                super.onBegin(c, a, b, e);
                // Only the start of a contact is handled here; nothing is added for when the
                // contact ends.
                e.setTautRope(TautRope.this);
            }
        });
    }

    @Override public void update(float dTime) {
        super.update(dTime);
    }

    @Override protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override public boolean isDead() {
        // The rope is never removed through the death check.
        return false;
    }

    public float getRightEnd() {
        // Half the length either side of the centre: a rope at x 10 with length 4 spans 8 to 12.
        return d.position.x + d.length/2.0f;
    }

    public float getLeftEnd() {
        return d.position.x - d.length/2.0f;
    }
}
