/*
 * Models a wind current along a curved band. WindData turns the loaded control points and
 * thickness values into a cubic B-spline centreline, an approximate length and a list of
 * ControlPoint samples, each with a unit normal and a width. The constructor builds the visual
 * representation from those samples, then outlines both edges of the band and splits the outline
 * into convex Box2D polygon fixtures. WindRepresentation scatters Catmull-Rom paths across the
 * band and moves particles along them each update. getCurrent turns a position into a push along
 * the centreline, tapering over the final two units.
 */
package entities.wind;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import utils.BSpline;
import utils.Box2DUtils;
import utils.DFM;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ShapeDrawer;
import utils.TextureLoader;
import utils.VisualArea;

public class Wind extends Entity<Wind.WindData> {

    /**
     * One particle track: a Catmull-Rom spline through the given points, plus the straight-line
     * length of those points measured before any padding.
     */
    private static class Path {
        private final CatmullRomSpline<Vector2> spline;
        private final float length;

        /**
         * Needs at least one point, because the first entry is read unconditionally.
         */
        public Path(List<Vector2> positions) {
            float l = 0.0f;
            Vector2 cur = new Vector2(positions.get(0));
            for (int i = 1; i < positions.size(); i++) {
                Vector2 next = positions.get(i);
                l += cur.dst(next);
                cur.set(next.x, next.y);
            }
            length = l;
            // The first and last points are repeated so the non-continuous Catmull-Rom spline,
            // which uses an extra point beyond each span, starts at the first real point and ends
            // at the last. This adds entries to the caller's list.
            positions.add(0, positions.get(0));
            positions.add(positions.get(positions.size() - 1));
            spline = new CatmullRomSpline<>(positions.toArray(new Vector2[0]), false);
        }

        public void drawDebug(SpriteBatch sb, Camera c) {
            ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.BLUE);
            ShapeDrawer.drawSpline(spline, 100, 8.0f);
            ShapeDrawer.end(sb);
        }

        public void get(Vector2 out, float t) {
            spline.valueAt(out, t);
        }

        public float getLength() {
            return length;
        }
    }

    /**
     * A point moving along a Path, trailing a ring buffer of its last TRAIL_SIZE positions.
     */
    private static class Particle {
        private final Path path;
        private float t;
        private float dir = 0.0f;
        private final TextureRegion tr = TextureLoader.loadPacked("entities", "windParticle");
        private final Vector2 position = new Vector2();
        private static final int TRAIL_SIZE = 50;
        private static final float FADE_LENGTH = 5.0f;
        private final List<Vector2> previousPositions = new ArrayList<>();
        private int curIndex = 0;

        public Particle(Path path) {
            this.path = path;
            // A random start along the path spreads particles out so they do not move in lockstep.
            this.t = com.badlogic.gdx.math.MathUtils.random(0.0f, 1.0f);
            path.get(position, t);
            for (int i = 0; i < TRAIL_SIZE; i++)
                previousPositions.add(new Vector2(position));
        }

        public void update(float dTime) {
            // Advances by 10 length units per second, expressed as a spline fraction: on a path of
            // length 40 with dTime 0.02, t grows by 0.005.
            t += (dTime / path.getLength()) * 10;
            boolean loop = false;
            // Wraps t back into 0..1, and loop records that the particle restarted at the
            // beginning of the path.
            while (t > 1) {
                t -= 1;
                loop = true;
            }
            curIndex++;
            // 50 matches TRAIL_SIZE, so curIndex cycles through every slot of the ring buffer.
            curIndex = curIndex % 50;
            path.get(position, t);
            previousPositions.get(curIndex).set(position);
            int prevIndex = curIndex - 1;
            if (prevIndex < 0)
                prevIndex = TRAIL_SIZE - 1;
            dir = (float) Math.atan2(position.y - previousPositions.get(prevIndex).y, position.x - previousPositions.get(prevIndex).x);
            // After a wrap, every trail slot is collapsed onto the new position, so no trail
            // segment stretches from the path's end back to its start.
            if (loop) {
                for (Vector2 p : previousPositions)
                    p.set(previousPositions.get(curIndex));
            }
        }

        public void draw(SpriteBatch sb, Camera c) {
            // Base alpha 0.1 fades linearly over the first and last FADE_LENGTH units. For
            // example, on a path of length 40 with t 0.05 the particle is 2 units in, so alpha is
            // 0.1 * 2 / 5 = 0.04.
            float alpha = 0.1f;
            if (t * path.getLength() < FADE_LENGTH)
                alpha *= (t * path.getLength()) / FADE_LENGTH;
            else if (t * path.getLength() > path.getLength() - FADE_LENGTH)
                alpha *= 1 - ((t * path.getLength()) - (path.getLength() - FADE_LENGTH)) / FADE_LENGTH;
            ShapeDrawer.setColor(1.0f, 1.0f, 1.0f, alpha);
            // Draws TRAIL_SIZE - 1 segments walking backwards from the newest slot. Negative
            // indices wrap to the end of the buffer, so with curIndex 0 the first segment joins
            // slot 49 to slot 0.
            for (int i = 0; i < TRAIL_SIZE - 1; i++) {
                int cur = curIndex - i;
                int prev = curIndex - i - 1;
                if (cur < 0)
                    cur += TRAIL_SIZE;
                if (prev < 0)
                    prev += TRAIL_SIZE;
                Vector2 prevP = previousPositions.get(prev);
                Vector2 curP = previousPositions.get(cur);
                // Positions are multiplied by 8, the same factor the debug drawing in
                // WindRepresentation applies.
                ShapeDrawer.rectLine(prevP.x * 8.0f, prevP.y * 8.0f, curP.x * 8.0f, curP.y * 8.0f, 1.0f);
            }
        }
    }

    /**
     * One sample of the band: a centreline point, the unit normal across the band, and the full
     * width, half of which lies on each side.
     */
    private static class ControlPoint {
        public final Vector2 position = new Vector2();
        public final Vector2 normal = new Vector2();
        public final float thickness;

        public ControlPoint(Vector2 position, Vector2 normal, float thickness) {
            this.position.set(position);
            this.normal.set(normal);
            this.thickness = thickness;
        }
    }

    /**
     * The visible side of the wind: randomized Catmull-Rom paths across the band, plus the
     * particles that move along them.
     */
    private class WindRepresentation extends Entity.Representation {
        private final List<Path> paths = new ArrayList<>();
        private final List<Particle> particles = new ArrayList<>();

        public WindRepresentation() {
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (Vector2 kp : d.controlPoints) {
                // The visual area is the bounding box of the raw control points, grown by 10 on
                // every side.
                minX = Math.min(minX, kp.x - 10.0f);
                maxX = Math.max(maxX, kp.x + 10.0f);
                minY = Math.min(minY, kp.y - 10.0f);
                maxY = Math.max(maxY, kp.y + 10.0f);
            }
            visualArea = new VisualArea(minX, maxX, minY, maxY);

            float averageThickness = 0.0f;
            for (int i = 0; i < d.cp.size(); i++)
                averageThickness += d.cp.get(i).thickness;
            // The thickness sum is divided by half the sample count, using integer division. For
            // example, 4 samples of thickness 3 give 12 / 2 = 6, so the loop below makes 6 paths.
            // A fractional result rounds the path count up.
            averageThickness /= d.cp.size() / 2;
            for (int k = 0; k < averageThickness; k++) {
                // center picks a lateral position across the full band, from -1 (one edge) to 1
                // (the other edge), and each point also gets up to 0.2 units of jitter along its
                // normal.
                float center = com.badlogic.gdx.math.MathUtils.random(-1.0f, 1.0f);
                ArrayList<Vector2> p = new ArrayList<>();
                for (int i = 0; i < d.cp.size(); i++) {
                    Vector2 cp = new Vector2(d.cp.get(i).position);
                    cp.add(d.cp.get(i).normal.x * center * d.cp.get(i).thickness / 2.0f, d.cp.get(i).normal.y * center * d.cp.get(i).thickness / 2.0f);
                    float offset = com.badlogic.gdx.math.MathUtils.random(-0.2f, 0.2f);
                    cp.add(d.cp.get(i).normal.x * offset, d.cp.get(i).normal.y * offset);
                    p.add(cp);
                }
                paths.add(new Path(p));
            }
            // The particle count grows with both band length and thickness. For example, length 60
            // with the value 6 above gives 12 particles, each placed on a randomly chosen path.
            for (int k = 0; k < (d.length * averageThickness) / 30; k++) {
                particles.add(new Particle(MathUtils.randomElement(paths)));
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // Debug view: the red centreline, a green cross-band line at each sample, then each
            // particle path in blue.
            if (DFM.isActive("wind")) {
                ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
                int numSegments = d.cp.size() - 1;
                for (int i = 0; i < numSegments; i++) {
                    Vector2 cur = d.cp.get(i).position;
                    Vector2 next = d.cp.get(i + 1).position;
                    ShapeDrawer.line(cur.x * 8.0f, cur.y * 8.0f, next.x * 8.0f, next.y * 8.0f);
                    ShapeDrawer.setColor(0, 1, 0, 1);
                    ShapeDrawer.line(cur.x * 8.0f + d.cp.get(i).normal.x * d.cp.get(i).thickness / 2.0f * 8.0f,
                            cur.y * 8.0f + d.cp.get(i).normal.y * d.cp.get(i).thickness / 2.0f * 8.0f,
                            cur.x * 8.0f - d.cp.get(i).normal.x * d.cp.get(i).thickness / 2.0f * 8.0f,
                            cur.y * 8.0f - d.cp.get(i).normal.y * d.cp.get(i).thickness / 2.0f * 8.0f);
                    ShapeDrawer.setColor(1, 0, 0, 1);
                }
                ShapeDrawer.setColor(0, 1, 0, 1);
                ControlPoint last = d.cp.get(numSegments);
                ShapeDrawer.line(last.position.x * 8.0f + last.normal.x * last.thickness / 2.0f * 8.0f,
                        last.position.y * 8.0f + last.normal.y * last.thickness / 2.0f * 8.0f,
                        last.position.x * 8.0f - last.normal.x * last.thickness / 2.0f * 8.0f,
                        last.position.y * 8.0f - last.normal.y * last.thickness / 2.0f * 8.0f);

                ShapeDrawer.end(sb);

                for (Path p : paths) {
                    p.drawDebug(sb, c);
                }
            }
            Color tmp = new Color(1.0f, 1.0f, 1.0f, 0.1f);
            ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Filled, tmp);
            // Blending is switched on so the low-alpha trails mix with whatever was drawn behind
            // them.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            for (Particle p : particles) {
                p.draw(sb, c);
            }
            ShapeDrawer.end(sb);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            for (Particle p : particles) {
                p.update(dTime);
            }
        }
    }

    /**
     * Loaded wind settings, together with the centreline spline, length and sampled ControlPoints
     * derived from them once at construction.
     */
    public static class WindData extends EntityData {
        public final float length;
        @ElementArray
        private final Vector2[] controlPoints;
        @ElementArray
        private final Float[] thickness;

        private final BSpline<Vector2> centralSpline;

        public WindData(
                @Element(name = "position") Vector2 position,
                @ElementArray(name = "controlPoints") Vector2[] controlPoints,
                @ElementArray(name = "thickness") Float[] thickness,
                @Attribute(name = "sid") long sid) {
            super(position, sid);
            // Each control point needs its own thickness value, and the sampling loop below reads
            // thickness[i].
            assert thickness.length == controlPoints.length;
            this.controlPoints = controlPoints;
            this.thickness = thickness;
            List<Vector2> tmp = new ArrayList<>();
            for (Vector2 cp : controlPoints)
                tmp.add(cp);

            // firstDir points from the second control point towards the first, that is, outward
            // from the start; lastDir points outward past the end. At least two control points are
            // needed.
            float firstDir = (float) Math.atan2(tmp.get(0).y - tmp.get(1).y, tmp.get(0).x - tmp.get(1).x);
            float lastDir = (float) Math.atan2(tmp.get(tmp.size() - 1).y - tmp.get(tmp.size() - 2).y, tmp.get(tmp.size() - 1).x - tmp.get(tmp.size() - 2).x);
            // One extra point 1 unit before the start and two extra points after the end extend
            // the control polygon, so the cubic spline's spans cover the given control points.
            tmp.add(0, MathUtils.offsetVector2(tmp.get(0), (float) Math.cos(firstDir) * 1.0f, (float) Math.sin(firstDir) * 1.0f));
            tmp.add(MathUtils.offsetVector2(tmp.get(tmp.size() - 1), (float) Math.cos(lastDir) * 1.0f, (float) Math.sin(lastDir) * 1.0f));
            tmp.add(MathUtils.offsetVector2(tmp.get(tmp.size() - 1), (float) Math.cos(lastDir) * 1.0f, (float) Math.sin(lastDir) * 1.0f));

            centralSpline = new BSpline<>(tmp.toArray(new Vector2[0]), 3, false);

            // The length is approximated as the polyline through the spline's knots, not as the
            // exact arc length.
            float l = 0.0f;
            Vector2 cur = new Vector2(centralSpline.knots.first());
            for (int i = 1; i < centralSpline.knots.size; i++) {
                Vector2 next = centralSpline.knots.get(i);
                l += cur.dst(next);
                cur.set(next.x, next.y);
            }
            length = l;

            cur = new Vector2();
            Vector2 next = new Vector2();
            Vector2 prev = new Vector2();
            int numSegments = centralSpline.knots.size;
            centralSpline.valueAt(cur, 0.0f);
            // Samples the spline at i / n for each of the n knots. The tangent at each sample is
            // the forward difference to the next sample, averaged with the backward difference
            // from the previous one after the first sample. For example, with n = 4 the samples
            // fall at t = 0, 0.25, 0.5 and 0.75.
            for (int i = 0; i < numSegments; i++) {
                float t = (float) (i + 1) / numSegments;
                centralSpline.valueAt(next, t);
                float dx = next.x - cur.x;
                float dy = next.y - cur.y;
                if (i > 0) {
                    float tPrev = (float) (i - 1) / numSegments;
                    centralSpline.valueAt(prev, tPrev);
                    dx = (dx + (cur.x - prev.x)) / 2;
                    dy = (dy + (cur.y - prev.y)) / 2;
                }
                // (dy, -dx) turns the tangent a quarter turn clockwise, so the normal points to
                // the right of the direction of travel.
                Vector2 n = new Vector2(dy, -dx);
                n.nor();
                cp.add(new ControlPoint(cur, n, thickness[i]));
                cur.set(next);
            }
        }

        /**
         * Field initializers run before the constructor body, so this list already exists when the
         * constructor fills it.
         */
        private final List<ControlPoint> cp = new ArrayList<>();
    }


    public Wind(WindData d) {
        super(d, null);
        // The representation is built first and reads cp and controlPoints, both of which the
        // data's constructor has already filled.
        setRepresentation(new WindRepresentation());

        ArrayList<Vector2> points = new ArrayList<>();
        // Walks one edge of the band forwards and then the other edge backwards, which gives a
        // single closed outline around the band.
        for (ControlPoint c : d.cp)
            points.add(new Vector2(c.position.x + c.normal.x * c.thickness / 2.0f, c.position.y + c.normal.y * c.thickness / 2.0f));

        ListIterator<ControlPoint> it = d.cp.listIterator(d.cp.size());
        while (it.hasPrevious()) {
            ControlPoint c = it.previous();
            points.add(new Vector2(c.position.x - c.normal.x * c.thickness / 2.0f, c.position.y - c.normal.y * c.thickness / 2.0f));
        }
        for (Vector2 p : points) {
            // The outline is moved into body-local coordinates, because the body is created at the
            // data's position.
            p.x -= d.position.x;
            p.y -= d.position.y;
        }
        Vector2[] tmp = points.toArray(new Vector2[0]);
        // The outline is made convex and split into pieces of at most 8 vertices, Box2D's usual
        // per-polygon limit.
        List<Vector2[]> polygons = MathUtils.splitPolygons8(MathUtils.convexifyPolygon(tmp));
        for (Vector2[] p : polygons) {
            assert p.length <= 8;
            assert p.length >= 3;
            // Pieces with repeated vertices are skipped and not turned into fixtures. Each
            // remaining piece is put in counter-clockwise order, as Box2D polygons require.
            if (MathUtils.areAllUnique(p)) {
                MathUtils.makePolygonCCW(p);
                Box2DUtils.createPolygonFixture(body, p, 0.0f, 0.0f, FC.Wind, new FC[]{FC.Hero, FC.Wisp}, true, this);
            }
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        // Wind never reports itself dead.
        return false;
    }

    /**
     * Scratch vectors reused by getCurrent to avoid allocating on each call.
     */
    private Vector2 pointA = new Vector2();
    private Vector2 pointB = new Vector2();
    private Vector2 ret = new Vector2();

    /**
     * Finds the spline fraction nearest the position (0 if the search gives NaN) and takes the
     * direction between two samples 0.01 apart, shifted back near the end so both samples stay
     * within 1. The returned vector is the shared ret field, overwritten on the next call.
     */
    public Vector2 getCurrent(Vector2 position, float multiplicator) {
        float t = d.centralSpline.locate(position);
        if (Float.isNaN(t))
            t = 0.0f;
        float t2 = t + 0.01f;
        if (t2 > 1.0f) {
            t2 = t;
            t = t2 - 0.01f;
        }
        d.centralSpline.valueAt(pointA, t);
        d.centralSpline.valueAt(pointB, t2);
        float dir = (float) Math.atan2(pointB.y - pointA.y, pointB.x - pointA.x);
        // Within the last 2 length units the strength ramps linearly down to zero. For example,
        // with length 20 and t 0.95 the position is 19, so the multiplier is scaled by 1 - (19 -
        // 18) / 2 = 0.5.
        if (t * d.length > d.length - 2.0f)
            multiplicator = multiplicator * (1 - ((t * d.length) - (d.length - 2.0f)) / 2.0f);
        ret.set((float) Math.cos(dir) * multiplicator, (float) Math.sin(dir) * multiplicator);
        return ret;
    }
}
