/*
 * Spiker variant with an oscillating speed cap, a 2-second hide and its own animation names.
 */
package entities.enemies;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.MathUtils;

public class Spiker2 extends Spiker {
    /**
     * Replaces the parent update without calling it, using spiker2 animations with the same state
     * mapping.
     */
    private class Spiker2Representation extends Spiker.SpikerRepresentation {
        @Override
        public void update(float dTime) {
            if (sm.isActive("armed")) {
                animator.set("spiker2Armed");
            } else if(sm.isActive("hiding")) {
                animator.set("spiker2Hiding");
            } else {
                animator.set("spiker2Armed");
            }
        }
    }

    public static class Spiker2Data extends Spiker.SpikerData {
        public Spiker2Data(@Element(name="position") Vector2 position, @Attribute(name="facingRight") boolean facingRight, @Attribute(name="sid") long sid) {
            super(position, facingRight, sid);
        }
    }

    private float accumulator = 0;

    public Spiker2(Spiker2Data d) {
        super(d);
        // A random starting value puts each instance at a different phase of the speed wave.
        accumulator = MathUtils.randomFloat(100);
        setRepresentation(new Spiker2Representation());
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        accumulator += dTime;
    }

    /**
     * The cap swings between 1.1 and 1.9 with a period of 2π/5 ≈ 1.26 s. Moving clamps speed to
     * it, so speed drops at once when the cap falls.
     */
    @Override
    protected float calculateSpeed() {
        return 1.5f + (float)Math.sin(accumulator * 5) / 2.5f;
    }

    /**
     * The shake starts once less than one second remains, which is halfway through this hide.
     */
    @Override
    protected float getHideTime() {
        return 2;
    }
}
