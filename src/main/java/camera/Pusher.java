/*
 * Holds one pusher's settings as read from XML by the Simple XML framework: four float attributes
 * and two vector elements, all held in final fields.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Pusher {
    @Attribute
    public final float near, far, direction, strength;

    @Element
    public final Vector2 start = new Vector2();

    @Element
    public final Vector2 end = new Vector2();

    /**
     * Simple XML calls this constructor and matches each parameter by its annotation name. The
     * start and end values are copied with set into the fields' own vectors, so the caller's
     * vectors stay separate from these.
     */
    public Pusher(@Attribute(name = "near") float near, @Attribute(name = "far") float far,
                  @Element(name = "start") Vector2 start, @Element(name = "end") Vector2 end,
                  @Attribute(name = "direction") float direction, @Attribute(name = "strength") float strength) {
        this.near = near;
        this.far = far;
        this.start.set(start);
        this.end.set(end);
        this.direction = direction;
        this.strength = strength;
    }
}
