/*
 * Collects rail polylines as candidates, and harden then turns them into Rail objects. During
 * hardening, each candidate is oriented left to right, candidates whose ends meet are merged, open
 * ends get a short extra segment, and all points are lifted slightly. After hardening,
 * addLateCandidate builds rails directly, with orientation and lift but no merging or end
 * extension. update drops rails that report removal, drawDebug outlines them, and reset returns
 * the manager to collecting. Candidates built without a body share one lazily created static body
 * at the origin.
 */
package rail;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import utils.Box2DUtils;
import utils.ShapeDrawer;

public class RailManager {

    /**
     * Polled by Rail.update every frame; returning true destroys the rail's fixture and drops the
     * rail from this manager.
     */
    public interface IRemoveCallback {
        boolean shouldBeRemoved();
    }

    /**
     * Polled by Rail.isActive; an inactive rail is skipped by tryToEnterRail and detaches a riding
     * cart in cleanup.
     */
    public interface IActiveCallback {
        boolean isActive();
    }

    /**
     * Non-static inner class, so the shorter constructors can reach this manager's default body.
     * The list and its vectors are kept as given, not copied, and hardening changes them in place.
     */
    public class RailCandidate {

        public final List<Vector2> l;
        public final Body body;
        public final Rail.Surface surface;

        public final Vector2 bodyPosition;
        public final boolean openStart;
        public final boolean openEnd;

        public final IRemoveCallback rrc;
        private final IActiveCallback acb;


        /**
         * Requires at least two points and a body; candidates that carry either callback are never
         * merged.
         */
        public RailCandidate(final List<Vector2> l, final Body body, final Vector2 bodyPosition, final boolean openStart, final boolean openEnd, final Rail.Surface surface, final IRemoveCallback rrc, final IActiveCallback acb) {
            assert l != null;
            assert l.size() > 1;
            assert body != null;

            this.surface = surface;
            this.openStart = openStart;
            this.openEnd = openEnd;
            this.l = l;
            this.body = body;
            this.bodyPosition = bodyPosition;
            this.rrc = rrc;
            this.acb = acb;
        }

        /**
         * Shorter forms use the shared static body at the origin, Grass unless a surface is given,
         * and at most one callback.
         */
        public RailCandidate(final List<Vector2> l, final boolean openStart, final boolean openEnd) {
            this(l, getDefaultBody(), new Vector2(), openStart, openEnd, Rail.Surface.Grass, null, null);
        }

        public RailCandidate(final List<Vector2> l, final boolean openStart, final boolean openEnd, final Rail.Surface surface) {
            this(l, getDefaultBody(), new Vector2(), openStart, openEnd, surface, null, null);
        }

        public RailCandidate(final List<Vector2> l, final boolean openStart, final boolean openEnd, final IRemoveCallback rrc) {
            this(l, getDefaultBody(), new Vector2(), openStart, openEnd, Rail.Surface.Grass, rrc, null);
        }

        public RailCandidate(final List<Vector2> l, final boolean openStart, final boolean openEnd, final IActiveCallback acb) {
            this(l, getDefaultBody(), new Vector2(), openStart, openEnd, Rail.Surface.Grass, null, acb);
        }
    }

    private List<RailCandidate> candidates = new LinkedList<>();
    private List<Rail> rails = new LinkedList<>();


    /**
     * Creates the static body on first use; reset keeps it, so later candidates reuse the same
     * body.
     */
    private Body getDefaultBody() {
        if (_staticBody == null) {
            _staticBody = Box2DUtils.createBody(
                    new Vector2(),
                    BodyDef.BodyType.StaticBody,
                    0,
                    true
            );
        }
        return _staticBody;
    }

    private Body _staticBody = null;

    private boolean hardened = false;

    /**
     * Valid only before harden; rails added afterwards go through addLateCandidate.
     */
    public void addCandidate(final RailCandidate rc) {
        assert !hardened;
        assert rc != null;

        candidates.add(rc);
    }

    public void addLateCandidate(final RailCandidate rc) {
        assert hardened;
        assert rc != null;

        // Late rails skip merging and open-end extension.
        orientRC(rc);

        for (final Vector2 v : rc.l) {
            // Applies the same 0.03 lift as harden, directly on the caller's vectors.
            v.y += 0.03f;
        }

        rails.add(new Rail(rc.body, rc.l, rc.surface, rc.rrc, rc.acb));
    }

    public void harden() {
        assert !hardened;

        // Orienting first means merging only has to match one candidate's last point with
        // another's first.
        for (final RailCandidate c : candidates) {
            orientRC(c);
        }

        for (int i = 0; i < candidates.size(); i++) {
            final RailCandidate c1 = candidates.get(i);
            for (int j = i + 1; j < candidates.size(); j++) {
                final RailCandidate c2 = candidates.get(j);

                // Merges only when an end of one candidate meets an end of the other within 0.01,
                // both share body, body position and surface, and neither has a callback.
                if (i == j ||
                        (!c1.l.get(c1.l.size() - 1).epsilonEquals(c2.l.get(0), 0.01f) && !c1.l.get(0).epsilonEquals(c2.l.get(c2.l.size() - 1), 0.01f)) ||
                        c1.body != c2.body || !c1.bodyPosition.epsilonEquals(c2.bodyPosition, 0.0001f) ||
                        c1.rrc != null || c2.rrc != null ||
                        c1.acb != null || c2.acb != null ||
                        c1.surface != c2.surface
                        ) {
                    continue;
                }

                // Removing index i first shifts c2 down by one, which is why j - 1 is removed
                // next.
                candidates.remove(i);
                candidates.remove(j - 1);

                // The shared point is kept once, so [(0,0),(1,0)] and [(1,0),(2,1)] become
                // [(0,0),(1,0),(2,1)], with openStart taken from the left part and openEnd from
                // the right.
                if (c1.l.get(c1.l.size() - 1).epsilonEquals(c2.l.get(0), 0.01f)) {
                    c1.l.remove(c1.l.size() - 1);
                    final List<Vector2> l3 = new LinkedList<>();
                    l3.addAll(c1.l);
                    l3.addAll(c2.l);
                    candidates.add(new RailCandidate(l3, c1.body, c1.bodyPosition, c1.openStart, c2.openEnd, c1.surface, null, null));
                } else {
                    c2.l.remove(c2.l.size() - 1);
                    final List<Vector2> l3 = new LinkedList<>();
                    l3.addAll(c2.l);
                    l3.addAll(c1.l);
                    candidates.add(new RailCandidate(l3, c1.body, c1.bodyPosition, c2.openStart, c1.openEnd, c1.surface, null, null));
                }

                // restart the search from the first candidate (the outer loop increments i)
                i = -1;
                j = 0;
                break;
            }
        }

        // Each open end gets one extra vertex 0.4 further out horizontally. It is also placed 0.4
        // lower when the end segment slopes down toward it, and otherwise stays level with the end
        // point.
        float halfWidthRailCart = 0.4f;

        for (final RailCandidate c : candidates) {
            assert c.l.size() >= 2;

            if (c.openStart) {
                final Vector2 first = c.l.get(0);
                final Vector2 second = c.l.get(1);
                if (first.y > second.y) {
                    c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y));
                } else if (first.y < second.y) {
                    c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y - halfWidthRailCart));
                } else {
                    c.l.add(0, new Vector2(first.x - halfWidthRailCart, first.y));
                }
            }

            if (c.openEnd) {
                final Vector2 last = c.l.get(c.l.size() - 1);
                final Vector2 secondLast = c.l.get(c.l.size() - 2);

                if (last.y > secondLast.y) {
                    c.l.add(new Vector2(last.x + halfWidthRailCart, last.y));
                } else if (last.y < secondLast.y) {
                    c.l.add(new Vector2(last.x + halfWidthRailCart, last.y - halfWidthRailCart));
                } else {
                    c.l.add(new Vector2(last.x + halfWidthRailCart, last.y));
                }
            }
        }

        // Lifts every point by 0.03 only after all geometry is settled.
        for (final RailCandidate c : candidates) {
            for (final Vector2 v : c.l) {
                v.y += 0.03f;
            }
        }

        for (final RailCandidate c : candidates) {
            rails.add(new Rail(c.body, c.l, c.surface, c.rrc, c.acb));
        }

        hardened = true;
    }

    /**
     * Reverses the list in place when the first point lies right of the last, so every rail runs
     * left to right; equal x values leave it unchanged.
     */
    private void orientRC(final RailCandidate c) {
        if (c.l.get(0).x > c.l.get(c.l.size() - 1).x) {
            final List<Vector2> tmp = new LinkedList<Vector2>();

            for (int i = c.l.size() - 1; i >= 0; i--) {
                tmp.add(c.l.get(i));

            }

            c.l.clear();
            c.l.addAll(tmp);
        }
    }

    public void update(final float dTime) {
        final Iterator<Rail> it = rails.iterator();
        while (it.hasNext()) {
            final Rail r = it.next();
            // A rail leaves the list on the same call that destroys its fixture.
            if (r.update()) {
                it.remove();
            }
        }
    }

    /**
     * Draws each rail as red lines, paler when inactive, with coordinates scaled by 8. It then
     * switches to filled mode and draws a small circle at each end vertex.
     */
    public void drawDebug(final SpriteBatch sb, Camera c) {
        ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);

        for (final Rail rail : rails) {

            if (!rail.isActive()) {
                ShapeDrawer.setColor(1, 0.5f, 0.5f, 1);
            } else {
                ShapeDrawer.setColor(1, 0, 0, 1);
            }

            Vector2 last = null;
            final int num = rail.getNumVertices();

            for (int i = 0; i < num; i++) {
                final Vector2 p = new Vector2();
                rail.getVertex(i, p);

                if (last != null) {
                    ShapeDrawer.line(
                            last.x * 8,
                            last.y * 8,
                            p.x * 8,
                            p.y * 8);
                }
                last = p;
            }
        }


        ShapeDrawer.endBegin(ShapeRenderer.ShapeType.Filled);

        for (final Rail rail : rails) {

            if (!rail.isActive()) {
                ShapeDrawer.setColor(1, 0.5f, 0.5f, 1);
            } else {
                ShapeDrawer.setColor(1, 0, 0, 1);
            }

            final Vector2 start = new Vector2();
            rail.getVertex(0, start);

            ShapeDrawer.circle(
                    start.x * 8,
                    start.y * 8,
                    1);
            final Vector2 end = new Vector2();
            rail.getVertex(rail.getNumVertices() - 1, end);

            ShapeDrawer.circle(
                    end.x * 8,
                    end.y * 8,
                    1);
        }

        ShapeDrawer.end(sb);

    }

    /**
     * Returns to the collecting state so that addCandidate and harden work again.
     */
    public void reset() {
        hardened = false;
        candidates.clear();
        rails.clear();
    }

    /**
     * Each call makes a new cart and the manager keeps no reference to it, so disposing it is up
     * to the caller.
     */
    public RailCart requestCart(final Body mainBody, final Vector2 offsetPos, final RailCart.EndBehaviour eb, final float edgeThreshold) {
        return new RailCart(mainBody, offsetPos, eb, edgeThreshold);
    }

    public boolean isHardened() {
        return hardened;
    }

}
