/*
 * Rides the hero down in a sky elevator basket, then works the basket's grate at the bottom.
 * onEnter filters the hero's fixture with a mask built from no arguments, turns gravity off and
 * starts the basket down. Each frame, update copies the basket's vertical speed onto the body.
 * Once at the bottom it runs an opening phase and then a closing phase, each timed by a 0.8 timer.
 * The representation reads the same timers to pick the grate animation and the draw order.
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

public class HeroStateSkyElevatorBasketDown extends AdvancedWalkerState<Hero> {
    
    public HeroStateSkyElevatorBasketDown(Hero e, SkyElevatorBasket seb) {
        super(e);
        this.seb = seb;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask();
        ((Hero)e).main.setFilterData(f);
        // With gravity off, the only motion the body gets is the velocity that update sets each
        // frame.
        getBody().setGravityScale(0);
        seb.moveDown();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
        ((Hero)e).main.setFilterData(f);
        getBody().setGravityScale(1);
        e.resetApex();
        // onLeave undoes what onEnter set up: it restores the default mask and gravity, resets the
        // apex and calls wait_ on the basket.
        seb.wait_();
    }

    @Override
    public boolean update(float dTime) {
        float velY = seb.getVelocityY();
        // X velocity is forced to zero every frame, so the hero only moves vertically with the
        // basket.
        getBody().setLinearVelocity(0, velY);
        if(seb.isAtBottom()) {
            // open is called every frame until openTimer finishes, then close every frame until
            // closeTimer finishes. Only after both does update return true. The frame in which
            // openTimer finishes does not yet call close.
            if(openTimer.isFinished()) {
                if(closeTimer.isFinished()) {
                    return true;
                } else {
                    seb.close();
                    closeTimer.update(dTime);
                }
            } else {
                seb.open();
                openTimer.update(dTime);
            }
        }

        // Returns false while the basket is still moving or a grate phase is running.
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
        
        private void drawHero(SpriteBatch sb) {
            Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, true, false);
            a.draw(sb, pp, !((Hero.HeroData)((Hero)e).getData()).facingRight);
        }
        
        private void drawGate(SpriteBatch sb) {
            Vector2 pp = getPixelPositionTMP(seb.getPosition().x, seb.getBasketPositionY(), -1, 3, true, false);
            grate.draw(sb, pp);
        }
        
        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // After opening finishes, the grate is drawn first so the hero appears in front of it.
            // Before that, the grate covers the hero.
            if(openTimer.isFinished()) {
                drawGate(sb);
                drawHero(sb);
            } else {
                drawHero(sb);
                drawGate(sb);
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
            
            // A timer that has not started yet, as during the whole ride down, shows the closed
            // grate.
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
    
    private final SkyElevatorBasket seb;
    private final HeroRepresentation rep;
    private final Timer openTimer = new Timer(0.8f);
    private final Timer closeTimer = new Timer(0.8f);
}
