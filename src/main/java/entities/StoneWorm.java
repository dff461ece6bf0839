/*
 * A short-lived platform entity laid along a path of points. Three small triangular ledges, each 2
 * units wide at the top, are placed on its static body at path points 0, 9 and 18 and drawn with
 * the plateau sprite. A timer of 10 is advanced in update, and isDead turns true once it finishes;
 * a non-silent destroy then puffs vanish particles at every path point.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.List;

import particles.ParticleManager;

import physics.userdata.GroundUserData;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Pair;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class StoneWorm extends Entity<StoneWorm.StoneWormData> {


    public static class StoneWormData extends EntityData {
        private final List<Pair<Vector2, Float>> line;
        private final float dir;

        public StoneWormData(Vector2 position, List<Pair<Vector2, Float>> line, float dir) {
            // The sid is fixed at 3 for every worm, and line needs at least 19 points because the
            // constructor reads points 0, 9 and 18.
            super(position, 3);
            this.line = line;
            this.dir = dir;
        }


    }

    private class StoneWormRepresentation extends Representation {
        public StoneWormRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override public float getY() {
                    return d.position.y;
                }

                @Override public float getX() {
                    return d.position.x;
                }
            }, 30.0f, 30.0f);
        }

        @Override public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            for(int i=0; i < 3; i++) {
                Vector2 pp = getPixelPositionTMP(plPositions[i], 0, 0, true);
                DrawUtils.draw(sb, wormPlateau, pp.x, pp.y, 0);

            }
        }


        @Override public void update(float dTime) {
            super.update(dTime);
        }

        private final TextureRegion wormPlateau = new TextureRegion(TextureLoader.loadPacked("entities", "wormPlateau"));
    }

    /**
     * Lifetime of the worm, advanced by dTime in update and checked by isDead.
     */
    private final Timer ttl = new Timer(10);

    /**
     * Sprite anchors for the three ledges, one per plateau index.
     */
    private final Vector2[] plPositions = new Vector2[3];

    private void createPlateau(Vector2 pos, int index) {
        // Fixture vertices are relative to the body origin d.position, forming a triangle with a
        // flat top from pos.x - 1 to pos.x + 1 and its tip 1 unit below pos; for example, pos
        // (10,5) with d.position (8,5) gives (1,0), (3,0) and (2,-1).
        Vector2 v[] = new Vector2[] { new Vector2(pos.x - 1f - d.position.x, pos.y - d.position.y), new Vector2(pos.x + 1 - d.position.x, pos.y - d.position.y),
                new Vector2(pos.x - d.position.x, pos.y - 1f - d.position.y)};
        // A solid fixture that collides with the Hero and is marked as ground through its user
        // data.
        Box2DUtils.createPolygonFixture(body, v, 0, 0, FC.Solid,  new FC[]{FC.Hero}, false, new GroundUserData() {});

        ArrayList<Vector2> chain = new ArrayList<>();
        chain.add(new Vector2(pos.x - 1f, pos.y));
        chain.add(new Vector2(pos.x + 1f, pos.y));

        // The sprite is placed half a unit below the ledge's top.
        plPositions[index] = new Vector2(pos.x, pos.y - 0.5f);
    }

    public StoneWorm(StoneWormData d) {
        super(d, null);

        setRepresentation(new StoneWormRepresentation());

        createPlateau(new Vector2(d.line.get(0).first), 0);
        createPlateau(new Vector2(d.line.get(9).first), 1);
        createPlateau(new Vector2(d.line.get(18).first), 2);
    }

    @Override public void update(float dTime) {
        super.update(dTime);
        ttl.update(dTime);
    }

    @Override protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override public void destroy(boolean silent) {
        super.destroy(silent);

        if(!silent) {
            // Every path point gets a particle, not only the three ledges.
            for(Pair<Vector2, Float> p: d.line) {
                SL.get(ParticleManager.class).add("stoneWormVanish1", p.first.x, p.first.y);
            }
        }

    }

    @Override public boolean isDead() {
        // Dies by time only, once ttl finishes.
        return ttl.isFinished();
    }
}
