/*
 * Puts a static, script-controlled sprite into the world. Its data holds a position, a sid, a
 * default animation name and an optional z index. The representation plays whatever animation is
 * currently selected through an Animator. PlayAnimationSO and HideSO change the selection or the
 * visibility, but only when their sid matches this entity. update reapplies the selection every
 * frame and resizes the visual area from the animator's frame size.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.PlayAnimationSO;

import utils.Animator;
import utils.Box2DUtils;
import utils.MySpriteBatch;
import utils.VisualArea;

public class AnimatedEntity extends Entity<AnimatedEntity.AnimatedEntityData> implements IScriptable {
    // Data
    public static class AnimatedEntityData extends EntityData {
        @Attribute public final String defaultAnimation;
        @Attribute(required=false) public final int zIndex;

        /**
         * This constructor handles data without a zIndex attribute and passes 0, so such entities
         * sort at z 0.
         */
        public AnimatedEntityData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="defaultAnimation") String defaultAnimation) {
            this(position, sid, defaultAnimation, 0);
        }

        public AnimatedEntityData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="defaultAnimation") String defaultAnimation, @Attribute(name="zIndex", required=false) int zIndex) {
            super(position, sid);
            this.defaultAnimation = defaultAnimation;
            this.zIndex = zIndex;
        }
    }



    // Basics
    private String animation = "";
    private boolean hidden = false;
    public AnimatedEntity(AnimatedEntityData d, IDestroyCallback dcb) {
        super(d, dcb);

        setRepresentation(new AnimatedEntityRepresentation());
        animation = d.defaultAnimation;
    }

    @Override public int getZ() { return d.zIndex; }
    @Override protected Body createBody(Vector2 position) { return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody); }
    @Override public boolean isDead() { return false; }


    // Representation
    private class AnimatedEntityRepresentation extends Representation {
        // Basics
        private final Animator animator = new Animator();
        public AnimatedEntityRepresentation() {
            // The 999 by 999 size is only a starting value; the first update replaces it with the
            // animator-based size.
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override public float getY() { return d.position.y; }
                @Override public float getX() { return d.position.x; }
            }, 999, 999);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            if(!hidden) {
                Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
                animator.draw(sb, pp.x, pp.y);
            }
        }

        /**
         * The animator advances first and only then gets the selected animation set. A new
         * selection therefore shows from the next frame on. The visual area becomes the frame size
         * divided by 8, so a 64 by 32 pixel frame gives an 8 by 4 area.
         */
        @Override public void update(float dTime) {
            super.update(dTime);
            animator.update(dTime);

            // A null or empty selection skips set, which leaves the animator on its previous
            // animation.
            if (animation != null && !animation.isEmpty()) {
                animator.set(animation);
            }

            // Update visual area
            visualArea.setSize((float)animator.getWidth() / 8f, (float)animator.getHeight() / 8f);
        }
    }

    // Script related
    @Override public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if(so instanceof PlayAnimationSO) {
            PlayAnimationSO paso = (PlayAnimationSO) so;
            if (paso.sid == d.sid) {
                this.animation = paso.animation;
                // An empty animation name in the script object restores defaultAnimation instead
                // of clearing the sprite.
                if (animation.equals(""))
                    animation = d.defaultAnimation;
            }
        } else if(so instanceof HideSO) {
            HideSO hso = (HideSO)so;
            // enable true hides the sprite and false shows it again; only drawing is affected, and
            // the animator keeps updating.
            if(hso.sid == d.sid)
                hidden = hso.enable;
        }

        // Returns no pause hook for any script object, whether or not it matched.
        return null;
    }
}
