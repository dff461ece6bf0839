/*
 * Moves the hero out of the current sector through an ISectorLeaver and triggers the sector-change
 * callback. onEnter swaps the main fixture's mask for the argument-less Box2DUtils.getMask(). For
 * an Instantly leaver, each update calls change and zeroes gravity. Otherwise the hero runs at 4
 * units/s in the leave direction with zero y velocity, and change is called once the one-second
 * timer has finished. update always returns false, so this state never ends itself;
 * requiresHeroOnGround passes on the leaver's own requirement.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;
import entities.spawn.ISectorLeaver;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class HeroStateLeaveSector extends AdvancedWalkerState<Hero> {
    @Override
    public void onEnter() {
        super.onEnter();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask();
        ((Hero)e).main.setFilterData(f);
    }

    @Override
    public boolean update(float dTime) {
        // In the Instantly branch, change runs on every update call that reaches it, and the
        // hero's velocity is left as it was.
        if (through.getLeaveType() == ISectorLeaver.LeaveType.Instantly) {
            changeSectorCB.change(through);
            getBody().setGravityScale(0f);
        } else {
            changeSectorTimer.update(dTime);
            // Until the timer finishes, the hero only runs; the change happens after 1 s of
            // accumulated dTime.
            if (changeSectorTimer.isFinished()) {
                changeSectorCB.change(through);
            }
            Vector2 v = getBody().getLinearVelocity();
            // Any leave direction other than Right gives -4 units/s.
            boolean facingRight = through.getLeaveDirection() == Direction4.Right;
            v.x = facingRight ? 4f : -4f;
            // y is forced to 0, unlike HeroStateEnterSector, which keeps the body's current y
            // velocity.
            getBody().setLinearVelocity(v.x, 0f);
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

    /**
     * Passes the leaver's own requirement straight through; this state adds no condition of its
     * own.
     */
    public boolean requiresHeroOnGround() {
        return through.requiresHeroOnGround();
    }

    private final Timer changeSectorTimer = new Timer(1.f);
    private final ISectorLeaver through;
    private final Hero.IChangeSectorCB changeSectorCB;
    private final HeroRepresentation rep;

    public HeroStateLeaveSector(Hero hero, Hero.IChangeSectorCB changeSectorCB, ISectorLeaver through) {
        super(hero);
        this.through = through;
        this.changeSectorCB = changeSectorCB;
        this.rep = new HeroRepresentation(hero);
    }


    private class HeroRepresentation extends Entity.Representation {
        public HeroRepresentation(AdvancedWalker<?> aw) {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return HeroStateLeaveSector.this.getPosition().y;
                }

                @Override
                public float getX() {
                    return HeroStateLeaveSector.this.getPosition().x;
                }
            },
                    0.98f, 1.8f);
        }
        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // The same rule as update, so the sprite faces the running direction: it is mirrored
            // unless the leave direction is Right.
            boolean facingRight = through.getLeaveDirection() == Direction4.Right;
            Vector2 pp = getPixelPositionTMP(HeroStateLeaveSector.this.getPosition(), 0f, 8.6f, false);
            animator.draw(sb, pp, !facingRight);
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
