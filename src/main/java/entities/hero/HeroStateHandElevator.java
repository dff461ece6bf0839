/*
 * Lets the hero ride a hand elevator. Every update turns gravity off, faces the hero toward the
 * elevator, advances the elevator with moveForward and copies its velocity onto the hero's body.
 * The state keeps running while the hero's actionB flag is set and returns true as soon as it is
 * released; onLeave then calls letGo on the elevator. The representation chooses between work and
 * idle animations depending on whether the elevator is moving.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.HandElevator;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.MySpriteBatch;
import utils.VisualArea;

public class HeroStateHandElevator extends AdvancedWalkerState<Hero> {
    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        he.letGo();
    }

    @Override
    public boolean update(float dTime) {
        // Gravity is off so that the copied elevator velocity alone moves the hero.
        getBody().setGravityScale(0f);

        ((Hero.HeroData)e.getData()).facingRight = he.getPosition().x > getPosition().x;

        // moveForward runs before the velocity is read, so the hero gets the elevator's velocity
        // for this step.
        he.moveForward();
        Vector2 heVel = he.getVelocity();
        getBody().setLinearVelocity(heVel.x, heVel.y);

        // Holding actionB keeps the state (false); releasing it ends the state (true), which leads
        // to letGo in onLeave.
        if (((Hero)e).actionB) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        // Priority 0, the same as the rope state and below the beamer and sector states.
        return 0f;
    }

    private final HandElevator he;
    private final HeroRepresentation rep;

    public HeroStateHandElevator(Hero hero, HandElevator he) {
        super(hero);
        this.he = he;
        this.rep = new HeroRepresentation();
    }

    private class HeroRepresentation extends Entity.Representation {

        public HeroRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return HeroStateHandElevator.this.getPosition().y;
                }

                @Override
                public float getX() {
                    return HeroStateHandElevator.this.getPosition().x;
                }
            }, 0.98f, 1.8f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Vector2 pp = getPixelPositionTMP(
                    HeroStateHandElevator.this.getPosition(), 0f, 8.6f, false);
            animator.draw(sb, pp,
                    !((Hero.HeroData) ((Hero)HeroStateHandElevator.this.e).getData()).facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            Vector2 heVel = he.getVelocity();
            // len2 is the squared speed, so the threshold of 0.1 means a speed of about 0.316;
            // anything slower shows the idle animation.
            if (heVel.len2() > 0.1f) {
                animator.set("heroHandElevatorWork");
            } else {
                animator.set("heroHandElevatorIdle");
            }
            animator.update(dTime);
        }

        private final Animator animator = new Animator();
    }
}
