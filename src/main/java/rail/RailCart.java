/*
 * Moves a body along rails. A small fixture at an offset on the body records, through a contact
 * handler, which chain segments of which rails it touches. tryToEnterRail attaches to a touched
 * active rail. calculateVelocities then tracks the cart's distance along the current segment,
 * steps between segments, and produces a velocity relative to the rail plus an absolute one that
 * includes the rail's own velocity. cleanup applies the contact ends queued since its last call,
 * forgets removed rails and detaches from inactive ones. The assertions allow tryToEnterRail only
 * while detached and calculateVelocities only while attached.
 */
package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.Pair;

public class RailCart {

    public enum EndBehaviour {
        DropOff, Stop
    }

    public enum GroundType {
        Even, LeftSlope, RightSlope, None
    }

    /**
     * Rail currently ridden; null means detached, and isAttached, getGroundType and getSurface all
     * depend on it.
     */
    private Rail attachedTo = null;

    private boolean dispose = false;

    /**
     * Vertex indices bounding the current segment. anchor2Index stays anchor1Index + 1, because
     * Box2D chain child i spans vertices i and i+1.
     */
    private int anchor1Index = -1;
    private int anchor2Index = -1;

    private GroundType gt = GroundType.Even;

    private final Body mainBody;


    /**
     * Point relative to the body's position, added without rotation, that serves as the cart's
     * position; the fixture is placed 0.1 above it.
     */
    private final Vector2 offsetPos = new Vector2();

    private final Vector2 relativeVel = new Vector2();
    private final Vector2 lastRelativeVel = new Vector2();
    private final Vector2 absoluteVel = new Vector2();

    /**
     * Maps each touched rail to the set of its chain child indices in contact; a rail's entry is
     * dropped in cleanup once its set is empty.
     */
    private final HashMap<Rail, Set<Integer>> touchingRails = new HashMap<>();

    /**
     * Contact ends are queued here and applied only in cleanup, so a segment stays available to
     * tryToEnterRail until then.
     */
    private final List<Pair<Rail, Integer>> toRemoveRails = new LinkedList<>();

    private final EndBehaviour eb;
    private boolean isAtRightEdge;
    private boolean isAtLeftEdge;


    private final Fixture f;

    private Rail.Surface lastSurface = null;

    /**
     * Horizontal distance from a rail's first or last vertex below which isAtLeftEdge or
     * isAtRightEdge becomes true.
     */
    private final float edgeThreshold;

    public RailCart(final Body mainBody, final Vector2 offsetPos, final EndBehaviour eb, final float edgeThreshold) {
        this.eb = eb;
        this.mainBody = mainBody;
        this.offsetPos.set(offsetPos);
        this.edgeThreshold = edgeThreshold;

        f = Box2DUtils.createPolygonFixture(
                mainBody,
                new Vector2(1.1920929e-07f, 0.3f),
                new Vector2(offsetPos.x, offsetPos.y + 0.1f),
                0,
                0,
                FC.Rail, new FC[]{FC.Rail},
                true,
                null
        );

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Rail>(f, Rail.class) {
            @Override
            public boolean removeMe() {
                return RailCart.this.dispose;
            }

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Rail e) {
                // Child index on the chain side of the contact; it stays -1 if neither fixture is
                // a chain.
                int index = -1;

                if (a.getShape() instanceof ChainShape) {
                    index = c.getChildIndexA();
                } else if (b.getShape() instanceof ChainShape) {
                    index = c.getChildIndexB();
                }

                if (!touchingRails.containsKey(e)) {
                    touchingRails.put(e, new HashSet<>());
                }

                touchingRails.get(e).add(index);
            }

            @Override
            public void onEnd(Contact c, Fixture a, Fixture b, Rail e) {
                int index = -1;

                if (a.getShape() instanceof ChainShape) {
                    index = c.getChildIndexA();
                } else if (b.getShape() instanceof ChainShape) {
                    index = c.getChildIndexB();
                }

                // Deferred rather than removed here; cleanup applies it.
                toRemoveRails.add(new Pair<Rail, Integer>(e, index));
            }
        });

    }

    public void leaveRail() {
        assert isAttached();
        attachedTo = null;
    }

    public void dispose() {
        // From now on the registered handler's removeMe reports true.
        dispose = true;
    }

    public boolean tryToEnterRail() {
        assert !isAttached();

        // Takes the first active rail in HashMap iteration order, which is unspecified, and any
        // one of its touched segments. If no touched rail is active, the cart stays detached and
        // the method returns false.
        if (!touchingRails.isEmpty()) {
            for (Map.Entry<Rail, Set<Integer>> e : touchingRails.entrySet()) {
                if (!e.getKey().isActive()) {
                    continue;
                }
                attachedTo = e.getKey();
                anchor1Index = e.getValue().iterator().next();
                anchor2Index = anchor1Index + 1;
                //TODO: Take the one with the least distance or so.
                return true;
            }
        }
        return false;
    }

    public boolean isAttached() {
        return attachedTo != null ? true : false;
    }

    public void calculateVelocities(final float amount, final float dTime) {
        assert isAttached();

        // A rail removed since the last call is left without computing anything, so the stored
        // velocities keep their previous values.
        if (attachedTo.isRemoved()) {
            leaveRail();
            return;
        }

        final Vector2 railVel = attachedTo.getVelocity();


        final Vector2 anchor1 = new Vector2();
        attachedTo.getVertex(anchor1Index, anchor1);
        final Vector2 anchor2 = new Vector2();
        attachedTo.getVertex(anchor2Index, anchor2);
        final int anchorNum = attachedTo.getNumVertices();
        final Vector2 pos = new Vector2(mainBody.getPosition().x + offsetPos.x, mainBody.getPosition().y + offsetPos.y);

        // A higher left vertex gives RightSlope and a higher right vertex gives LeftSlope.
        if (anchor1.y > anchor2.y) {
            gt = GroundType.RightSlope;
        } else if (anchor1.y < anchor2.y) {
            gt = GroundType.LeftSlope;
        } else {
            gt = GroundType.Even;
        }

        final float dist = anchor1.dst(anchor2);
        // interpol is the distance along the segment from anchor1. Between the anchors, the
        // horizontal fraction is scaled by the segment length: anchors (0,0) and (3,4) give dist
        // 5, and pos.x 1.5 gives 0.5 * 5 = 2.5. Left of anchor1 it is the negative horizontal gap;
        // right of anchor2 it works out to dist plus the horizontal overshoot.
        float interpol = 0;

        if (pos.x >= anchor1.x && pos.x <= anchor2.x) {
            final float d1Abs = Math.abs(anchor1.x - pos.x);
            final float d2Abs = Math.abs(anchor2.x - pos.x);
            interpol = d1Abs / (d1Abs + d2Abs) * dist;
        } else if (pos.x < anchor1.x) {
            interpol = pos.x - anchor1.x;
        } else if (pos.x > anchor2.x) {
            interpol = (1 + (pos.x - anchor2.x) / dist) * dist;
        }

        final float moveAmount = amount;

        // Advances by this step's travel; with amount 2 and dTime 0.5 the example above moves from
        // 2.5 to 3.5.
        interpol += moveAmount * dTime;

        isAtLeftEdge = false;
        isAtRightEdge = false;
        if (isAttached() && Math.abs((pos.x - attachedTo.getLastVertexX())) < edgeThreshold) {
            isAtRightEdge = true;
        }
        if (isAttached() && Math.abs((pos.x - attachedTo.getFirstVertexX())) < edgeThreshold) {
            isAtLeftEdge = true;
        }

        //switch to next link
        if (interpol > dist && isAttached()) {
            // Past the end of the last segment, DropOff detaches and Stop clamps just short of the
            // end. Otherwise the cart moves to the next segment and keeps the overshoot. At most
            // one segment is crossed per call.
            if (anchor2Index == anchorNum - 1) {
                if (eb == EndBehaviour.DropOff) {
                    leaveRail();
                } else {
                    interpol = dist - 0.001f;
                    //end on end
                }

            } else {
                anchor1Index++;
                anchor2Index++;
                attachedTo.getVertex(anchor1Index, anchor1);
                attachedTo.getVertex(anchor2Index, anchor2);
                interpol -= dist;
            }
        }

        //switch to prev link
        if (interpol < 0 && isAttached()) {
            // Mirrors the forward case; the overshoot is measured back from the end of the
            // previous segment, which is why that segment's length is added.
            if (anchor1Index == 0) {
                if (eb == EndBehaviour.DropOff) {
                    leaveRail();
                } else {
                    interpol = 0.001f;
                    //end on end
                }
            } else {

                anchor1Index--;
                anchor2Index--;
                attachedTo.getVertex(anchor1Index, anchor1);
                attachedTo.getVertex(anchor2Index, anchor2);
                final float newDist = anchor1.dst(anchor2);
                interpol += newDist;
            }
        }

        float dx = 0;
        float dy = 0;
        // Reached only after detaching in this call: the cart keeps moving along the segment's
        // direction at speed amount. The reversed direction times -amount below gives the same
        // vector as this branch.
        if (interpol > dist && !isAttached()) {
            final Vector2 dir = new Vector2(anchor2.x - anchor1.x, anchor2.y - anchor1.y);
            dir.nor();

            dx = dir.x * amount;
            dy = dir.y * amount;
        } else if (interpol < 0 && !isAttached()) {
            final Vector2 dir = new Vector2(anchor1.x - anchor2.x, anchor1.y - anchor2.y);
            dir.nor();

            dx = dir.x * -amount;
            dy = dir.y * -amount;
        } else {
            // Still attached: the target point lies at fraction interpol / length between the
            // anchors, so 3.5 / 5 = 0.7 gives (2.1, 2.8). The velocity is chosen to reach that
            // point within one dTime, so dTime must be non-zero.
            final float newDist = anchor1.dst(anchor2);
            final float anchorRatio = interpol / newDist;
            final Vector2 desPos = new Vector2(anchor2.x * anchorRatio + anchor1.x * (1 - anchorRatio),
                    anchor2.y * anchorRatio + anchor1.y * (1 - anchorRatio));
            dx = (desPos.x - pos.x) / dTime;
            dy = (desPos.y - pos.y) / dTime;
        }

        // While the cart is being driven, a constant 0.1 is added to the vertical relative
        // velocity.
        if (Math.abs(amount) > 0.001f) {
            dy += 0.1f;
        }

        final float absVX = dx + railVel.x;
        final float absVY = dy + railVel.y;

        // The squared limits detach the cart above roughly 31.6 horizontally or 44.7 vertically;
        // in that case the stored velocities keep their previous values.
        if (isAttached() && (absVX * absVX > 1000 || absVY * absVY > 2000)) {
            leaveRail();
        } else {
            // lastRelativeVel receives the value relativeVel held before this call.
            lastRelativeVel.set(relativeVel);
            relativeVel.set(dx, dy);
            absoluteVel.set(absVX, absVY);
        }
    }

    public boolean isAtRightEdge() {
        return isAtRightEdge;
    }

    public boolean isAtLeftEdge() {
        return isAtLeftEdge;
    }

    public GroundType getGroundType() {
        assert isAttached();
        return gt;
    }

    public Rail.Surface getSurface() {
        assert isAttached();
        return attachedTo.getSurface();
    }

    /**
     * Surface recorded by the latest cleanup while attached; it stays set after the cart leaves a
     * rail.
     */
    public Rail.Surface getLastSurface() {
        return lastSurface;
    }

    /**
     * Returns the internal vector itself, which later calls overwrite.
     */
    public Vector2 getRelativeVelocity() {
        return relativeVel;
    }

    public Vector2 getLastRelativeVelocity() {
        return lastRelativeVel;
    }

    public Vector2 getAbsoluteVelocity() {
        return absoluteVel;
    }

    public void cleanup() {
        // The surface is captured before the inactive check below, so it still reflects a rail
        // that is left during this call.
        if (attachedTo != null) {
            lastSurface = attachedTo.getSurface();
        }

        if (isAttached() && !attachedTo.isActive()) {
            leaveRail();
        }

        // Applies the queued contact ends; a rail drops out of the map once none of its segments
        // is touched.
        for (final Pair<Rail, Integer> e : toRemoveRails) {
            if (touchingRails.containsKey(e.first)) {
                touchingRails.get(e.first).remove(e.second);
                if (touchingRails.get(e.first).isEmpty()) {
                    touchingRails.remove(e.first);
                }
            }
        }
        toRemoveRails.clear();

        // Removed rails are forgotten even if no contact end was reported for them.
        final Iterator<Rail> it = touchingRails.keySet().iterator();
        while (it.hasNext()) {
            final Rail r = it.next();
            if (r.isRemoved()) {
                it.remove();
            }
        }

    }
}
