/*
 * Plays the hero's exit from a beamer as a timed sequence. onEnter pauses light 0, and update then
 * waits one second, unpauses the light and opens the door, waits half a second, and closes the
 * door with false before returning true. The private State enum tracks the phase, and each update
 * call advances at most one phase, so OpeningDoor and ClosingDoor each take a single call. The
 * representation always shows the idle animation, mirrored by the hero's facingRight flag.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import darkness.Darkness;

import entities.Beamer;
import entities.Entity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import servicelocator.SL;

import utils.Animator;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class HeroStateLeaveBeamer extends AdvancedWalkerState<Hero> {
    private final HeroRepresentation rep;

    private enum State {
        Waiting,
        OpeningDoor,
        Leaving,
        ClosingDoor,
    }
    private State state = State.Waiting;
    private final Beamer beamer;
    /**
     * One second inside the closed beamer with the light paused, followed by half a second with
     * the door open.
     */
    private final Timer waitingTimer = new Timer(1.f);
    private final Timer leavingTimer = new Timer(0.5f);

    public HeroStateLeaveBeamer(Hero hero, Beamer beamer) {
        super(hero);
        this.rep = new HeroRepresentation(hero);
        this.beamer = beamer;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Light 0 stays paused through the whole Waiting phase.
        SL.get(Darkness.class).pauseLight(0);
    }

    @Override
    public boolean update(float dTime) {
        switch(state) {
            case Waiting:
                waitingTimer.update(dTime);
                if (waitingTimer.isFinished()) {
                    state = State.OpeningDoor;
                }
                break;
            case OpeningDoor:
                // The light is unpaused in the same call that opens the door.
                SL.get(Darkness.class).unpauseLight(0);
                beamer.open();
                state = State.Leaving;
                break;
            case Leaving:
                leavingTimer.update(dTime);
                if (leavingTimer.isFinished()) {
                    state = State.ClosingDoor;
                }
                break;
            case ClosingDoor:
                // Closes with false, where HeroStateEnterBeamer passes true. This is the only path
                // that returns true.
                beamer.close(false);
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
        // Priority 91, one above HeroStateEnterBeamer and the sector states.
        return 91f;
    }


    private class HeroRepresentation extends Entity.Representation {

        public HeroRepresentation(AdvancedWalker<?> aw) {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return HeroStateLeaveBeamer.this.getPosition().y;
                }

                @Override
                public float getX() {
                    return HeroStateLeaveBeamer.this.getPosition().x;
                }
            }, 0.98f, 1.8f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Vector2 pp = getPixelPositionTMP(HeroStateLeaveBeamer.this.getPosition(), 0.f, 8.6f, false);
            animator.draw(sb, pp, !((Hero.HeroData) ((Hero)HeroStateLeaveBeamer.this.e).getData()).facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.set("heroIdle");
            animator.update(dTime);
        }

        private final Animator animator = new Animator();
    }
}
