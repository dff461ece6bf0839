/*
 * Drives the hero through a timed sequence of stepping into a beamer. He walks horizontally until
 * he is lined up with the beamer, its door opens, he waits half a second, light 0 is paused and
 * the door closes, and after 1.5 more seconds the hero and beamer go to the choose-target
 * callback. The private State enum tracks the phase, and each update call advances at most one
 * phase. The inner representation draws the hero at this state's position, with a walk animation
 * while running to the door and an idle one otherwise.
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

public class HeroStateEnterBeamer extends AdvancedWalkerState<Hero> {
    private final Hero.IChooseBeamTargetCB chooseBeamTargetCB;
    private final HeroRepresentation rep;

    private enum State {
        RunningToDoor,
        OpeningDoor,
        Entering,
        ClosingDoor,
        Choosing,
    }
    /**
     * OpeningDoor and ClosingDoor each last a single update call; the other phases repeat until
     * their condition is met.
     */
    private State state = State.RunningToDoor;
    private final Beamer beamer;
    /**
     * Keeps the hero in Entering until 0.5 s of accumulated dTime has passed, and only then does
     * the door close.
     */
    private final Timer enteringTimer = new Timer(0.5f);
    /**
     * Time between closing the door and invoking the target-choice callback.
     */
    private final Timer choosingTimer = new Timer(1.5f);

    public HeroStateEnterBeamer(Hero hero, Hero.IChooseBeamTargetCB chooseBeamTargetCB, Beamer beamer) {
        super(hero);
        this.chooseBeamTargetCB = chooseBeamTargetCB;
        this.rep = new HeroRepresentation(hero);
        this.beamer = beamer;
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public boolean update(float dTime) {
        switch(state) {
            case RunningToDoor: {
                // diff is the hero's x minus the beamer's x. For example, hero x 10.0 and beamer x
                // 12.0 give diff -2.0, so he moves right at +4 and faces right.
                float diff = e.getPosition().x - beamer.getPosition().x;
                // Within 0.05 units the hero counts as aligned, and his velocity is zeroed so he
                // does not drift past the door while it opens.
                if (Math.abs(diff) < 0.05f) {
                    getBody().setLinearVelocity(0f, 0f);
                    state = State.OpeningDoor;
                } else if (diff < 0) {
                    getBody().setLinearVelocity(4f, 0f);
                    ((Hero.HeroData) e.getData()).facingRight = true;
                } else {
                    getBody().setLinearVelocity(-4f, 0f);
                    ((Hero.HeroData) e.getData()).facingRight = false;
                }
            } break;
            case OpeningDoor:
                beamer.open();
                state = State.Entering;
                break;
            case Entering:
                enteringTimer.update(dTime);
                if (enteringTimer.isFinished()) {
                    state = State.ClosingDoor;
                }
                break;
            case ClosingDoor:
                // Pauses light 0 of the Darkness service and closes the door with the true flag,
                // in the same call that moves on to Choosing.
                SL.get(Darkness.class).pauseLight(0);
                beamer.close(true);
                state = State.Choosing;
                break;
            case Choosing:
                choosingTimer.update(dTime);
                if (choosingTimer.isFinished()) {
                    // If the rail cart is attached, the hero leaves the rail before the callback
                    // receives him and the beamer.
                    if (getRailCart().isAttached()) {
                        getRailCart().leaveRail();
                    }
                    chooseBeamTargetCB.choose(e, beamer);
                    // The only path that returns true; every other phase falls through to false,
                    // which keeps the state running.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        // Priority 90 matches the sector enter and leave states; HeroStateLeaveBeamer uses 91.
        return 90f;
    }


    private class HeroRepresentation extends Entity.Representation {

        public HeroRepresentation(AdvancedWalker<?> aw) {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return HeroStateEnterBeamer.this.getPosition().y;
                }

                @Override
                public float getX() {
                    return HeroStateEnterBeamer.this.getPosition().x;
                }
            }, 0.98f, 1.8f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Vector2 pp = getPixelPositionTMP(HeroStateEnterBeamer.this.getPosition(), 0.f, 8.6f, false);
            // The sprite is mirrored when facingRight is false, and RunningToDoor keeps that flag
            // in line with the walking direction.
            animator.draw(sb, pp, !((Hero.HeroData) ((Hero)HeroStateEnterBeamer.this.e).getData()).facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // The walk animation plays only while approaching the door; the opening, waiting and
            // closing phases all show the idle animation.
            if (state == State.RunningToDoor) {
                animator.set("heroWalk");
            } else {
                animator.set("heroIdle");
            }
            animator.update(dTime);
        }

        private final Animator animator = new Animator();
    }
}
