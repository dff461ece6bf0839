/*
 * Moves the hero horizontally for one second as he enters a sector, with gravity off and the main
 * fixture's collision filter replaced. onEnter sets the mask from Box2DUtils.getMask() with no
 * arguments and sets gravity scale to zero. onLeave restores the mask built from
 * Hero.DEFAULT_FC_MASK and gravity scale 1. update forces the x velocity to plus or minus 4 on
 * each call while keeping the current y velocity, and returns true once the timer finishes; the
 * representation plays a run animation facing the travel direction.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class HeroStateEnterSector extends AdvancedWalkerState<Hero> {
    @Override
    public void onEnter() {
        super.onEnter();
        Filter f = new Filter();
        // The category stays Hero in both onEnter and onLeave; only the mask differs.
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask();
        ((Hero)e).main.setFilterData(f);

        // With gravity at zero, the y velocity that update keeps is whatever the body already had,
        // so vertical motion carries over without growing.
        getBody().setGravityScale(0f);
    }

    @Override
    public void onLeave() {
        super.onLeave();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
        ((Hero)e).main.setFilterData(f);

        getBody().setGravityScale(1f);
    }

    @Override
    public boolean update(float dTime) {
        Vector2 v = getBody().getLinearVelocity();
        // Only the y of the fetched velocity is kept; x is overwritten from toRight on every call.
        v.x = toRight ? 4f : -4f;
        getBody().setLinearVelocity(v.x, v.y);

        enterSectorTimer.update(dTime);
        // Finishes after 1 s of accumulated dTime, for example sixty updates of 1/60 s.
        if (enterSectorTimer.isFinished()) {
            return true;
        }

        return false;
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        return 90f;
    }

    private final Timer enterSectorTimer = new Timer(1.f);
    private final HeroRepresentation rep;
    private final boolean toRight;

    public HeroStateEnterSector(Hero hero, boolean toRight) {
        super(hero);
        this.toRight = toRight;
        this.rep = new HeroRepresentation(hero);
    }


    private class HeroRepresentation extends Entity.Representation {

        public HeroRepresentation(AdvancedWalker<?> aw) {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return HeroStateEnterSector.this.getPosition().y;
                }

                @Override
                public float getX() {
                    return HeroStateEnterSector.this.getPosition().x;
                }
            },
                    0.98f, 1.8f);
        }
        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Vector2 pp = getPixelPositionTMP(HeroStateEnterSector.this.getPosition(), 0f, 8.6f, false);
            // Mirrored from toRight rather than the hero's facingRight flag, which this state does
            // not set.
            animator.draw(sb, pp, !HeroStateEnterSector.this.toRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.set("heroRun");
            animator.update(dTime);
        }

        private final Animator animator = new Animator();
    }
}
