/*
 * A dynamic, rotating Box2D entity without destroy callback that counts down the time to live from
 * its ChunkData and reports itself dead once that timer finishes. As a swimmer it takes the linear
 * and angular damping of the fluid it enters.
 */
package entities.chunks;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;

import utils.Box2DUtils;
import utils.Timer;

/**
 * A piece that flies around freely (rotating) and vanishes after its time to live.
 */
public abstract class Chunk<D extends ChunkData> extends Entity<D> implements ISwimmer {

    protected final Timer ttl;
    private Fluid<?> fluid = null;

    public Chunk(D d) {
        super(d, null);
        ttl = new Timer(d.ttl);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // The timer advances after the base update, so isDead turns true in the frame whose dTime
        // reaches the time to live.
        ttl.update(dTime);
    }

    @Override
    public boolean isDead() {
        return ttl.isFinished();
    }

    public Body getBody() {
        return body;
    }

    public Fluid<?> getFluid() {
        return fluid;
    }

    @Override
    public void setFluid(Fluid<?> fluid) {
        this.fluid = fluid;
        // Null means the chunk left the fluid, so both dampings return to 0 and do not keep the
        // last fluid's values.
        if (fluid != null) {
            body.setLinearDamping(fluid.getLinearDampening());
            body.setAngularDamping(fluid.getAngularDampening());
        } else {
            body.setLinearDamping(0);
            body.setAngularDamping(0);
        }
    }
}
