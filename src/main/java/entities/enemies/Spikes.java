/*
 * Places a static strip of spikes along the line from start to end. A sensor chain, shifted half a
 * unit toward the spiked face, hits the hero only when it touches the strip while falling and
 * airborne. The facing is the line's left-hand normal, rot + π/2, discretized into a Direction8.
 * It decides both the fixture offset and how the representation lays out and rotates the sprites.
 * Sprite count and frame choice are fixed once, when the representation is built.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.CondUtils;
import utils.Direction8;
import utils.Direction8Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Spikes extends Entity<Spikes.SpikesData> {

    public Spikes(SpikesData d) {
        super(d, null);
        setRepresentation(new SpikesRepresentation());

        float offsetX = 0;
        float offsetY = 0;
        // Shifts the chain half a unit toward the facing; diagonal up and down facings use the
        // vertical shift.
        switch (d.facingDir) {
            case Up:
            case UpRight:
            case UpLeft:
                offsetX = 0;
                offsetY = .5f;
                break;
            case Right:
                offsetY = 0;
                offsetX = .5f;
                break;
            case DownRight:
            case Down:
            case DownLeft:
                offsetX = 0;
                offsetY = -.5f;
                break;
            case Left:
                offsetY = 0;
                offsetX = -.5f;
                break;
        }

        // Endpoints are made body-relative by subtracting position, the midpoint. For example,
        // start (0,0) and end (4,0) with offsetY 0.5 give (-2, 0.5) and (2, 0.5).
        Fixture main = Box2DUtils.createChainFixture(body, new Vector2[]{new Vector2(d.start.x - d.position.x + offsetX, d.start.y - d.position.y + offsetY), new Vector2(d.end.x - d.position.x + offsetX, d.end.y - d.position.y + offsetY)}, 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
        // Never removed. The sensor overlaps hero fixtures only, which the cast to Hero relies on.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class){
            @Override
            public boolean removeMe() {
                return false;
            }

            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB target) {
                super.onBegin(contact, fixtureA, fixtureB, target);
                Hero h = (Hero)target.getEntity();
                // Only a falling, airborne hero is hit, from a point one unit above it with
                // strength 5; walking along the strip does nothing.
                if (h.getVelocity().y < 0 && !h.isOnGround()) {
                    target.hit(new Vector2(h.getPosition().x, h.getPosition().y + 1), 5);
                }
            }
        });
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    /**
     * position is the midpoint of start and end, so both endpoints move by the same amount to stay
     * consistent with it.
     */
    @Override
    public void move_(float dx, float dy) {
        super.move_(dx, dy);
        d.start.add(dx,dy);
        d.end.add(dx,dy);
    }

    @Override
    public int getZ() {
        return 999;
    }

    private class SpikesRepresentation extends Representation{
        public SpikesRepresentation() {
            // The visual area is the strip's bounding box, widened 1.5 units up and down.
            this.visualArea = new VisualArea(Math.min(d.start.x, d.end.x),
                    Math.max(d.start.x, d.end.x),
                    Math.min(d.start.y, d.end.y) - 1.5f,
                    Math.max(d.start.y, d.end.y) + 1.5f);

            // One sprite per half unit along the strip's axis: the y extent for side facings and
            // the x extent otherwise. For example, start.x 0 and end.x 3 give 6 sprites.
            if (d.facingDir == Direction8.Left || d.facingDir == Direction8.Right) {
                num =  (int)(Math.abs(d.start.y - d.end.y) * 8 / 4);
            } else {
                num =  (int)(Math.abs(d.start.x - d.end.x) * 8 / 4);
            }
            indices = new int[num];
            for (int i = 0; i < num; i++) {
                // Picks a frame index for each sprite, passing weight 5 for frame 0 and 1 for each
                // of the other four.
                indices[i] = MathUtils.randomIndex(new Float[]{5f, 1f, 1f, 1f, 1f});
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera camera) {
            super.draw(sb, camera);
            // Sprite i sits 4*(i - num/2) from center, with integer num/2, so for num 6 the
            // offsets run from -12 to 8. Side facings stack along y and turn a quarter; up facings
            // follow the slope by sin(rot) * 6 per step, with a y tweak for rising or falling
            // strips. Down facings mirror x and turn by π.
            for (int i = 0; i < num; i++){
                if(d.facingDir == Direction8.Right) {
                    Vector2 pp = getPixelPositionTMP(d.position, 0, 4 * (i - num / 2) + 5, true);
                    DrawUtils.draw(sb, spikes[indices[i]], pp.x + 6, pp.y - 4, -(float) Math.PI / 2);
                } else if(d.facingDir == Direction8.Left) {
                    Vector2 pp = getPixelPositionTMP(d.position, 0, 4 * (i - num / 2) + 5, true);
                    DrawUtils.draw(sb, spikes[indices[i]], pp.x - 6, pp.y - 4, (float) Math.PI / 2);
                } else if (CondUtils.oneOf(d.facingDir, Direction8.Up, Direction8.UpRight, Direction8.UpLeft)){
                    float offsetY = d.end.y > d.start.y ? 2 : (d.end.y < d.start.y ? -3 : 0);
                    Vector2 pp = getPixelPositionTMP(d.position, 4 * (i - num / 2) - 1, (float)Math.sin(d.rot) * 6 * (i - num / 2) - 2 + offsetY, true);
                    DrawUtils.draw(sb, spikes[indices[i]], pp.x, pp.y);
                } else {
                    float offsetY = d.end.y > d.start.y ? 2 : (d.end.y < d.start.y ? -3 : 0);
                    Vector2 pp = getPixelPositionTMP(d.position, -4 * (i - num / 2) - 3, (float)Math.sin(d.rot) * 6 * (i - num / 2) - 5 + offsetY, true);
                    DrawUtils.draw(sb, spikes[indices[i]], pp.x, pp.y, (float) Math.PI);
                }
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera camera) {
            super.drawFront(sb, camera);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        /**
         * Five 6×16 frames cut side by side from the packed spike texture.
         */
        private final TextureRegion spikes[] = new TextureRegion[]{new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 0, 0, 6, 16),
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 6, 0, 6, 16),
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 12, 0, 6, 16),
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 18, 0, 6, 16),
                new TextureRegion(TextureLoader.loadPacked("entities", "spike"), 24, 0, 6, 16)};
        private final int[] indices;
        private final int num;
    }

    @Override
    public boolean isDead() {
        return false;
    }

    public static class SpikesData extends EntityData {
        @Element
        private final Vector2 start;

        @Element
        private final Vector2 end;

        private final float length;
        private final float rot;
        private final Direction8 facingDir;

        /**
         * position is recomputed as the midpoint of start and end, and the deserialized position
         * argument is not used. rot is the start-to-end angle and length is their distance.
         */
        public SpikesData(@Element(name = "start") Vector2 start, @Element(name = "end") Vector2 end, @Attribute(name = "sid") long sid, @Element(name = "position") Vector2 defunctPosition) {
            super(new Vector2((start.x + end.x) / 2,(start.y + end.y) / 2), sid);
            assert start.x != end.x;
            this.start = start;
            this.end = end;
            this.length = start.dst(end);
            this.rot = (float) Math.atan2(this.end.y - this.start.y, this.end.x - this.start.x);
            facingDir = Direction8Utils.discretizeDirection(rot + (float) Math.PI / 2);
        }
    }
}
