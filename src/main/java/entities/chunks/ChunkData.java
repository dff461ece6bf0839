/*
 * Entity data for chunks: it carries the time to live and passes sid 0 for every chunk.
 */
package entities.chunks;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;

public abstract class ChunkData extends Entity.EntityData {

    final float ttl;

    public ChunkData(Vector2 position, float ttl) {
        super(position, 0);
        this.ttl = ttl;
    }
}
