/*
 * Keeps the hero at a manual gate and, each frame, either pulls the gate up or lets it drop. The
 * direction is picked on entry from where the gate stands. A gate caught between its two ends puts
 * the state in a mode that only turns the hero. The inner representation picks a hand animation
 * from the gate's speed.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.ManualGate;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.MySpriteBatch;
import utils.VisualArea;

public class HeroStateManualGate extends AdvancedWalkerState<Hero> {
    
    public HeroStateManualGate(Hero h, ManualGate mg) {
        super(h);
        this.mg = mg;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        getBody().setLinearVelocity(0, 0);
        if(mg.isFullyUp()) {
            pullUp = false;
        } else if(mg.isFullyDown()) {
            pullUp = true;
        } else {
            dontDoAnything = true;
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    @Override
    public boolean update(float dTime) {
        ((Hero.HeroData)e.getData()).facingRight = mg.getAnchorPosition().x > getPosition().x;
        if(dontDoAnything)
            return true;
        // Only this branch can return false, and only while actionB is set. moveUp is still called
        // on that frame.
        if(pullUp) {
            mg.moveUp();
            if(((Hero)e).actionB)
                return false;
            return true;
        } else {
            mg.letFall();
            return true;
        }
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
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Vector2 pp = getPixelPositionTMP(getPosition(), 0, 8.6f, false);
            a.draw(sb, pp, !((Hero.HeroData)((Hero)e).getData()).facingRight);
        }
        
        @Override
        public void update(float dTime) {
            super.update(dTime);
            Vector2 mgVel = mg.getVelocity();
            // The check uses squared speed, so 0.1 means about 0.316 units per second. A velocity
            // of (0.3, 0) gives 0.09 and keeps the idle animation.
            if(mgVel.len2() > 0.1f) {
                a.set("heroHandElevatorWork");
            } else {
                a.set("heroHandElevatorIdle");
            }
            a.update(dTime);
        }
        private final Animator a = new Animator();
    }
    private boolean pullUp;
    private boolean dontDoAnything;
    private final HeroRepresentation rep;
    private final ManualGate mg;
}
