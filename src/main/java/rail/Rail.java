/*
 * Wraps one Box2D chain fixture that is built on a given body from a polyline of world-space
 * points. It hands the vertices back in world space, so a rail follows its body as the body moves.
 * Each frame, update() asks the optional remove callback whether the rail should go; once the
 * callback says yes, it destroys the fixture and reports this to the caller. The optional active
 * callback decides isActive(), and having no callback means the rail is active.
 */
package rail;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.List;

import utils.Box2DUtils;
import utils.FC;

public class Rail {

    public enum Surface {
        Grass, Wood, Stone, Cloud
    }

    private final Surface surface;

    private final ChainShape shape;
    private final Body body;
    private final Fixture f;

    private final RailManager.IRemoveCallback rrc;
    private final RailManager.IActiveCallback acb;


    private boolean isRemoved = false;


    public Rail(final Body body, final List<Vector2> r, final Surface surface, final RailManager.IRemoveCallback rrc, final RailManager.IActiveCallback acb) {
        this.body = body;
        this.surface = surface;

        // Points are stored relative to the body's position at construction time, so point (5,2)
        // on a body at (3,0) becomes (2,0); getVertex adds the current body position back.
        Vector2[] tmp = new Vector2[r.size()];
        for (int i = 0; i < r.size(); i++) {
            tmp[i] = new Vector2(r.get(i).x - body.getPosition().x, r.get(i).y - body.getPosition().y);
        }

        f = Box2DUtils.createChainFixture(
                body,
                tmp, 0, 0,
                FC.Rail, new FC[]{FC.Rail},
                true,
                this
        );

        shape = (ChainShape) f.getShape();

        this.rrc = rrc;
        this.acb = acb;
    }

    public boolean update() {
        // Must not be called again once it has returned true, because the fixture is already
        // destroyed by then.
        assert !isRemoved;

        if (rrc != null && rrc.shouldBeRemoved()) {
            body.destroyFixture(f);
            isRemoved = true;
            return true;
        }
        return false;
    }

    public int getNumVertices() {
        return shape.getVertexCount();
    }

    public void getVertex(final int index, final Vector2 v) {
        shape.getVertex(index, v);
        v.add(body.getPosition().x, body.getPosition().y);
    }


    /**
     * One shared scratch vector that both first and last vertex getters overwrite, so those calls
     * allocate nothing.
     */
    private static final Vector2 tmp = new Vector2();

    public float getLastVertexX() {
        shape.getVertex(shape.getVertexCount() - 1, tmp);
        return tmp.x + body.getPosition().x;
    }

    public float getFirstVertexX() {
        shape.getVertex(0, tmp);
        return tmp.x + body.getPosition().x;
    }

    public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public boolean isActive() {
        // A rail without an active callback always counts as active.
        if (acb != null && !acb.isActive()) {
            return false;
        }
        return true;
    }

    public Surface getSurface() {
        return surface;
    }
}
