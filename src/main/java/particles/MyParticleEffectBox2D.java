/*
 * Builds a particle effect from a master effect by wrapping each master emitter in a Box2D-aware
 * emitter that shares one world and one fixture callback.
 */
package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.physics.box2d.World;

public class MyParticleEffectBox2D extends ParticleEffect {

    // ParticleEffect(ParticleEffect) would call newEmitter before world and c are set
    public MyParticleEffectBox2D(World world, CollideWithCallback c, ParticleEffect master) {
        // One new emitter per master emitter, in the master's order.
        for (ParticleEmitter emitter : master.getEmitters()) {
            getEmitters().add(new MyParticleEmitterBox2D(world, emitter, c));
        }
    }
}
