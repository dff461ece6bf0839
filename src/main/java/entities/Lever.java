/*
 * Models a switchable lever: a static body with two contact fixtures whose handlers give IActor
 * contacts one shared action token, plus a boomerang target that can switch it from a distance.
 * The on and flipped flags live in LeverData, which is built from XML attributes and gets a
 * back-reference to the lever once the constructor runs. Each switch flips on and notifies every
 * registered callback with TriggerState.Switch, so receivers toggle rather than read the new
 * value. Drawing reads the same flags and the highlight state of both contact handlers.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Lever extends Entity<Lever.LeverData> implements ITrigger {

  // --------------------------------------------------------------------------
  // REPRESENTATION
  // --------------------------------------------------------------------------

  private class LeverRepresentation extends Representation {
    public LeverRepresentation() {
      // The position callback reads d.position on every call, so the visual area follows the data
      // instead of holding a copy.
      this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return d.position.y;
        }
        @Override
        public float getX() {
          return d.position.x;
        }
      }, 1, 2);
    }

    private final TextureRegion base = TextureLoader.loadPacked("entities", "leverBase");
    private final TextureRegion baseGlow = TextureLoader.loadPacked("entities", "leverBaseGlow");
    private final TextureRegion lever = TextureLoader.loadPacked("entities", "lever");
    @Override
    public void drawFront(final MySpriteBatch sb, final Camera c) {
      super.drawFront(sb, c);

      // The glow shows while either handler reports a highlight, with alpha set to the larger of
      // the two percentages: a hero at 0.4 and a wisp at 0.9 give 0.9. The colour is reset to
      // white afterwards so later draws are not tinted.
      if (atchHero.isHighlighted() || atchWisp.isHighlighted()) {
        sb.setColor(1, 1, 1, Math.max(atchHero.getHighlightPercentage(), atchWisp.getHighlightPercentage()));
        final Vector2 pp1 = this.getPixelPositionTMP(d.position, -8, -6, false);
        DrawUtils.draw(sb, baseGlow, pp1.x, pp1.y);
        sb.setColor(Color.WHITE);
      }

      // The lever leans at +0.3 when exactly one of on and flipped is true and at -0.3 otherwise,
      // so flipped mirrors the pose: on=true, flipped=false gives 0.3, while on=true, flipped=true
      // gives -0.3.
      final float rot = d.on ^ d.flipped ? .3f : -.3f;
      final Vector2 pp1 = this.getPixelPositionTMP(d.position, 0, 2, false);
      DrawUtils.draw(sb, lever, pp1.x, pp1.y, rot);

      // The base is drawn after the lever, so it is painted over the lever where they overlap.
      final Vector2 pp2 = this.getPixelPositionTMP(d.position, -4, -2, false);
      DrawUtils.draw(sb, base, pp2.x, pp2.y);
    }

    @Override
    public void update(final float dTime) {
      super.update(dTime);
    }

  }

  // --------------------------------------------------------------------------
  // LEVERACTIONTOKEN
  // --------------------------------------------------------------------------

  public class LeverActionToken implements IActor.IActionToken {
    public final Lever source;

    public LeverActionToken(final Lever source) {
      this.source = source;
    }

    @Override
    public boolean canBeActedOn(final IActor forActor) {
      // Every actor may act on this token, whatever its type.
      return true;
    }
  }

  // --------------------------------------------------------------------------
  // LEVERDATA
  // --------------------------------------------------------------------------

  public static class LeverData extends EntityData implements ITriggerData {

    // ------------------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------------------

    private ITrigger t;
    @Attribute
    private boolean on;
    @Attribute(required=false)
    private Boolean flipped;

    // ------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------

    public LeverData(@Element(name="position") final Vector2 position, @Attribute(name="sid") final long sid, @Attribute(name="on") final boolean on, @Attribute(name="flipped", required=false) final Boolean flipped) {
      super(position, sid);
      this.on = on;
      this.flipped = flipped;
      // A missing flipped attribute arrives as null. Defaulting it to false keeps the XOR in
      // drawing and in boomerang handling from unboxing null.
      if (this.flipped == null) {
        this.flipped = false;
      }
    }

    // ------------------------------------------------------------------------
    // GETTERS & SETTERS
    // ------------------------------------------------------------------------

    @Override
    public ITrigger getTrigger() {
      return this.t;
    }
    /**
     * Private, so only the enclosing Lever sets it, from its constructor. Until then getTrigger
     * returns null.
     */
    private void setTrigger(final ITrigger t) {
      this.t = t;
    }

  }

  // --------------------------------------------------------------------------
  // MEMBERS
  // --------------------------------------------------------------------------

  private final List<ITriggerCallback> cbs = new ArrayList<ITriggerCallback>();
  /**
   * Both handlers hand out the same LeverActionToken. Both are advanced in update and read for the
   * glow.
   */
  private final SimpleActionTokenContactHandler atchHero;
  private final SimpleActionTokenContactHandler atchWisp;

  // --------------------------------------------------------------------------
  // CONSTRUCTOR
  // --------------------------------------------------------------------------

  public Lever(final LeverData d) {
    super(d, null);
    // Back-links the data to this lever, so getTrigger on the data returns it.
    d.setTrigger(this);

    this.setRepresentation(new LeverRepresentation());

    // The hero fixture is the smaller one (0.3 against 1.5 for the wisp), and both are centred 0.5
    // above the position. The two handlers share one token, so acting through either reaches the
    // same lever.
    final Fixture heroSensor = Box2DUtils.createCircleFixture(this.body, 0.3f, new Vector2(0, 0.5f), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true, this);
    final LeverActionToken actionToken = new LeverActionToken(this);
    this.atchHero = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(heroSensor, IActor.class, actionToken));
    final Fixture wispSensor = Box2DUtils.createCircleFixture(this.body, 1.5f, new Vector2(0, 0.5f), 0, 0, FC.Enemy, new FC[] {FC.Wisp}, true, this);
    this.atchWisp = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(wispSensor, IActor.class, actionToken));

    // The boomerang fixture sits 0.7 above the position. The anonymous object passed with it
    // supplies the aim point, the hit reaction and the aim check.
    Box2DUtils.createPolygonFixture(this.body, 0.1f, 0.8f, new Vector2(0, 0.7f), 0, 0, FC.Neutral, new FC[] {FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
      private final Vector2 targetPos = new Vector2();
      @Override
      public Vector2 getPosition() {
        // The aim point is rewritten into one reused vector 0.8 above the lever. isAimableAt
        // compares against whatever this last wrote, so it relies on getPosition having run first;
        // before that the vector is (0,0).
        this.targetPos.set(d.position.x, d.position.y + 0.8f);
        return this.targetPos;
      }
      @Override
      public void hit(final Boomerang b) {
        final boolean switchIsLeaningRight = d.on ^ d.flipped;
        final boolean isBoomerangFlightLeft = Math.abs(b.getFlyingDirection()) < (float) (Math.PI / 2);
        // The lever switches only when the leaning flag and the direction test disagree. For
        // example, on=true, flipped=false gives leaning true; a flying direction of 0 passes the
        // |direction| < π/2 test, so both are true and nothing happens, while a direction of π
        // fails the test and switches the lever.
        if ((!switchIsLeaningRight && isBoomerangFlightLeft) || (switchIsLeaningRight && !isBoomerangFlightLeft)) {
          switchIt();
        }
      }
      @Override
      public boolean isAimableAt(final Vector2 fromPosition) {
        final boolean switchIsLeaningRight = d.on ^ d.flipped;
        // The target is aimable when leaning and the thrower is at a smaller x than the target, or
        // when not leaning and the thrower is at a larger x. A thrower at exactly the target's x
        // is never aimable.
        if ((switchIsLeaningRight && fromPosition.x < this.targetPos.x) || (!switchIsLeaningRight && fromPosition.x > this.targetPos.x)) {
          return true;
        }
        return false;
      }
    });
  }

  // --------------------------------------------------------------------------
  // OVERRIDEN
  // --------------------------------------------------------------------------

  @Override
  public void update(final float dTime) {
    super.update(dTime);

    // Both handlers are advanced each frame after the base update, and their highlight state
    // drives the glow in drawFront.
    this.atchHero.update(dTime);
    this.atchWisp.update(dTime);
  }

  @Override
  protected Body createBody(final Vector2 position) {
    // A static body, so every fixture stays where the lever was placed.
    return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
  }

  @Override
  public boolean isDead() {
    // Always false, so the lever is never reported dead.
    return false;
  }

  // --------------------------------------------------------------------------
  // INTERFACE METHODS
  // --------------------------------------------------------------------------

  @Override
  public void addCallback(final ITriggerCallback cb) {
    // There is no duplicate check: a callback added twice is notified twice per switch, in
    // insertion order.
    this.cbs.add(cb);
  }

  // --------------------------------------------------------------------------
  // PUBLIC METHODS
  // --------------------------------------------------------------------------

  public void switchIt() {
    // on is flipped before any callback runs, so a callback reading the data sees the new value.
    // flipped is untouched, so the drawn lean and the aimable side swap with each switch.
    this.d.on = !this.d.on;
    for (final ITriggerCallback cb : this.cbs) {
      cb.onTrigger(TriggerState.Switch);
    }
  }
}
