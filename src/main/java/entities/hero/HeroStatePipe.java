/*
 * Carries the hero through a pipe. On entry, gravity is switched off, the body is stopped and its
 * main fixture is filtered to the neutral mask. Each frame the pipe moves the body at a speed that
 * ramps up. On exit, gravity, the apex, the default mask and a density of 120 are put back. The
 * representation draws a single in-pipe animation in the front layer.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.Entity;
import entities.Pipe;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.VisualArea;

public class HeroStatePipe extends AdvancedWalkerState<Hero> {
    
    public HeroStatePipe(Hero h, Pipe p) {
        super(h);
        this.p = p;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        getBody().setGravityScale(0);
        getBody().setLinearVelocity(0, 0);
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask(FC.Neutral);
        ((Hero)e).main.setFilterData(f);
    }

    @Override
    public void onLeave() {
        super.onLeave();
        getBody().setGravityScale(1);
        e.resetApex();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
        ((Hero)e).main.setFilterData(f);
        ((Hero)e).main.setDensity(120);
    }

    @Override
    public boolean update(float dTime) {
        // Both flags are checked in turn, so if right and left are set together the later check
        // wins and the hero faces left. With neither flag set, the facing is kept.
        if(((Hero)e).right)
            ((Hero.HeroData)e.getData()).facingRight = true;
        if(((Hero)e).left)
            ((Hero.HeroData)e.getData()).facingRight = false;
        // Leaves any rail the cart is attached to before the pipe moves the body.
        if(getRailCart().isAttached())
            getRailCart().leaveRail();
        // Speed starts at 4 and grows by 8 per second, so it reaches 18 after 1.75 s. The check
        // runs before the add, so the last step can pass 18 slightly: 17.9 + 8 * 0.016 = 18.028.
        if(speed < MAX_SPEED) {
            speed += 8.0f * dTime;
        }
        // The result of goWithTheFlow is returned unchanged as this state's update result.
        return p.goWithTheFlow(getBody(), speed, dTime);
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
            Vector2 pp = getPixelPositionTMP(getPosition(), 0, 7.6f, false);
            a.draw(sb, pp, !((Hero.HeroData)((Hero)e).getData()).facingRight);
        }
        
        @Override
        public void update(float dTime) {
            super.update(dTime);
            a.set("heroInPipe");
            a.update(dTime);
        }
        private final Animator a = new Animator();
    }
    
    private float speed=4.0f;
    private static final float MAX_SPEED=18;
    
    private final Pipe p;
    private final HeroRepresentation rep;
}
