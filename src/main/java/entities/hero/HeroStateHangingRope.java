/*
 * Makes the hero slide down a hanging rope on one side of it, switch sides, or jump off. onEnter
 * zeroes gravity and velocity, starts a looping slide sound, zeroes the jump energy timer and
 * snaps the hero 0.44 units to the side of the rope he was on. onLeave restores gravity, stops the
 * sound and resets the apex. Each update speeds up the slide and scales the volume with it, and
 * ends the state on a jump, below the rope's low end, or when a rail cart is or becomes attached.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.HangingRope;
import entities.advancedWalker.AdvancedWalkerState;

import music.MusicManager;

import utils.Animator;
import utils.MySpriteBatch;
import utils.VisualArea;

public class HeroStateHangingRope extends AdvancedWalkerState<Hero> {
    @Override
    public void onEnter() {
        super.onEnter();

        getBody().setGravityScale(0f);
        getBody().setLinearVelocity(0f, 0f);
        ropeSlideSoundID = MusicManager.playOmnipresentSound("ropeSlide1", 0f, true);
        e.getJumpEnergyTimer().setToZero();

        // An x exactly equal to the rope's counts as the left side, which places the hero at rope
        // x minus 0.44.
        boolean onRightSide = e.getPosition().x > rope.getPosition().x;
        Vector2 position = getPosition();
        if (onRightSide) {
            getBody().setTransform(rope.getPosition().x + 0.44f, position.y, 0f);
        } else {
            getBody().setTransform(rope.getPosition().x - 0.44f, position.y, 0f);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        getBody().setGravityScale(1f);
        MusicManager.stopSound("ropeSlide1", ropeSlideSoundID);
        e.resetApex();
    }

    @Override
    public boolean update(float dTime) {
        // Latches that start false; left/right and jump only act after they have been released
        // once since grabbing, so a key held while catching the rope does no harm.
        if (!((Hero)e).right && !((Hero)e).left) {
            canSwitchSide = true;
        }
        if (!((Hero)e).jump) {
            canJumpOff = true;
        }

        boolean onRightSide = e.getPosition().x > rope.getPosition().x;
        // The hero faces the rope: he faces left on the right side and right on the left side.
        if (onRightSide) {
            ((Hero.HeroData)e.getData()).facingRight = false;
        } else {
            ((Hero.HeroData)e.getData()).facingRight = true;
        }

        Vector2 position = getPosition();
        Vector2 velocity = e.getVelocity();

        // Side switches are ignored while jump is held. The shift of 0.88 is twice the 0.44
        // offset; for example, with the rope at x 5 the hero moves from 4.56 to 5.44.
        if (((Hero)e).right && canSwitchSide && !((Hero)e).jump) {
            if (!onRightSide) {
                getBody().setTransform(position.x + 0.88f, position.y, 0f);
            }
        } else if (((Hero)e).left && canSwitchSide && !((Hero)e).jump) {
            if (onRightSide) {
                getBody().setTransform(position.x - 0.88f, position.y, 0f);
            }
        }

        if (((Hero)e).jump && canJumpOff) {
            if (!onRightSide) {
                // The jump pushes the hero away from the rope, at -5 on the left side or +5 on the
                // right, with y -2, and he faces the way he jumps.
                getBody().setLinearVelocity(-5f, -2f);
                ((Hero.HeroData) e.getData()).facingRight = false;
            } else {
                getBody().setLinearVelocity(5f, -2f);
                ((Hero.HeroData) e.getData()).facingRight = true;
            }
            return true;
        }

        // Slide speed grows by 9 units/s per second up to 6. For example, after 0.5 s it is 4.5,
        // and the cap is reached after about 0.67 s, at which point the volume is 1.
        downwardVelocity += dTime * 9f;
        downwardVelocity = Math.min(6f, downwardVelocity);
        // The x comes from the velocity read before any side-switch transform; y is the negated
        // slide speed.
        getBody().setLinearVelocity(velocity.x, -downwardVelocity);
        MusicManager.setVolume("ropeSlide1", ropeSlideSoundID, downwardVelocity/6f);

        // Ends once the hero's y is more than 1.3 below the rope's low y.
        if (position.y + 1.3f < rope.getLowY()) {
            return true;
        }

        // The state stays (false) only when no rail cart is attached and tryToEnterRail fails;
        // otherwise the rope state ends.
        if (!getRailCart().isAttached() && !getRailCart().tryToEnterRail()) {
            return false;
        }

        return true;
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        return 0f;
    }

    private final HangingRope rope;
    private final HeroRepresentation rep;

    private boolean canJumpOff = false;
    private boolean canSwitchSide = false;
    private float downwardVelocity = 0f;
    /**
     * ID returned by playOmnipresentSound, later used to set the volume and to stop that sound
     * instance.
     */
    private long ropeSlideSoundID;

    public HeroStateHangingRope(Hero hero, HangingRope rope) {
        super(hero);
        this.rope = rope;
        this.rep = new HeroRepresentation();
    }

    private class HeroRepresentation extends Entity.Representation {

        public HeroRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return HeroStateHangingRope.this.getPosition().y;
                }

                @Override
                public float getX() {
                    return HeroStateHangingRope.this.getPosition().x;
                }
            }, 0.98f, 1.8f);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // The sprite is drawn in drawFront and shifted by an x offset of 1 when facing right
            // and 0 when facing left.
            Vector2 pp = getPixelPositionTMP(
                    HeroStateHangingRope.this.getPosition(),
                    ((Hero.HeroData) ((Hero)HeroStateHangingRope.this.e).getData()).facingRight ? 1f : 0f,
                    8.6f,
                    false);
            animator.draw(sb, pp,
                    !((Hero.HeroData) ((Hero)HeroStateHangingRope.this.e).getData()).facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.set("heroHangingRope");
            animator.update(dTime);
        }

        private final Animator animator = new Animator();
    }
}
