/*
 * Boards the hero into a sky elevator basket and lifts it, in three phases driven by two 0.8
 * timers. While openTimer runs, the basket is open and the hero walks to the basket's x. When it
 * ends the basket is closed, and when closeTimer then ends the basket is sent up and the hero
 * follows its vertical speed. The change-sector callback fires once the hero rises 5 above the
 * basket's top. The representation reads the same timers to choose the grate animation and whether
 * the grate is drawn over the hero.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.SkyElevatorBasket;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class HeroStateSkyElevatorBasketUp extends AdvancedWalkerState<Hero> {
    
    public HeroStateSkyElevatorBasketUp(Hero h, SkyElevatorBasket seb,
            Hero.IChangeSectorCB changeSectorCB) {
        super(h);
        this.changeSectorCB = changeSectorCB;
        this.seb = seb;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        seb.open();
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
        // Only one timer advances per frame, so closeTimer starts counting on the frame after
        // openTimer finishes.
        if(!openTimer.isFinished()) {
            openTimer.update(dTime);
            // close is called once, on the frame openTimer finishes, not every frame.
            if(openTimer.isFinished())
                seb.close();
            
            // Worked case: a basket at x 10 and the hero at 8.5 give diff -1.5, so the hero walks
            // right at 4 and faces right. Once within 0.1 of the basket, the hero is stopped and
            // its filter and gravity are changed.
            float diff = e.getPosition().x - seb.getPosition().x;
            if(Math.abs(diff) < 0.1f) {
                getBody().setLinearVelocity(0, 0);
                // Disable collisions and gravity so the hero just follows
                // the basket's velocity.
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
            // moveUp is called once, on the frame closeTimer finishes.
            if(closeTimer.isFinished())
                seb.moveUp();
        }
        // This runs on the same frame closeTimer finishes, so the hero starts copying the basket's
        // vertical speed at once, with x velocity held at zero.
        if(closeTimer.isFinished()) {
            float velY = seb.getVelocityY();
            getBody().setLinearVelocity(0, velY);
            // Clearing the callback after the call means the sector change happens at most once
            // per state instance, even though the hero keeps rising. Example: a top of 20 needs y
            // above 25.
            if(e.getPosition().y > seb.getTopY() + 5 && changeSectorCB != null) {
                changeSectorCB.change(seb);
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
        
        private void drawGate(SpriteBatch sb) {
            Vector2 pp = getPixelPositionTMP(seb.getPosition().x,
                    seb.getBasketPositionY(), -1, 3, true, false);
            grate.draw(sb, pp);
        }
        
        private void drawHero(SpriteBatch sb) {
            // Passes closeTimer's finished flag as roundX, so the flag is only set while the hero
            // rides the basket up.
            boolean roundX = closeTimer.isFinished();
            Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, roundX, false);
            a.draw(sb, pp, !((Hero.HeroData)((Hero)e).getData()).facingRight);
        }
        
        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // Once the grate has opened, draw it in front of the hero
            if(openTimer.isFinished()) {
                drawHero(sb);
                drawGate(sb);
            } else {
                drawGate(sb);
                drawHero(sb);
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
            
            // Before openTimer has started the grate shows closed. After that, opening, closing
            // and closed follow the two timers.
            if(openTimer.hasStarted()) {
                if(openTimer.isFinished()) {
                    if(closeTimer.isFinished()) {
                        grate.set("skyElevatorGrateClosed");
                    } else {
                        grate.set("skyElevatorGrateClosing");
                    }
                } else {
                    grate.set("skyElevatorGrateOpening");
                }
            } else {
                grate.set("skyElevatorGrateClosed");
            }
            a.update(dTime);
            grate.update(dTime);
        }
        
        private final Animator a = new Animator();
        private final Animator grate = new Animator();
    }
    
    private final HeroRepresentation rep;
    private final SkyElevatorBasket seb;
    private final Timer openTimer = new Timer(0.8f);
    private final Timer closeTimer = new Timer(0.8f);
    private Hero.IChangeSectorCB changeSectorCB;
}
