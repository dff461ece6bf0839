/*
 * A fixed camera attractor at a set position with near and far distances, read from XML through
 * constructor-injected attributes and an element. isActive always returns true, so it never
 * switches off. getPosition returns the internal vector itself, so a caller that changes it moves
 * the attractor.
 */
package camera;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Attractor implements IAttractor {
    @Attribute
    private final float near, far;

    @Element
    private final Vector2 position = new Vector2();

    public Attractor(@Attribute(name = "near") float near, @Attribute(name = "far") float far, @Element(name = "position")Vector2 position) {
        this.near = near;
        this.far = far;
        this.position.set(position);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public float getNear() {
        return near;
    }

    @Override
    public float getFar() {
        return far;
    }

    @Override
    public Vector2 getPosition() {
        return position;
    }
}
