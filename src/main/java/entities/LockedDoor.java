/*
 * Models a door made of two kinematic panels, above and below a static anchor body, that slide
 * apart when unlocked and back together when locked. The lock flag changes only through trigger,
 * which a trigger source calls with On, Off or Switch. Each update reads the panel positions, then
 * steers each panel at constant speed toward its open or closed target. The representation draws
 * the panels at the positions last read. LockedDoorData carries the position and sid from XML plus
 * a back-reference to the door.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class LockedDoor extends Entity<LockedDoor.LockedDoorData> implements ITriggerable {
  // --------------------------------------------------------------------------
  // REPRESENTATION
  // --------------------------------------------------------------------------

  private class LockedDoorRepresentation extends Representation {
    public LockedDoorRepresentation() {
      // The visual area follows d.position, the anchor, not the moving panels.
      this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return d.position.y;
        }
        @Override
        public float getX() {
          return d.position.x;
        }
      }, .1f, 3);
    }

    private final TextureRegion part = TextureLoader.loadPacked("entities", "lockedDoorPart");
    private final TextureRegion base = TextureLoader.loadPacked("entities", "lockedDoorBase");

    @Override
    public void draw(final MySpriteBatch sb, final Camera c) {
      super.draw(sb, c);

      // The panel images use upperBodyPos and lowerBodyPos, which update fills from the bodies;
      // before the first update both are (0,0). The same part texture serves both panels, the
      // lower one drawn with the two boolean flags false and true.
      final Vector2 pp1 = this.getPixelPositionTMP(upperBodyPos, -2, -6, false);
      DrawUtils.draw(sb, this.part, pp1.x, pp1.y);

      final Vector2 pp2 = this.getPixelPositionTMP(lowerBodyPos, -2, -10, false);
      DrawUtils.draw(sb, this.part, pp2.x, pp2.y, false, true);

      // The base is drawn last, at the anchor, so it is painted over the panels where they
      // overlap.
      final Vector2 pp3 = this.getPixelPositionTMP(d.position, -2, -13, false);
      DrawUtils.draw(sb, this.base, pp3.x, pp3.y);
    }

    @Override
    public void update(final float dTime) {
      super.update(dTime);
    }

  }

  // --------------------------------------------------------------------------
  // LOCKEDDOORDATA
  // --------------------------------------------------------------------------

  public static class LockedDoorData extends EntityData implements ITriggerableData {

    // ------------------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------------------

    private ITriggerable t;

    // ------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------

    public LockedDoorData(@Element(name="position") final Vector2 position, @Attribute(name="sid") final long sid) {
      super(position, sid);
    }

    // ------------------------------------------------------------------------
    // GETTERS & SETTERS
    // ------------------------------------------------------------------------

    @Override
    public ITriggerable getTriggerable() {
      return this.t;
    }
    /**
     * Only the enclosing LockedDoor sets this, in its constructor. getTriggerable returns null
     * before that.
     */
    private void setTriggerable(final ITriggerable t) {
      this.t = t;
    }

  }

  // --------------------------------------------------------------------------
  // VARIABLES
  // --------------------------------------------------------------------------

  private final Body upperBody;
  private final Body lowerBody;
  /**
   * The targets are fixed at construction from d.position: open is 2.3 above and below, closed is
   * 0.75 above and below, so opening moves each panel 1.55.
   */
  private final Vector2 upperBodyOpenPos = new Vector2();
  private final Vector2 lowerBodyOpenPos = new Vector2();
  private final Vector2 upperBodyClosedPos = new Vector2();
  private final Vector2 lowerBodyClosedPos = new Vector2();
  /**
   * Scratch copies of the panel positions, refreshed at the start of every update and read by
   * drawing.
   */
  private final Vector2 upperBodyPos = new Vector2();
  private final Vector2 lowerBodyPos = new Vector2();
  /**
   * The door starts locked, so the panels start at, and stay at, their closed positions until a
   * trigger unlocks it.
   */
  private boolean isLocked = true;
  /**
   * The magnitude of each panel's velocity while it is moving.
   */
  private static final float SPEED = 5f;

  // --------------------------------------------------------------------------
  // CONSTRUCTOR
  // --------------------------------------------------------------------------

  public LockedDoor(final LockedDoorData d) {
    super(d, null);

    this.setRepresentation(new LockedDoorRepresentation());

    d.setTriggerable(this);

    this.upperBodyOpenPos.set(d.position.x, d.position.y + 2.3f);
    this.lowerBodyOpenPos.set(d.position.x, d.position.y - 2.3f);
    this.upperBodyClosedPos.set(d.position.x, d.position.y + 0.75f);
    this.lowerBodyClosedPos.set(d.position.x, d.position.y - 0.75f);
    // The panels start at the closed positions, matching the initial isLocked = true.
    this.upperBody = Box2DUtils.createBody(this.upperBodyClosedPos, BodyDef.BodyType.KinematicBody, 0, true);
    this.lowerBody = Box2DUtils.createBody(this.lowerBodyClosedPos, BodyDef.BodyType.KinematicBody, 0, true);
    // Both panels get identical fixtures, so the only difference between them is their position.
    Box2DUtils.createPolygonFixture(this.upperBody, .1f, 1.5f, new Vector2(), 0, 0, FC.Solid, new FC[] {FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang, FC.Neutral}, false, this);
    Box2DUtils.createPolygonFixture(this.lowerBody, .1f, 1.5f, new Vector2(), 0, 0, FC.Solid, new FC[] {FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang, FC.Neutral}, false, this);
  }

  // --------------------------------------------------------------------------
  // OVERRIDEN
  // --------------------------------------------------------------------------

  @Override
  protected Body createBody(final Vector2 position) {
    // The anchor is static; only the two panels move.
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
  }

  @Override
  public void update(final float dTime) {
    super.update(dTime);

    // Positions are read before steering, so each velocity is computed from where the physics step
    // last left the body.
    this.upperBodyPos.set(this.upperBody.getPosition());
    this.lowerBodyPos.set(this.lowerBody.getPosition());

    // Locked or not, each panel is steered the same way toward its current target: a velocity of
    // length SPEED along atan2(dy, dx), or zero once both offsets are within 0.01. For example,
    // unlocked with the upper panel at its closed spot gives dx=0, dy=1.55, direction π/2 and a
    // velocity of about (0, 5), so the trip takes roughly 0.31 seconds.
    if (!this.isLocked) {
      float dx = this.upperBodyOpenPos.x - this.upperBodyPos.x;
      float dy = this.upperBodyOpenPos.y - this.upperBodyPos.y;
      // An offset beyond 0.01 on either axis keeps the panel moving; it stops only when both
      // offsets are within that tolerance.
      if (Math.abs(dx) > .01f || Math.abs(dy) > .01f) {
        final float dir = (float) Math.atan2(dy, dx);
        this.upperBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
      } else {
        this.upperBody.setLinearVelocity(0, 0);
      }

      dx = this.lowerBodyOpenPos.x - this.lowerBodyPos.x;
      dy = this.lowerBodyOpenPos.y - this.lowerBodyPos.y;
      if (Math.abs(dx) > .01f || Math.abs(dy) > .01f) {
        final float dir = (float) Math.atan2(dy, dx);
        this.lowerBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
      } else {
        this.lowerBody.setLinearVelocity(0, 0);
      }
    } else {
      // This branch mirrors the one above with the closed targets, so locking mid-opening turns
      // the panels around on the next update.
      float dx = this.upperBodyClosedPos.x - this.upperBodyPos.x;
      float dy = this.upperBodyClosedPos.y - this.upperBodyPos.y;
      if (Math.abs(dx) > .01f || Math.abs(dy) > .01f) {
        final float dir = (float) Math.atan2(dy, dx);
        this.upperBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
      } else {
        this.upperBody.setLinearVelocity(0, 0);
      }

      dx = this.lowerBodyClosedPos.x - this.lowerBodyPos.x;
      dy = this.lowerBodyClosedPos.y - this.lowerBodyPos.y;
      if (Math.abs(dx) > .01f || Math.abs(dy) > .01f) {
        final float dir = (float) Math.atan2(dy, dx);
        this.lowerBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
      } else {
        this.lowerBody.setLinearVelocity(0, 0);
      }
    }
  }

  @Override
  public void destroy(final boolean silent) {
    super.destroy(silent);

    // The panels were created in the constructor, not through createBody, so this override removes
    // them itself, passing on the same silent flag.
    SL.get(Simulator.class).destroyBody(this.upperBody, silent);
    SL.get(Simulator.class).destroyBody(this.lowerBody, silent);
  }

  @Override
  public boolean isDead() {
    // Always false, so the door is never reported dead.
    return false;
  }

  // --------------------------------------------------------------------------
  // INTERFACE METHODS
  // --------------------------------------------------------------------------

  @Override
  public void trigger(final ITrigger.TriggerState ts) {
    // Off locks, On unlocks and Switch toggles; any other state leaves the lock unchanged. Because
    // the door starts locked, a first Switch always unlocks it.
    if (ts == ITrigger.TriggerState.Off) {
      this.isLocked = true;
    } else if (ts == ITrigger.TriggerState.On) {
      this.isLocked = false;
    } else if (ts == ITrigger.TriggerState.Switch) {
      this.isLocked = !this.isLocked;
    }
  }

}
