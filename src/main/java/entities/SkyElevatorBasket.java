/*
 * An elevator basket that travels between its placed position and a top point two units above the
 * map height. It also serves as a spawn point and a way out of the sector. A small sensor carried
 * with the body reports the basket to the hero when touched. A larger sensor offers an action
 * token that can always be used. Callers drive a five-value state through moveDown, moveUp, open,
 * close and wait_. Only Down and Up set velocities, and update rederives the rope length from the
 * current height each frame.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISectorLeaver;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class SkyElevatorBasket extends Entity<SkyElevatorBasket.SkyElevatorBasketData>
    implements ISpawnpoint, ISectorLeaver {
  public static class SkyElevatorBasketData extends EntityData {
    /**
     * Returned as the vertical sector offset when the hero leaves through this basket.
     */
    @Attribute public final int distToMain;

    public SkyElevatorBasketData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid,
        @Attribute(name="distToMain") int distToMain) {
      super(position, sid);
      this.distToMain = distToMain;
    }
  }

  /**
   * Units per second in both directions.
   */
  private static final float SPEED = 6;

  /**
   * Distance from the current basket height up to topY; the strap is drawn this long.
   */
  private float dist = 0;
  private final float topY;
  private final float bottomY;
  private State state = State.Waiting;
  private final SimpleActionTokenContactHandler atch;

  public SkyElevatorBasket(final SkyElevatorBasketData d, Map map) {
    super(d, null);
    // For example, with a map height of 40 the top is 42, and a basket placed at y 10 starts with
    // dist 32.
    this.topY = map.getHeight() + 2;
    this.bottomY = d.position.y;
    this.dist = this.topY - d.position.y;
    this.setRepresentation(new SkyElevatorRepresentation());

    // Sensor placed dist units above the body at construction, which puts it at topY while the
    // basket is at the bottom. It is attached to the body and so moves with it.
    final Fixture topSensor = Box2DUtils.createCircleFixture(body, .1f, new Vector2(0, dist),
        0, 0, FC.Neutral, new FC[]{FC.Hero}, true, null);
    SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(topSensor, Hero.class) {
      @Override
      public boolean removeMe() {
        // The handler stays registered for the basket's whole life.
        return false;
      }

      @Override
      public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
        super.onBegin(contact, fixtureA, fixtureB, hero);
        hero.setSkyElevatorBasket(SkyElevatorBasket.this);
      }
    });

    Fixture sensor = Box2DUtils.createCircleFixture(body, 1.5f, new Vector2(), 0, 0,
        FC.Neutral, new FC[]{FC.Hero}, true, this);
    this.atch =
        SL.get(Simulator.class).getContactListener().addHandler(
            new SimpleActionTokenContactHandler(sensor, IActor.class, new SkyElevatorBasketActionToken(this)));
  }

  @Override
  public void update(float dTime) {
    super.update(dTime);
    this.atch.update(dTime);

    // Waiting, Opening and Closing set no velocity here, so the body keeps whatever velocity it
    // last had.
    switch (this.state) {
      case Down:
        this.body.setLinearVelocity(0, -SPEED);
        // The body may step past bottomY within one frame, so it is snapped back exactly and
        // stopped.
        if (d.position.y <= this.bottomY) {
          this.state = State.Waiting;
          body.setLinearVelocity(0, 0);
          body.setTransform(d.position.x, bottomY, 0);
        }
        break;
      case Up:
        // There is no stop condition for Up here; it keeps rising until the caller changes the
        // state.
        this.body.setLinearVelocity(0, SPEED);
        break;
    }
    this.dist = this.topY - d.position.y;
  }

  @Override
  protected Body createBody(Vector2 position) {
    return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, false);
  }

  @Override
  public boolean isDead() {
    return false;
  }

  @Override
  public SpawnInfo getSpawnInfo() {
    // The hero appears at the top of the shaft above the basket rather than at the basket itself.
    return new SpawnInfo(new Vector2(d.position.x, this.topY), Hero.AppearType.Instantly, true, d.sid) {
      @Override
      public void onSpawn() {
      }
    };
  }

  public float getVelocityY() {
    return this.body.getLinearVelocity().y;
  }

  public void moveDown() {
    // Teleports to the top first, so a descent always starts from topY whatever the current
    // height.
    this.body.setTransform(d.position.x, topY, 0);
    this.state = State.Down;
  }

  public void moveUp() {
    this.state = State.Up;
  }

  public void open() {
    this.state = State.Opening;
  }

  public void close() {
    this.state = State.Closing;
  }

  public void wait_() {
    this.state = State.Waiting;
  }

  public float getBasketPositionY() {
    return d.position.y;
  }

  /**
   * Every state except Down and Up counts as being at the bottom.
   */
  public boolean isAtBottom() {
    return this.state == State.Waiting || this.state == State.Closing || this.state == State.Opening;
  }

  public float getTopY() {
    return this.topY;
  }

  @Override
  public ISectorLeaver.LeaveType getLeaveType() {
    return ISectorLeaver.LeaveType.Instantly;
  }

  @Override
  public int getSectorDX() {
    return 0;
  }

  @Override
  public int getSectorDY() {
    return d.distToMain;
  }

  @Override
  public Vector2 getLeavePosition() {
    return d.position;
  }

  @Override
  public Direction4 getLeaveDirection() {
    return Direction4.Up;
  }

  @Override
  public boolean requiresHeroOnGround() {
    return false;
  }

  public class SkyElevatorBasketActionToken implements IActor.IActionToken {
    public final SkyElevatorBasket source;

    public SkyElevatorBasketActionToken(SkyElevatorBasket source) {
      this.source = source;
    }

    @Override
    public boolean canBeActedOn(IActor actor) {
      // Always usable, unlike the sign gate's token.
      return true;
    }
  }

  private enum State {
    Down,
    Up,
    Waiting,
    Opening,
    Closing
  }

  private class SkyElevatorRepresentation extends Representation {
    private final TextureRegion glow = TextureLoader.loadPacked("entities", "skyElevatorBasketGlow");
    private final TextureRegion basket = TextureLoader.loadPacked("entities", "skyElevatorBasket");
    private final TextureRegion strap = TextureLoader.loadPacked("entities", "skyElevatorStrap");
    private final Animator grate = new Animator();

    public SkyElevatorRepresentation() {
      this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return d.position.y;
        }

        @Override
        public float getX() {
          return d.position.x;
        }
      }, 3, 3);
    }

    private void drawBasket(SpriteBatch sb) {
      Vector2 pp;

      // The glow fades in with the action-token handler's highlight.
      if (atch.isHighlighted()) {
        sb.setColor(1, 1, 1, atch.getHighlightPercentage());
        pp = this.getPixelPositionTMP(d.position, -12.5f, -13, true, false);
        DrawUtils.draw(sb, this.glow, pp.x, pp.y);
        sb.setColor(Color.WHITE);
      }

      pp = this.getPixelPositionTMP(d.position, -8.5f, -8, true, false);
      DrawUtils.draw(sb, this.basket, pp.x, pp.y);

      // The grate is drawn only while Waiting, so it is hidden in every other state.
      if (state == State.Waiting) {
        this.grate.draw(sb, pp.x + 7, pp.y + 11);
      }

      float oy = 18;
      pp = this.getPixelPositionTMP(d.position, -1, oy, true, false);
      // The strap length scales with the remaining distance: with dist 32 it is 32 * 8 + 8 = 264.
      DrawUtils.drawStretched(sb, this.strap, pp.x, pp.y, 1, dist * 8 + 8);
    }

    @Override
    public void drawFront(MySpriteBatch sb, Camera camera) {
      super.drawFront(sb, camera);
    }

    @Override
    public void draw(MySpriteBatch sb, Camera camera) {
      super.draw(sb, camera);
      this.drawBasket(sb);
    }

    @Override
    public void update(float dTime) {
      super.update(dTime);
      // The animation name is set again every frame, so the grate always shows its closed
      // animation.
      this.grate.set("skyElevatorGrateClosed");
      this.grate.update(dTime);
    }
  }
}
