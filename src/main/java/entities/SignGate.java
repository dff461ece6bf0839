/*
 * A gate that stays shut until the player has collected the sign named by its data, then sinks out
 * of the way. Construction gives it a kinematic body with a solid fixture and a thin sensor, and
 * registers an action token that actors touching the sensor can use. A three-state machine
 * (closed, opening, open) drives all movement. It starts in "open" when the save data marks this
 * gate as opened. The drawing code reads the same state machine to shake the gate and light its
 * sign.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

/**
 * The data type parameter exposes the loaded fields as d, which the inner classes read directly.
 */
public class SignGate extends Entity<SignGate.SignGateData> {
  public static class SignGateData extends EntityData {
    /**
     * Index of the sign that must be collected; the sign textures add one to it.
     */
    @Attribute public final int requiredSign;

    public SignGateData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid,
        @Attribute(name="requiredSign") int requiredSign) {
      super(position, sid);
      this.requiredSign = requiredSign;
    }
  }

  /**
   * Handed to actors through the sensor's contact handler.
   */
  public class SignGateActionToken implements IActor.IActionToken {
    public final SignGate source;

    public SignGateActionToken(SignGate source) {
      this.source = source;
    }

    @Override
    public boolean canBeActedOn(IActor actor) {
      // The gate is usable only while still closed and only once the required sign is in the save
      // data, so it cannot be used again once it has started opening.
      return sm.isActive("closed") && SaveManager.isSignCollected(d.requiredSign);
    }
  }

  /**
   * Seconds spent in the "opening" state before it switches to "open".
   */
  private static final float OPEN_TIME = 5;

  private final StateMachine sm = new StateMachine();
  /**
   * Copied from the data position at construction, so it keeps the closed location even after the
   * body moves.
   */
  private final Vector2 startPosition = new Vector2();
  private final Vector2 endPosition = new Vector2();
  private static final float HEIGHT = 7;
  private static final float WIDTH = 2;
  /**
   * Kept so update can advance it and the representation can read its highlight fade.
   */
  private final ActionTokenContactHandler atch;

  public SignGate(final SignGateData d) {
    super(d, null);
    this.startPosition.set(d.position);
    // The fully open position is one gate height (7 units) below the closed one.
    this.endPosition.set(d.position.x, d.position.y - HEIGHT);
    setRepresentation(new SignGateRepresentation());

    // Solid fixture that blocks the hero and the boomerang while the gate stands.
    Box2DUtils.createPolygonFixture(this.body, WIDTH, HEIGHT,
        new Vector2(), 0, 0, FC.Neutral,
        new FC[]{FC.Hero, FC.Boomerang}, false, this);

    // Thin sensor placed 3 units below the body origin; only the hero is listed for it, and it is
    // the fixture the action-token handler watches.
    final Fixture sensor =
        Box2DUtils.createPolygonFixture(this.body, WIDTH+1.3f, 0.1f,
            new Vector2(0, -3), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
    this.atch =
        SL.get(Simulator.class).getContactListener().addHandler(
            new SimpleActionTokenContactHandler(sensor, IActor.class, new SignGateActionToken(this)));

    // Idle state with no behaviour; the gate waits here until open is called.
    this.sm.addState("closed", new StateMachine.BaseState());
    this.sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
      @Override
      public void onEnter() {
        SL.get(ParticleManager.class).add("stoneGateSmoke1", d.position.x, d.position.y - 3.3f);
        MusicManager.playSound("bigGateOpen", 1, d.position);
        Camera.shakeCamera(5.5f, 1.5f, .5f, .7f);
      }

      @Override
      public String onUpdate(float dTime) {
        // For the first half of the timed state the gate only shakes and sheds debris. In the
        // second half it moves down at HEIGHT / (OPEN_TIME / 2) = 7 / 2.5 = 2.8 units per second,
        // which covers the full 7 units in the remaining 2.5 seconds.
        float per = percentageFinished();
        if (per > .5f) {
          body.setLinearVelocity(0, -(startPosition.y - endPosition.y)/(OPEN_TIME / 2));
        } else {
          body.setLinearVelocity(0, 0);
        }

        // Debris becomes rarer as the gate sinks. Until the halfway point the threshold is zero or
        // below. At 75% done it is 0.5, and at 100% it is 1.
        if (MathUtils.randomFloat() > (per - .5f) * 2) {
          boolean right = MathUtils.randomBool();
          float x = d.position.x;
          x += (right ? MathUtils.randomFloat(0, 1) : -MathUtils.randomFloat(0, 1));
          // The vertical spread uses the distance still left to the end position, which shrinks as
          // the body descends.
          float y = d.position.y + HEIGHT/2 - MathUtils.randomFloat() * (d.position.y - endPosition.y);
          // Debris on the right side gets an angle of PI and debris on the left gets 0, so the two
          // sides use opposite angles.
          SL.get(ParticleManager.class).add("stoneGate1", x, y, right ? MathUtils.PI : 0);
        }
        // Returning null leaves the switch to "open" to the timed state once OPEN_TIME has passed.
        return null;
      }
    });
    this.sm.addState("open", new StateMachine.BaseState() {
      @Override
      public void onEnter() {
        // Snapping to the end position and zeroing the velocity removes any drift left over from
        // the velocity-driven descent. It also places a gate that is loaded already opened.
        moveToOpenPosition();
      }
    });
    this.sm.setState(SaveManager.isSignGateOpened(d.sid) ? "open" : "closed");
  }

  @Override
  public void update(float dTime) {
    super.update(dTime);
    // The state machine runs before the contact handler, so the highlight read while drawing
    // reflects this frame's state.
    this.sm.update(dTime);
    this.atch.update(dTime);
  }

  @Override
  protected Body createBody(Vector2 position) {
    // Kinematic, so the gate moves only by the velocities and transforms set here and is not
    // pushed by collisions.
    return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
  }

  @Override
  public void destroy(boolean silent) {
    super.destroy(silent);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  @Override
  public int getZ() {
    return 10;
  }

  /**
   * A silent open skips the timed state and its particles, sound and camera shake, and jumps
   * straight to the end position.
   */
  public void open(boolean silently) {
    if (silently) {
      this.sm.setState("open");
    } else {
      this.sm.setState("opening");
    }
  }

  private void moveToOpenPosition() {
    this.body.setTransform(this.endPosition, 0);
    this.body.setLinearVelocity(0, 0);
  }

  private class SignGateRepresentation extends Representation {
    private final TextureRegion gate = TextureLoader.loadPacked("entities", "stoneGate");
    private final TextureRegion base = TextureLoader.loadPacked("entities", "stoneGateBase");
    private final TextureRegion sign;
    private final TextureRegion signGlow;

    public SignGateRepresentation() {
      this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return d.position.y;
        }

        @Override
        public float getX() {
          return d.position.x;
        }
      }, 3, 8);
      // For example, requiredSign 0 loads "sign1" and "signGlow1".
      this.sign = TextureLoader.loadPacked("entities", "sign" + (d.requiredSign + 1));
      this.signGlow = TextureLoader.loadPacked("entities", "signGlow" + (d.requiredSign + 1));
    }

    @Override
    public void draw(MySpriteBatch sb, Camera camera) {
      super.draw(sb, camera);

      // While opening, the gate sprite is shifted by a random amount between -1 and 1 each frame
      // to show it shaking.
      float shakeDX =
          sm.isActive("opening") ? MathUtils.randomFloat(-1, 1) : 0;

      Vector2 pp = this.getPixelPositionTMP(d.position, -8 - 3 + shakeDX, -9 - 22, false);
      DrawUtils.draw(sb, this.gate, pp.x, pp.y);
      DrawUtils.draw(sb, this.sign, pp.x - 1, pp.y + HEIGHT + 15);

      // While closed, the glow follows the handler's highlight fade. Once opening or open it is
      // drawn at full strength.
      float highlight = sm.isActive("closed") ? SignGate.this.atch.getHighlightPercentage() : 1;
      if (highlight > 0) {
        sb.setColor(1, 1, 1, highlight);
        DrawUtils.draw(sb, this.signGlow, pp.x - 1, pp.y + HEIGHT + 15);
        // Resets the batch tint so later draws are not faded.
        sb.setColor(Color.WHITE);
      }
    }

    @Override
    public void drawFront(MySpriteBatch sb, Camera camera) {
      super.drawFront(sb, camera);

      // The base is anchored to startPosition rather than the moving body, so it stays put while
      // the gate sinks. It is drawn in the front pass.
      Vector2 pp = this.getPixelPositionTMP(startPosition, -8 - 3, -9 - 3 - 22, false);
      DrawUtils.draw(sb, this.base, pp.x, pp.y);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
    }
  }
}
