/*
 * Boards the hero into the main sky elevator and carries it down, in the same phases as the basket
 * ride up. While openTimer runs, the elevator is open and the hero walks to its x. Then the
 * elevator is closed, and when closeTimer ends it is sent down and the hero follows its vertical
 * speed. The change-sector callback fires once the hero drops below y -5. The representation draws
 * the hero and, once opening has finished, the grate in the front layer.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.SkyElevatorMain;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class HeroStateSkyElevatorDown extends AdvancedWalkerState<Hero> {
    
    public HeroStateSkyElevatorDown(Hero h, SkyElevatorMain sem,
            Hero.IChangeSectorCB changeSectorCB) {
        super(h);
        this.changeSectorCB = changeSectorCB;
        this.sem = sem;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        sem.open();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
        ((Hero)e).main.setFilterData(f);
    }

    @Override
    public boolean update(float dTime) {
        if(!openTimer.isFinished()) {
            openTimer.update(dTime);
            // close runs once, on the frame openTimer finishes. closeTimer only starts advancing
            // on the next frame.
            if(openTimer.isFinished())
                sem.close();
            
            float diff = e.getPosition().x - sem.getPosition().x;
            // Example: an elevator at x 3 and the hero at 3.5 give diff 0.5, so the hero walks
            // left at 4 and faces left. At 3.05 the diff is under 0.1 and the hero stops.
            if(Math.abs(diff) < 0.1f) {
                getBody().setLinearVelocity(0, 0);
                // Disable collisions and gravity so the hero just follows
                // the elevator's velocity.
                Filter f = new Filter();
                f.categoryBits = Box2DUtils.getCategory(FC.Hero);
                f.maskBits = Box2DUtils.getMask();
                ((Hero)e).main.setFilterData(f);
                getBody().setGravityScale(0);
            } else if(diff < 0) {
                getBody().setLinearVelocity(4, 0);
                ((Hero.HeroData)e.getData()).facingRight = true;
            } else {
                getBody().setLinearVelocity(-4, 0);
                ((Hero.HeroData)e.getData()).facingRight = false;
            }
        } else if(!closeTimer.isFinished()){
            closeTimer.update(dTime);
            if(closeTimer.isFinished())
                sem.moveDown();
        }
        // This is checked after the else-if, so on the frame closeTimer finishes the hero already
        // takes the elevator's vertical speed, with x velocity zero.
        if(closeTimer.isFinished()) {
            float velY = sem.getVelocityY();
            getBody().setLinearVelocity(0, velY);
            // Unlike the ride up, the threshold is an absolute y of -5, not relative to the
            // elevator; for example, y -5.2 triggers the change. Nulling the callback keeps it to
            // one call.
            if(e.getPosition().y < -5 && changeSectorCB != null) {
                changeSectorCB.change(sem);
                changeSectorCB = null;
            }
        }
        // update always returns false in this state.
        return false;
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        return 0;
    }
    
    private class HeroRepresentation extends Entity.Representation {
        public HeroRepresentation() {
            super();
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() { return getPosition().y; }
                @Override
                public float getX() { return getPosition().x; }
            }, 0.98f, 1.8f);
        }
        
        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            boolean roundX = closeTimer.isFinished();
            Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, roundX, false);
            a.draw(sb, pp, !((Hero.HeroData)((Hero)e).getData()).facingRight);
            // The grate is drawn only after openTimer finishes, and after the hero, so it covers
            // the hero.
            if(openTimer.isFinished()) {
                pp = getPixelPositionTMP(sem.getPosition().x,
                    sem.getBasketPositionY(), -1, 11, true, false);
                grate.draw(sb, pp);
            }
        }
        
        @Override
        public void update(float dTime) {
            super.update(dTime);
            if(Math.abs(((Hero)e).getVelocity().x) > 0.01f) {
                a.set("heroWalk");
            } else {
                a.set("heroIdle");
            }
            
            // No grate animation is set until opening finishes, which matches draw not showing the
            // grate before then.
            if(openTimer.isFinished()) {
                if(closeTimer.isFinished()) {
                    grate.set("skyElevatorGrateClosed");
                } else {
                    grate.set("skyElevatorGrateClosing");
                }
            }
            a.update(dTime);
            grate.update(dTime);
        }
        
        private final Animator a = new Animator();
        private final Animator grate = new Animator();
    }
    
    private final SkyElevatorMain sem;
    private final HeroRepresentation rep;
    private final Timer openTimer = new Timer(0.8f);
    private final Timer closeTimer = new Timer(0.8f);
    private Hero.IChangeSectorCB changeSectorCB;
}
