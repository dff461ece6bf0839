/*
 * Runs the player character: control callbacks set input flags, and the AdvancedWalker base turns
 * them into velocities through the moveX/moveY hooks. Contact handlers registered in the
 * constructor, and setters called by other entities, store pending ropes, pipes, elevators, fluids
 * and sector changes. Each update checks these in a fixed order and enters the matching hero state
 * through tryToEnterState, clearing most of them once they are handled. Action tokens from nearby
 * interactables are acted on when the action button is released or held, and pickups write spawn
 * and progress through SaveManager. A second state machine runs the boomerang (idle, aiming,
 * throw), and the inner representation picks animations and draws the targeting markers.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;
import control.IControllable;

import darkness.Darkness;

import debug.DSM;

import entities.Beamer;
import entities.BeamerConsole;
import entities.BoomerangItem;
import entities.Changer;
import entities.Diamond;
import entities.Entity;
import entities.HandElevator;
import entities.HangingRope;
import entities.Highlighter;
import entities.IActor;
import entities.IHitCB;
import entities.ISpeaker;
import entities.Item;
import entities.Key;
import entities.KeyGate;
import entities.Lever;
import entities.ManualGate;
import entities.Mark;
import entities.Pipe;
import entities.Riddle;
import entities.Sign;
import entities.SignGate;
import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.SliverGate;
import entities.Soul;
import entities.TautRope;
import entities.advancedWalker.AdvancedWalker;
import entities.deco.Dust;
import entities.factories.EntityAssembler;
import entities.factories.SoulFactory;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;
import entities.fluids.Water;
import entities.npcs.NPC;
import entities.spawn.Checkpoint;
import entities.spawn.ISectorLeaver;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;
import entities.spawn.SpawnpointManager;

import java.util.HashSet;
import java.util.Set;

import music.MusicChoice;
import music.MusicManager;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.BeginEndContactHandler;
import physics.CrushContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.MovementTypeSO;
import script.objects.ShowMarkSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.CondUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

/**
 * Typed on HeroData, so the base class and the representation share the hero's facing and item
 * flags through d.
 */
public class Hero extends AdvancedWalker<Hero.HeroData> implements Soul.ISoulTarget, IActor,
    ISwimmer, ICenterOfAttention, IControllable, ISpeaker {
  /**
   * Set only by a HideSO script object addressed to this hero's sid; while true, draw skips the
   * body, the secondary animation and the mark.
   */
  private boolean           hidden                = false;
  /**
   * Mirrors the action button as last reported to actionB(), unless forceActionBRelease suppresses
   * it.
   */
  protected boolean         actionB               = false;
  /**
   * True only for the single actionB() call in which the button goes from held to released; most
   * action tokens and the boomerang throw trigger on this edge.
   */
  protected boolean         actionBReleased       = false;
  protected boolean         right                 = false;
  protected boolean         left                  = false;
  /**
   * Mirrors the button passed to actionA(); moveY reads it to keep applying jump speed.
   */
  protected boolean         jump                  = false;
  protected boolean         jumpReleased          = false;
  /**
   * While set, actionB stays false even if the button is down, until a release call clears the
   * flag.
   */
  protected boolean         forceActionBRelease   = false;
  /**
   * Limits how long a held jump keeps the upward speed: at 60 frames per second, 0.17 s is about
   * 10 frames of JUMP_SPEED.
   */
  protected final Timer     jumpEnergyTimer       = new Timer(0.17f);
  protected boolean         justStartedJump       = false; // used for jump sound and dust
  /**
   * Crush detector on the body; update kills the hero with force 0 when it reports crushed.
   */
  private final CrushContactHandler crushCH;
  /**
   * Dying state queued by kill(); update enters it at the end of the frame and clears it. While it
   * is non-null, further kill() calls do nothing.
   */
  private HeroStateDying       dying                 = null;
  /**
   * Package-visible so the hero states can set it; every contact handler registered here reports
   * removeMe once it is true.
   */
  boolean                   dead                  = false;

  /**
   * Kept because the sector leaver and sector changer handlers watch contacts on this fixture.
   */
  final Fixture                    main;
  // Sector changes
  private HeroStateLeaveSector     heroStateSectorChanger = null;
  /**
   * Interactables currently in reach. update acts on only the first one the iterator returns, and
   * a HashSet gives no fixed order when several overlap.
   */
  private final Set<IActor.IActionToken>  actionTokens   = new HashSet<IActor.IActionToken>();
  /**
   * Called by forceRespawn().
   */
  final IRespawnCB                respawnCB;
  private final BeginEndContactHandler  rightCH;
  private final BeginEndContactHandler  leftCH;
  private final BeginEndContactHandler  headCH;
  // Fluid related variables
  private Fluid<?>                 fluid                 = null;
  // Hanging rope:
  private HangingRope              hangingRope           = null;
  // Taut rope:
  private TautRope                 tautRope              = null;
  /**
   * Only Running selects RUN_SPEED and the heroRun animation; Walking and RunningScared both give
   * WALK_SPEED and heroWalk.
   */
  private MovementType             movementType          = MovementType.Running;
  
  /**
   * Script-shown marker; dropped when its update returns false.
   */
  private Mark                     mark                  = null;
  private final IChooseBeamTargetCB chooseBeamTargetCB;
  // Pipe:
  private Pipe                     pipe                  = null;
  // Spawn sector coordinates
  private final int bx;
  private final int by;
  // Sky elevator:
  private SkyElevatorBasket        skyElevatorBasket     = null;
  private SkyElevatorMain          skyElevatorMain       = null;
  // Sector Changes
  private final IChangeSectorCB changeSectorCB;
  // Fall Checks
  private boolean                  isFallingHigh         = false;
  /**
   * Set by every pickup except checkpoints, and cleared once the rail cart is attached again.
   */
  private boolean                  justCollected         = false;
  // Dying effect
  private boolean                  isDying;
  // Physics
  public static final float        RUN_SPEED             = 7f;
  public static final float        WALK_SPEED            = 4f;
  private static final float       JUMP_SPEED            = 11f;
  /**
   * Collision mask of the main body fixture.
   */
  public static final FC[]         DEFAULT_FC_MASK       = new FC[] { FC.Hero, FC.Solid,
      FC.Enemy, FC.Fluid, FC.Neutral                    };
  /**
   * Landing more than this below apexY kills the hero.
   */
  private static final float       MAXIMUM_FALL_HEIGHT   = 20f;
  // Boomerang
  private final StateMachine       smBoomerang = new StateMachine();
  /**
   * False while a thrown boomerang is out; the boomerang's return callback sets it back.
   */
  private boolean                  boomerangInInventory = false;
  /**
   * Picks targets among Enemy and Neutral fixtures; it is updated each frame with the hero's
   * position and facing.
   */
  private final TargetingSystem    ts = new TargetingSystem(1.5707964f, 19f, FC.Hero, new FC[] {FC.Enemy, FC.Neutral});
  /**
   * The boomerang in flight, or null once it returns.
   */
  private Boomerang 							 boomerang  = null;
  // Music
  private boolean firstLand = true;
  /**
   * Reset on every update; only its volume is ever set here.
   */
  private final MusicChoice mc = new MusicChoice();
  
  /**
   * Any value other than Instantly starts the hero in HeroStateEnterSector.
   */
  public enum AppearType {
    Instantly, RunIn, Beamer
  }
  
  /**
   * The main fixture is created before the two sector handlers because they watch contacts on it.
   * All handlers capture Hero.this and stop once dead is set.
   */
  public Hero(HeroData d, Entity.IDestroyCallback<?> dcb, AppearType appearType, IChangeSectorCB changeSectorCB,
      IRespawnCB respawnCB, IChooseBeamTargetCB chooseBeamTargetCB, int bx, int by) {
    super(d, dcb, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff, 8.6f);
    this.respawnCB = respawnCB;
    this.chooseBeamTargetCB = chooseBeamTargetCB;
    this.changeSectorCB = changeSectorCB;
    this.bx = bx;
    this.by = by;
    
    // The inventory starts from the saved flag, so a hero that already owns the boomerang can
    // throw it right away.
    boomerangInInventory = d.hasBoomerang;
    setRepresentation(new HeroRepresentation());
    
    // Darkness related
    SL.get(Darkness.class).addLight(d.position.x, d.position.y + 1.2f,
        Darkness.LightSize.Big, "lightHero", 0L);
    // Crush
    this.crushCH = new CrushContactHandler(body, 20000f) {
      @Override
      public boolean removeMe() {
        return Hero.this.dead;
      }
    };
    SL.get(Simulator.class).getContactListener().addHandler(crushCH);

    // Main body fixture
    this.main = Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0f, FC.Hero,
        DEFAULT_FC_MASK, false, this);
    // Hitbox
    Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 0, 0f, FC.Hero,
        new FC[] { FC.Enemy, FC.Fluid }, true, new IHitCB() {
          @Override
          public void hit(Vector2 fromPosition, float force) {
            Hero.this.kill(fromPosition, force);
          }
          
          @Override
          public Entity<?> getEntity() {
            return Hero.this;
          }
          
          @Override
          public boolean canBeHit() {
            // Refuses hits while dead or dying, so one death is not triggered again by later hits.
            if (Hero.this.dead || Hero.this.isDying)
              return false;
            return true;
          }
        });
    // Hit left CH
    this.leftCH = SL.get(Simulator.class).getContactListener().addHandler(
        new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f, 1.2f,
            new Vector2(-0.44f, 0.2f), 0f, 0f, FC.Hero, new FC[] {
              FC.Solid
            }, true, null)) {
          @Override
          public boolean removeMe() {
            return Hero.this.dead;
          }
        });
    // Hit right CH
    this.rightCH = SL.get(Simulator.class).getContactListener().addHandler(
        new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f, 1.2f,
            new Vector2(0.44f, 0.2f), 0f, 0f, FC.Hero, new FC[] {
              FC.Solid
            }, true, null)) {
          @Override
          public boolean removeMe() {
            return Hero.this.dead;
          }
        });
    // Hit head CH
    this.headCH = SL.get(Simulator.class).getContactListener().addHandler(
        new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.8f, 0.1f,
            new Vector2(0f, 0.9f), 0f, 0f, FC.Hero, new FC[] {
              FC.Solid
            }, true, null)) {
          @Override
          public boolean removeMe() {
            return Hero.this.isDead();
          }
        });
    // Enter next sector
    SL.get(Simulator.class).getContactListener()
    .addHandler(
        new FixtureFixtureContactHandler<SectorLeaver>(main, SectorLeaver.class) {
          @Override
          public void onBegin(Contact c, Fixture a, Fixture b, SectorLeaver e) {
            super.onBegin(c, a, b, e);
            Hero.this.heroStateSectorChanger = new HeroStateLeaveSector(Hero.this, changeSectorCB, e);
          }
          
          @Override
          public boolean removeMe() {
            return Hero.this.dead;
          }
        });
    // Enter specific sector
    SL.get(Simulator.class).getContactListener()
    .addHandler(
        new FixtureFixtureContactHandler<SectorChanger>(main, SectorChanger.class) {
          @Override
          public void onBegin(Contact c, Fixture a, Fixture b, SectorChanger e) {
            super.onBegin(c, a, b, e);
            Hero.this.heroStateSectorChanger = new HeroStateLeaveSector(Hero.this, changeSectorCB, e);
          }
          
          @Override
          public boolean removeMe() {
            return Hero.this.dead;
          }
        });

    if (appearType != AppearType.Instantly) {
      tryToEnterState(new HeroStateEnterSector(this, d.facingRight));
    }
    
    // Resting state; update forces the machine back to it whenever a hero state is active.
    this.smBoomerang.addState("idle", new StateMachine.BaseState(), true);
    // Stays in aiming while the button is held, and moves to throw on the frame actionBReleased is
    // true.
    this.smBoomerang.addState("aiming", new StateMachine.BaseState() {
    	@Override
    	public void onEnter() {
    	}
      @Override
      public String update(float dTime) {
      	if(Hero.this.actionBReleased) {
      		return "throw";
      	}
      	return null;
      }
    });
    // Lasts 0.2 s, then returns to idle. If the target was lost, the state still runs out but
    // nothing is thrown.
    this.smBoomerang.addState("throw", new StateMachine.TimedState(0.2f, "idle") {
    	@Override
    	public void onEnter() {
    		if(Hero.this.ts.hasTarget()) {
    			// Create boomerang
    			Vector2 targetPos = Hero.this.ts.obtainTargetPosition();
    			// The start point is a copy of the current position. The callback clears the
    			// boomerang field and restores the inventory when it comes back.
    			Hero.this.boomerang = (Boomerang) SL.get(EntityAssembler.class).assemble(new Boomerang.BoomerangData(new Vector2(d.position), targetPos, d.position, new Boomerang.IBoomerangReturnedCB() {
						@Override
						public void onReturn() {
							Hero.this.boomerangInInventory = true;
							Hero.this.boomerang = null;
						}
					}));
    			// Takes the boomerang out of the inventory and clears the target, so
    			// canThrowBoomerang fails until it returns.
    			Hero.this.boomerangInInventory = false;
    			Hero.this.ts.reset();
    		}
    	}
    });
  }
  
  public void forceRespawn() {
    respawnCB.respawn();
  }
  
  @Override
  public int getZ() {
    return 9;
  }
  
  @Override
  public boolean isDead() {
    return dead;
  }
  
  public boolean isDying() {
    return isDying;
  }
  
  @Override
  public void destroy(boolean silent) {
    super.destroy(silent);
  }
  
  /**
   * Rail speed comes straight from input, with no acceleration, and input also updates the facing.
   * Example: right held while Running gives 7, but if the right strip touches a wall min(0, 7) =
   * 0; pressing left there still gives -7.
   */
  @Override
  protected float moveXOnRail() {
    float xSpeed = 0;
    if (right) {
      ((HeroData) d).facingRight = true;
      xSpeed = (movementType == MovementType.Running) ? RUN_SPEED : WALK_SPEED;
    } else if (left) {
      ((HeroData) d).facingRight = false;
      xSpeed = (movementType == MovementType.Running) ? -RUN_SPEED : -WALK_SPEED;
    }
    // Check collisions
    if (rightCH.isHitting())
      xSpeed = Math.min(0, xSpeed);
    if (leftCH.isHitting())
      xSpeed = Math.max(0, xSpeed);
    return xSpeed;
  }
  
  @Override
  protected float moveXInAir(float dTime, float oldVx) {
    float vx;
    if (!right && !left) {
      vx = oldVx - Math.signum(oldVx) * 13f * dTime;
      if (Math.abs(vx) < 0.1f) {
        vx = 0f;
      }
    } else if (rightCH.isHitting() && right) {
      vx = oldVx;
    } else if (leftCH.isHitting() && left) {
      vx = oldVx;
    } else {
      vx = (movementType == MovementType.Running) ? RUN_SPEED : WALK_SPEED;
      if (left) {
        vx = -vx;
      }
      ((HeroData) d).facingRight = right;
    }
    return vx;
  }
  
  @Override
  protected float moveY(float dTime, float oldVy) {
    // Handle jump
    float vy = oldVy;
    if (jump) {
      if (!jumpEnergyTimer.isFinished()) {
        vy = JUMP_SPEED;
        jumpEnergyTimer.update(dTime);
        // Resets the apex while rising, so fall height is measured from the top of this jump;
        // Float.MIN_VALUE is the smallest positive float, not the most negative one.
        this.apexY = Float.MIN_VALUE;
      }
    } else {
      if (vy >= 0f && !rc.isAttached()) {
        vy -= 18f * dTime;
      }
      if (gt != RailCart.GroundType.None) {
        jumpEnergyTimer.reset();
      } else {
        jumpEnergyTimer.setToZero();
      }
    }
    // Check collisions
    if (headCH.isHitting() && gt == RailCart.GroundType.None) {
      jumpEnergyTimer.setToZero();
    }
    return vy;
  }
  
  @Override
  protected boolean shouldLeaveRail() {
    if (jump && !jumpEnergyTimer.isFinished())
      return true;
    return false;
  }
  
  @Override
  protected boolean canEnterRail() {
    return true;
  }
  
  @Override
  public void update(float dTime) {
    super.update(dTime);
    ts.update(dTime, d.position, isFacingRight());
    if (mark != null && !mark.update(dTime, d.position)) mark = null;
    
    // Handle lighting
    Vector2 velocity = body.getLinearVelocity();
    boolean showLight = true;
    // Light x offset: facing right it is -0.125, or -0.25 when vx > 1; facing left it is +0.125
    // when vx < 1, or 0 otherwise. Example: running left at vx = -7 gives +0.125.
    float lx = d.position.x + (((HeroData) d).facingRight ? (-0.125f - ((velocity.x > 1f) ? 0.125f : 0))
        : ((velocity.x < 1f) ? 0.125f : 0));
    float ly = d.position.y + 1.2f;
    // While dying, the light is no longer repositioned and stays where it was last placed.
    if (state instanceof HeroStateDying)
      showLight = false;
    if (showLight) {
      SL.get(Darkness.class).positionLight(lx, ly, 0);
    }
    
    // Particles and sound
    if (rc != null) {
      // The jump sound and dust play only for a real jump: the button was just pressed, no hero
      // state is active, and energy remains.
      if (justStartedJump && (state == null) && !jumpEnergyTimer.isFinished()) {
        String sound = "heroJumpGrass";
        float volume = 1f;
        switch (rc.getLastSurface()) {
        case Grass:
          break;
        case Stone:
          sound = "heroJumpSolid";
          volume = 0.3f;
          break;
        case Wood:
          sound = "heroJumpSolid";
          break;
        }
        MusicManager.playOmnipresentSound(sound, volume);
        // Dust spawns 0.5 behind the hero, opposite its facing, 0.65 below the position.
        if (!isFacingRight()) {
          SL.get(EntityAssembler.class).assemble(
              new Dust.DustData(
                  MathUtils.offsetVector2(d.position, 0.5f, -0.65f),
                  false)
              );
        } else {
          SL.get(EntityAssembler.class).assemble(
              new Dust.DustData(
                  MathUtils.offsetVector2(d.position, -0.5f, -0.65f),
                  true)
              );
        }
      }
      
      // A landing with no active state plays a surface sound and raises dust on both sides; the
      // first landing only clears firstLand.
      if (justLanded && (state == null)) {
        if (!firstLand) {
          String sound = "heroLandGrass";
          float volume = 1f;
          if(rc.getLastSurface() != null) {
            switch (rc.getLastSurface()) {
            case Grass:
              break;
            case Stone:
              sound = "heroLandSolid";
              volume = 0.3f;
              break;
            case Wood:
              sound = "heroLandSolid";
              break;
            }
          }
          MusicManager.playOmnipresentSound(sound, volume);
          SL.get(EntityAssembler.class).assemble(
              new Dust.DustData(
                  MathUtils.offsetVector2(d.position, 0.5f, -0.65f),
                  false)
              );
          SL.get(EntityAssembler.class).assemble(
              new Dust.DustData(
                  MathUtils.offsetVector2(d.position, -0.5f, -0.65f),
                  true)
              );
        } else
          firstLand = false;
      }
    }

    // Force enter water
    if (fluid != null && fluid.isIn(d.position.x, d.position.y + 0.8f)) {
      tryToEnterState(new HeroStateSwimming(this, fluid));
    }
    
    if (justCollected) {
      if (rc.isAttached())
        justCollected = false;
    }
    
    // Enter next sector
    if (heroStateSectorChanger != null
        && state == null
        && (rc.isAttached() || !heroStateSectorChanger
            .requiresHeroOnGround())) {
      tryToEnterState(heroStateSectorChanger);
      heroStateSectorChanger = null;
    }
    
    // Hanging Ropes
    if (hangingRope != null && !rc.isAttached()) {
      tryToEnterState(new HeroStateHangingRope(this, hangingRope));
      tautRope = null;
      hangingRope = null;
    }
    if (rc.isAttached()) {
      hangingRope = null;
      tautRope = null;
    }
    // Taut Ropes
    if (tautRope != null && !rc.isAttached() && velocity.y < 0
        && d.position.y + 0.9f < tautRope.getPosition().y && !isFallingHigh) {
      tryToEnterState(new HeroStateTautRope(this, tautRope));
      tautRope = null;
      hangingRope = null;
    }
    
    // Pipes
    if (pipe != null) {
      tryToEnterState(new HeroStatePipe(this, pipe));
      pipe = null;
    }
    
    // Sky elevator
    if (skyElevatorBasket != null) {
      tryToEnterState(new HeroStateSkyElevatorBasketDown(this, skyElevatorBasket));
      skyElevatorBasket = null;
    }
    if (skyElevatorMain != null) {
      tryToEnterState(new HeroStateSkyElevatorUp(this, skyElevatorMain));
      skyElevatorMain = null;
    }
    
    // Boomerang
    if(((HeroData)d).hasBoomerang) {
    	this.smBoomerang.update(dTime);
    	if (actionB && canThrowBoomerang()) {
    		smBoomerang.setState("aiming");
    	}
    	if(!smBoomerang.isActive("idle")) {
    		if(state != null) {
    			smBoomerang.setState("idle");
    		}
    	}
    }
    
    // actionTokens
    if (!actionTokens.isEmpty() && canAct() && !justLeftState) {
      IActor.IActionToken actionToken = actionTokens.iterator().next();
      if (actionBReleased) {
        if (actionToken instanceof Lever.LeverActionToken) {
          final Lever.LeverActionToken lat = (Lever.LeverActionToken) actionToken;
          tryToEnterState(new HeroStateSwitch<Lever>(false, this, lat.source,
              new HeroStateSwitch.OnSwitchCB<Lever>() {
            @Override
            public void onSwitch(Lever s) {
              s.switchIt();
            }
          }));
        } else if (actionToken instanceof Beamer.BeamerActionToken) {
          final Beamer.BeamerActionToken bat = (Beamer.BeamerActionToken) actionToken;
          tryToEnterState(new HeroStateEnterBeamer(this, chooseBeamTargetCB,
              bat.source));
        }
        
        else if (actionToken instanceof BeamerConsole.BeamerConsoleActionToken) {
          final BeamerConsole.BeamerConsoleActionToken bat = (BeamerConsole.BeamerConsoleActionToken) actionToken;
          tryToEnterState(new HeroStateSwitch<BeamerConsole>(false, this,
              bat.source, new HeroStateSwitch.OnSwitchCB<BeamerConsole>() {
            @Override
            public void onSwitch(BeamerConsole s) {
              s.switchOn(false);
              // The enabled console is stored by sid and saved at once, so the beamer stays on
              // after reloading.
              SaveManager.addEnabledBeamer(s.getSID());
              SaveManager.save();
            }
          }));
        }
        
        else if (actionToken instanceof Riddle.RiddleCenterActionToken) {
          final Riddle.RiddleCenterActionToken rcat = (Riddle.RiddleCenterActionToken) actionToken;
          tryToEnterState(new HeroStateSwitch<Riddle>(false, this,
              rcat.source, new HeroStateSwitch.OnSwitchCB<Riddle>() {
            @Override
            public void onSwitch(Riddle s) {
              s.startPlayback();
            }
          }));
        }
        
        else if (actionToken instanceof Riddle.RiddleActionToken) {
          final Riddle.RiddleActionToken rat = (Riddle.RiddleActionToken) actionToken;
          tryToEnterState(new HeroStateSwitch<Riddle>(true, this, rat.source,
              new HeroStateSwitch.OnSwitchCB<Riddle>() {
            @Override
            public void onSwitch(Riddle s) {
              rat.activate();
            }
          }));
        }
        
        else if (actionToken instanceof SignGate.SignGateActionToken) {
          final SignGate.SignGateActionToken sgat = (SignGate.SignGateActionToken) actionToken;
          tryToEnterState(new HeroStateSwitch<SignGate>(false, this, sgat.source,
              new HeroStateSwitch.OnSwitchCB<SignGate>() {
            @Override
            public void onSwitch(SignGate s) {
              s.open(false);
              SaveManager.addOpenedSignGate(s.getSID());
              SaveManager.save();
            }
          }));
        }
        
        else if (actionToken instanceof SliverGate.SliverGateActionToken) {
          final SliverGate.SliverGateActionToken sgat = (SliverGate.SliverGateActionToken) actionToken;
          tryToEnterState(new HeroStateSwitch<SliverGate>(false, this, sgat.source,
              new HeroStateSwitch.OnSwitchCB<SliverGate>() {
            @Override
            public void onSwitch(SliverGate s) {
              s.open(false);
              SaveManager.addOpenedSliverGate(s.getSID());
              SaveManager.save();
            }
          }));
        }
        
        else if (actionToken instanceof KeyGate.KeyGateActionToken) {
          final KeyGate.KeyGateActionToken sgat = (KeyGate.KeyGateActionToken) actionToken;
          tryToEnterState(new HeroStateSwitch<KeyGate>(false, this, sgat.source,
              new HeroStateSwitch.OnSwitchCB<KeyGate>() {
            @Override
            public void onSwitch(KeyGate s) {
              // The gate opens only if a matching key is held; the key is then used up and the
              // gate saved as opened.
              if(SaveManager.canOpenKeyGate(s.getType())) {
                s.open(false);
                SaveManager.addOpenedKeyGateAndRemoveKey(s.getSID(), s.getType());
                SaveManager.save();
              }
            }
          }));
        }
        
        else if (actionToken instanceof SkyElevatorMain.SkyElevatorMainActionToken) {
          SkyElevatorMain.SkyElevatorMainActionToken semat = (SkyElevatorMain.SkyElevatorMainActionToken) actionToken;
          tryToEnterState(new HeroStateSkyElevatorDown(this, semat.source, changeSectorCB));
        } else if (actionToken instanceof SkyElevatorBasket.SkyElevatorBasketActionToken) {
          SkyElevatorBasket.SkyElevatorBasketActionToken sebat = (SkyElevatorBasket.SkyElevatorBasketActionToken) actionToken;
          tryToEnterState(new HeroStateSkyElevatorBasketUp(this, sebat.source, changeSectorCB));
        }
        
        else if (actionToken instanceof Changer.ChangerActionToken) {
          // No hero state here: the token is built at the current body position and fired at once,
          // handing control to a new Soul.
          Changer<?>.ChangerActionToken cat = (Changer<?>.ChangerActionToken) actionToken;
          ChangeToSoulToken ctst = new ChangeToSoulToken(new SoulFactory(), this, cat.source, new Vector2(body
              .getPosition()), false);
          ctst.change();
        }
        
        else if (actionToken instanceof NPC.NPCActionToken) {
          NPC.NPCActionToken npcat = (NPC.NPCActionToken) actionToken;
          tryToEnterState(new HeroStateStartTalkingNPC(this, npcat.source));
        }
      } else if (actionB) {
        if (actionToken instanceof HandElevator.HandElevatorActionToken) {
          HandElevator.HandElevatorActionToken heat = (HandElevator.HandElevatorActionToken) actionToken;
          tryToEnterState(new HeroStateHandElevator(this, heat.source));
        }
        
        else if(actionToken instanceof ManualGate.ManualGateActionToken) {
          ManualGate.ManualGateActionToken mgat = (ManualGate.ManualGateActionToken) actionToken;
          tryToEnterState(new HeroStateManualGate(this,mgat.source));
        }
      }
    }
    // Umbrella:
    else if (actionTokens.isEmpty() && !rc.isAttached() && actionB && velocity.y < 0
        && !justLeftState && (((HeroData) d).hasUmbrella) && (state == null))
    {
      tryToEnterState(new HeroStateUmbrella(this));
    }
    
    // Check for death
    float diff = apexY - d.position.y;
    this.isFallingHigh = (diff > MAXIMUM_FALL_HEIGHT && !rc.isAttached());
    if (diff > MAXIMUM_FALL_HEIGHT && justLanded) {
      kill(new Vector2(d.position.x, d.position.y + 2), MAXIMUM_FALL_HEIGHT);
    }
    if (crushCH.isCrushed()) {
      kill(d.position, 0);
    }
    if (dying != null) {
      tryToEnterState(dying);
      dying = null;
    }
    
    // MusicChoice
    mc.music = null;
    mc.forceMusic = null;
    if(this.state != null && this.state instanceof HeroStateSwimming)
      mc.volume = 0.4f;
    else
      mc.volume = null;
  }
  
  /**
   * A throw needs a target, no interactable in reach, an idle machine, the boomerang at hand and
   * no active hero state.
   */
  private boolean canThrowBoomerang() {
  	if(ts.hasTarget() && actionTokens.isEmpty() && this.smBoomerang.isActive("idle") && boomerangInInventory && state == null) {
  		return true;
  	} else {
  		return false;
  	}
	}
  
  protected void resetApex() {
    this.apexY = Float.MIN_VALUE;
  }
  
  /**
   * Only queues the dying state; update enters it. The call is skipped while a death is already
   * queued or when the debug invincibility flag is on.
   */
  void kill(Vector2 fromPosition, float force) {
    if (dying == null && !DSM.isHeroInvincible()) {
      dying = new HeroStateDying(this, fromPosition, force);
      isDying = true;
    }
  }

  @Override
  public void changeTo(Hero h, Soul s) {
    SL.get(Control.class).setControl(this);
    if (s.withDeath())
      kill(d.position, 1f);
  }
  
  @Override
  public void onControlStart() {
    right = false;
    left = false;
    actionBReleased = false;
    actionB = false;
    jumpReleased = false;
    jump = false;
    if (state instanceof HeroStateTrance)
      leaveState();
  }
  
  @Override
  public void onControlEnd() {
    tryToEnterState(new HeroStateTrance(this, false));
  }
  
  @Override
  public Vector2 getVelocity() {
    return body.getLinearVelocity();
  }
  
  @Override
  public Vector2 getCenterPosition() {
    // The camera follows the dying state's own center while dying, and the position otherwise.
    return (state instanceof HeroStateDying) ? ((HeroStateDying) state)
        .getCenterPosition() : d.position;
  }
  
  @Override
  public void addActionToken(IActor.IActionToken at) {
    actionTokens.add(at);
  }
  
  @Override
  public void removeActionToken(IActor.IActionToken at) {
    actionTokens.remove(at);
  }
  
  public void setPipe(Pipe pipe) {
    this.pipe = pipe;
  }
  
  @Override
  public void setFluid(Fluid<?> fluid) {
    if (fluid != null) {
      if (fluid instanceof Water) {
        if (!rc.isAttached()) {
          SL.get(ParticleManager.class).add("waterSplash1", d.position.x,
              d.position.y - 1f);
          MusicManager.playOmnipresentSound("heroLandInWater1", 0.2f);
        } else {
          SL.get(ParticleManager.class).add("waterSplash2", d.position.x,
              d.position.y - .9f);
        }
      }
    } else if (this.fluid instanceof Water) {
      SL.get(ParticleManager.class).add("waterSplash2", d.position.x,
          d.position.y - .9f);
    }
    
    this.fluid = fluid;
  }
  
  @Override
  public ICenterOfAttention.CameraStyle getCameraStyle() {
    return (state != null) ? state.getCameraStyle() : ICenterOfAttention.CameraStyle.Platformer;
  }
  
  public void setHangingRope(HangingRope rope) {
    this.hangingRope = rope;
  }
  
  public void setTautRope(TautRope rope) {
    this.tautRope = rope;
  }
  
  public void setSkyElevatorBasket(SkyElevatorBasket skyElevatorBasket) {
    this.skyElevatorBasket = skyElevatorBasket;
  }
  
  public void setSkyElevatorMain(SkyElevatorMain skyElevatorMain) {
    this.skyElevatorMain = skyElevatorMain;
  }
  
  /**
   * The beamer becomes the spawn point and is closed before the hero steps out of it.
   */
  public void setArrivingBeamer(Beamer beamer) {
    SL.get(SpawnpointManager.class).setLast(beamer);
    
    beamer.close(true);
    tryToEnterState(new HeroStateLeaveBeamer(this, beamer));
  }
  
  Timer getJumpEnergyTimer() {
    return jumpEnergyTimer;
  }
  
  public boolean isOnGround() {
    if (this.gt != RailCart.GroundType.None)
      return true;
    return false;
  }
  
  @Override
  public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
    ScriptManager.IPauseScriptHook parentHook = super.actOn(so);
    if (so instanceof MovementTypeSO) {
      MovementTypeSO mso = (MovementTypeSO) so;
      if (mso.sid == d.sid) {
        this.movementType = mso.type;
      }
    } else if (so instanceof HideSO) {
      HideSO hso = (HideSO) so;
      if (hso.sid == d.sid) {
        this.hidden = hso.enable;
      }
    } else if (so instanceof ShowMarkSO) {
      ShowMarkSO smso = (ShowMarkSO) so;
      if (smso.sid == d.sid) {
        this.mark = new Mark(smso);
      }
    }
    return parentHook;
  }
  
  @Override
  public void actionA(boolean on) {
    justStartedJump = false;
    if (!jump && on) {
      justStartedJump = true;
    }
    if (!on && jump) {
      jumpReleased = true;
    } else {
      jumpReleased = false;
    }
    jump = on;
  }
  
  @Override
  public void actionB(boolean on) {
    if (!on && actionB) {
      actionBReleased = true;
    } else {
      actionBReleased = false;
    }
    if (forceActionBRelease && !on)
      forceActionBRelease = false;
    if (forceActionBRelease)
      actionB = false;
    else
      actionB = on;
  }
  
  @Override
  public void left(boolean on) {
    left = on;
  }
  
  @Override
  public void right(boolean on) {
    right = on;
  }
  
  @Override
  public boolean canAct() {
    if (this.rc.isAttached() && !jump && !isDying)
      return true;
    return false;
  }
  
  /**
   * Every diamond is recorded, but only non-temporary ones move and save the spawn point.
   */
  public void addDiamond(Diamond diamond) {
    SaveManager.addCollectedDiamond(diamond);
    if (!diamond.isTemporary()) {
      SL.get(SpawnpointManager.class).setLast(diamond);
      SaveManager.setSpawn(bx, by, diamond.getSID());
      SaveManager.save();
    }
    justCollected = true;
  }
  
  /**
   * The spawn is moved to the key and the key recorded before a single save.
   */
  public void addKey(Key key) {
    SL.get(SpawnpointManager.class).setLast(key);
    SaveManager.setSpawn(bx, by, key.getSID());
    SaveManager.addCollectedKey(key.getSID(), key.getType());
    SaveManager.save();
    justCollected = true;
  }
  
  /**
   * Only horizontal speed is stopped and the left and right flags cleared; vertical motion
   * continues.
   */
  public void setBoomerangFound(BoomerangItem bi) {
    ((HeroData) d).hasBoomerang = true;
    boomerangInInventory = true;
    SaveManager.setBoomerangFound(true);
    SaveManager.save();
    // Stop horizontal movement and reset key presses
    this.body.setLinearVelocity(0, body.getLinearVelocity().y);
    right = false;
    left = false;
  }
  
  public void setCheckpoint(Checkpoint cp) {
    SL.get(SpawnpointManager.class).setLast(cp);
    SaveManager.setSpawn(bx, by, cp.getSID());
    SaveManager.save();
  }
  
  public void addSign(Sign sign) {
    SL.get(SpawnpointManager.class).setLast(sign);
    SaveManager.setSpawn(bx, by, sign.getSID());
    SaveManager.addCollectedSign(sign.getIndex());
    SaveManager.save();
    justCollected = true;
  }
  
  public void addItem(Item item) {
    SL.get(SpawnpointManager.class).setLast(item);
    SaveManager.setSpawn(bx, by, item.getSID());
    SaveManager.addCollectedItem(item.getName());
    SaveManager.save();
    justCollected = true;
  }
  
  @Override
  public float getZoomOffset() {
    return (state != null) ? state.getZoomOffset() : 0;
  }
  
  @Override
  public float getZoomMultiplicator() {
    return (state != null) ? state.getZoomMultiplicator() : 1f;
  }
  
  @Override
  public float getZoomSpeed() {
    return (state != null) ? state.getZoomSpeed() : 1;
  }
  
  @Override
  public Vector2 getSpeechbubbleTip() {
    // Returns a new vector each call, 1.3 above the position.
    return new Vector2(d.position.x, d.position.y + 1.3f);
  }
  
  @Override
  public boolean isFacingRight() {
    return ((HeroData) d).facingRight;
  }
  
  @Override
  public MusicChoice getMusicChoice() {
    return mc;
  }
  
  @Override
  public float getTimeScale() { 
    return 1.0f; 
  }
  
  @Override
  public float getTimeScaleSpeed() { 
    return 1.0f; 
  }
  
  /**
   * Mutable per-hero flags that the base and the representation read through d.
   */
  public static class HeroData extends AdvancedWalker.AdvancedWalkerData {
    boolean facingRight;
    boolean hasBoomerang;
    boolean hasUmbrella;
    
    public HeroData(Vector2 position, boolean facingRight, boolean hasSlingshot,
        boolean hasUmbrella, long sid) {
      super(position, sid);
      this.facingRight = facingRight;
      // The hasSlingshot constructor argument fills hasBoomerang.
      this.hasBoomerang = hasSlingshot;
      this.hasUmbrella = hasUmbrella;
    }
  }
  
  /**
   * Chooses the body animation from ground type, velocity and boomerang state in update, and draws
   * it, the aiming overlay and target markers.
   */
  private class HeroRepresentation extends AdvancedWalker<HeroData>.AdvancedWalkerRepresentation {
    private int lastFrame = 0;
    private float rotating = 0;
    private int yOffsetSecondary = 0;
    private final Animator animator = new Animator();
    private final Animator aSecondary = new Animator();
    
    private final TextureRegion targettingPotentialTarget = TextureLoader.loadPacked("entities", "targettingPotentialTarget");
    private final TextureRegion targettingTarget = TextureLoader.loadPacked("entities", "targettingTarget");
    private final TextureRegion heroAimingBoomerangUpperBody = TextureLoader.loadPacked("entities", "heroAimingBoomerangUpperBody"); 
    
    public HeroRepresentation() {
      super();
      this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
        @Override
        public float getY() {
          return Hero.this.d.position.y;
        }
        @Override
        public float getX() {
          return Hero.this.d.position.x;
        }
      }, 100f, 100f);
    }
    
    @Override
    public void draw(MySpriteBatch sb, Camera c) {
      super.draw(sb, c);
      ts.updateVisibleArea(c);
      if (!hidden) {
        if (animator.getAnimation().equals("heroRun")) {
          if ((animator.getFrame() == 3 && lastFrame == 2)
              || (animator.getFrame() == 9 && lastFrame == 8)) {
            String fsIndex = String.valueOf(com.badlogic.gdx.math.MathUtils.random(1, 2));
            if (fluid != null) {
              MusicManager.playOmnipresentSound("heroFootstepWater" + fsIndex, 1f);
            } else {
              String sound = "heroFootstepGrass";
              float volume = 1.0f;
              switch (rc.getLastSurface()) {
              case Grass:
                break;
              case Stone:
                sound = "heroFootstepStone";
                volume = 1.0f;
                break;
              case Wood:
                sound = "heroFootstepSolid";
                break;
              }
              MusicManager.playOmnipresentSound(sound + fsIndex, volume);
            }
          }
          lastFrame = animator.getFrame();
        }
        
        else if (animator.getAnimation().equals("heroWalk")) {
          if ((animator.getFrame() == 2 && lastFrame == 1)
              || (animator.getFrame() == 7 && lastFrame == 6)) {
            String fsIndex = String.valueOf(com.badlogic.gdx.math.MathUtils.random(1, 2));
            if (fluid != null) {
              MusicManager.playOmnipresentSound("heroFootstepWater" + fsIndex, 1f);
            } else {
              String sound = "heroFootstepGrass";
              switch (rc.getLastSurface()) {
              case Grass:
                break;
              case Stone:
                sound = "heroFootstepStone";
                break;
              case Wood:
                sound = "heroFootstepSolid";
                break;
              }
              MusicManager.playOmnipresentSound(sound + fsIndex, 1f);
            }
          }
          lastFrame = animator.getFrame();
        }
        
        // Draw primary
        float offsetY = 8.6f;
        Vector2 pp = getPixelPositionTMP(Hero.this.d.position, 0, offsetY, false);
        animator.draw(sb, pp.x, pp.y, !((HeroData) Hero.this.d).facingRight);
        
        // Draw secondary
        float xOffsetSecondary = 0;
        // When aiming against the facing, the upper body shifts 1 pixel toward the aim and is
        // flipped by the aim direction, not the facing.
        if(((HeroData) Hero.this.d).facingRight != ts.getAimingDirection()) {
          xOffsetSecondary = ts.getAimingDirection() ? 1 : -1;
        }
        aSecondary.draw(sb, pp.x + xOffsetSecondary, pp.y + yOffsetSecondary, !ts.getAimingDirection());
        
        if (mark != null)
          mark.draw(sb);
      }
    }
    
    /**
     * time runs 0..1 during the first 0.3 s of targeting: four markers at 90° steps close in from
     * radius 10 to 7 while fading in to an eased alpha of 0.6. redTint stays 0, so they are drawn
     * red.
     */
    private void drawTargetBeginPulsating(MySpriteBatch sb, Vector2 pp, float time) {
      float redTint = 0f;
      for (int r = 0; r < 4; r++) {
        float rot = r * MathUtils.PI / 2;
        float dx = (float) Math.sin(rot) * (10f - 3f * time);
        float dy = (float) Math.cos(rot) * (10f - 3f * time);
        sb.setColor(1f, redTint, redTint, EasingUtils.outQuad(0f, 0.6f, time));
        DrawUtils.draw(sb, targettingPotentialTarget, pp.x + dx, pp.y + dy, -rot);
      }
      sb.setColor(Color.WHITE);
    }
    
    /**
     * Repeating pulse: time above 1 keeps only its fractional part (2.4 becomes 0.4). Each of the
     * four directions draws a stretched marker pushed out by an offset that depends on p, plus a
     * fixed marker at spacing with alpha 0.6.
     */
    private void drawTargetPulsating(MySpriteBatch sb, Vector2 pp, float time, float spacing) {
      for (int r = 0; r < 4; r++) {
        float rot = r * MathUtils.PI / 2;
        float dx = (float) Math.sin(rot) * spacing;
        float dy = (float) Math.cos(rot) * spacing;
        
        // Display
        if(time > 1f) time -= Math.floor(time);
        float p = EasingUtils.inCubic(0f, 1f, time);
        float sizeFactor = 1f;
        float alpha = EasingUtils.linear(0f, 0.6f, p);
        float offset = EasingUtils.linear(2f, 0f, p) * 4f;
        float xOffset = (float) Math.sin(rot) * offset;
        float yOffset = (float) Math.cos(rot) * offset;
        sb.setColor(1f, 0f, 0f, alpha);
        DrawUtils.drawStretched(sb, targettingPotentialTarget, pp.x + dx + xOffset, pp.y + dy + yOffset, sizeFactor * 8f, sizeFactor * 6f, -rot);
        
        // Target
        sb.setColor(1f, 0f, 0f, 0.6f);
        DrawUtils.draw(sb, targettingPotentialTarget, pp.x + dx, pp.y + dy, -rot);
        sb.setColor(Color.WHITE);
      }
    }
    
    @Override
    public void drawFront(MySpriteBatch sb, Camera c) {
      super.drawFront(sb, c);
      if(Highlighter.globalEnabled) {
        if (boomerang != null && boomerang.isFlying()) {
          Vector2 target = boomerang.getTargetPosition();
          Vector2 pp = getPixelPositionTMP(target, 0, 0, false);
          drawTargetPulsating(sb, pp, 0f, 4);
        } else if ((canThrowBoomerang() || smBoomerang.isActive("aiming"))
            && ts.hasTarget()) {
          float targetingTime = ts.getTargetingTime();
          if(targetingTime > 0.3f) {
            Vector2 pp = getPixelPositionTMP(ts.getTarget().getPosition(), 0, 0, false);
            float time = targetingTime * 2f;
            drawTargetPulsating(sb, pp, time, 10f);
          } else {
            float time = targetingTime / 0.3f;
            Vector2 pp = getPixelPositionTMP(ts.getTarget().getPosition(), 0, 0, false);
            drawTargetBeginPulsating(sb, pp, time);
          }
        }
      }
    }
    
    @Override
    public void update(float dTime) {
      super.update(dTime);
      rotating += dTime;
      Vector2 relVel = getRelativeVelocity();
      
      aSecondary.set(null);
      yOffsetSecondary = 0;
      
      if (smBoomerang.isActive("aiming")) {
        if (getGroundType() != RailCart.GroundType.None &&
        		Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
        	animator.set("heroRunLowerBody");
        	// On running frames other than 3, 4, 9 and 10 the upper-body overlay is drawn 1 pixel
        	// higher.
        	if (!CondUtils.oneOf(animator.getFrame(), 3, 4, 9, 10)) {
              yOffsetSecondary = 1;
            }
          }
        else if(getGroundType() == RailCart.GroundType.None) {
        	if(relVel.y > 0f) {
          	animator.set("heroJumpUpLowerBody");
          } else {
          	animator.set("heroFallDown2LowerBody");
          }
        } else {
        	animator.set("heroStandLowerBody");
        }
      	aSecondary.set("heroAimingBoomerangUpperBody");
      }
      
      else if(smBoomerang.isActive("throw")) {
      	if (getGroundType() != RailCart.GroundType.None &&
        		Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
          // Switching between the running and standing throw mid-throw keeps the elapsed time, so
          // the throw does not restart.
          float startTime = 0f;
          if(animator.getAnimation().equals("heroThrowBoomerang")) {
          	startTime = animator.getElapsedTime();
          }
        	animator.set("heroThrowBoomerangWhileRunning");
        	if(startTime > 0f) {
          	animator._setTime(startTime);
        	}
        } else {
        	float startTime = 0f;
	        if(animator.getAnimation().equals("heroThrowBoomerangWhileRunning")) {
	        	startTime = animator.getElapsedTime();
	        }
        	animator.set("heroThrowBoomerang");
        	if(startTime > 0f) {
        		animator._setTime(startTime);
        	}
        }
      }
      
      else if (getGroundType() != RailCart.GroundType.None) {
        if (Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
          if (movementType == MovementType.Running) {
            animator.set("heroRun");
          } else {
            animator.set("heroWalk");
          }
          
        } else if (actionB && actionTokens.isEmpty()) {
          animator.set("heroShrug");
        }
        
        else if (getGroundType() == RailCart.GroundType.Even) {
          animator.set("heroIdle");
        }
        
        else if (getGroundType() == RailCart.GroundType.LeftSlope) {
          // On a left slope, facing right uses the left-slope idle; any other slope mirrors this
          // choice.
          animator.set((((HeroData) Hero.this.d).facingRight) ? "heroIdleLeftSlope"
              : "heroIdleRightSlope");
        }
        
        else {
          animator.set((!((HeroData) Hero.this.d).facingRight) ? "heroIdleLeftSlope"
              : "heroIdleRightSlope");
        }
      }
      
      else {
        // In the air: above 2.6 jumping up, below -1.8 falling (the high-fall pose when
        // isFallingHigh), small negative speeds the first falling frame, and anything else
        // mid-air.
        if (relVel.y > 2.6f) {
          animator.set("heroJumpUp");
        }
        
        else if (relVel.y < -1.8) {
          if (isFallingHigh) {
            animator.set("heroFall");
          } else {
            animator.set("heroFallDown2");
          }
        }
        
        else if (relVel.y < 0) {
          animator.set("heroFallDown1");
        }
        
        else {
          animator.set("heroMidAir");
        }
      }
      animator.update(dTime);
    }
  }
  
  public static interface IRespawnCB {
    public void respawn();
  }
  
  public static interface IChangeSectorCB {
    public void change(ISectorLeaver sl);
  }
  
  public static interface IChooseBeamTargetCB {
    public void choose(Hero hero, Beamer source);
  }
  
  public enum MovementType {
    Running, Walking, RunningScared
  }
  
  /**
   * Hands control from this hero to a new Soul that travels from source to target; the hero's
   * update builds it with itself as source and a Changer as target.
   */
  public class ChangeToSoulToken implements Changer.IChangeToken {
    private final SoulFactory sf;
    private final Vector2 position = new Vector2();
    private final Soul.ISoulTarget target;
    private final Soul.ISoulTarget source;
    private final boolean withDeath;
    
    public ChangeToSoulToken(SoulFactory sf, Soul.ISoulTarget source, Soul.ISoulTarget target, Vector2 position,
        boolean withDeath) {
      this.sf = sf;
      this.target = target;
      this.source = source;
      // The position is copied, so later movement of the passed vector does not move the soul's
      // start.
      this.position.set(position);
      this.withDeath = withDeath;
    }
    
    @Override
    public void change() {
      Soul s = sf.create(new Soul.SoulData(position, withDeath, Hero.this.d.sid), Hero.this, source, target);
      SL.get(Control.class).setControl(s);
      // Clears the movement and action flags so the hero does not keep walking or acting while the
      // soul has control.
      Hero.this.actionB = jump = right = left = false;
    }
  }
}
