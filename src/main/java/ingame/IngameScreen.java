/*
 * Runs gameplay for one sector. The constructor resolves a SpawnData into a SpawnInfo and builds
 * the hero, which becomes a wisp or worm when requested. It then wires the minimap, pause-menu and
 * script callbacks, picks default music, and records and saves the visit. Those callbacks only set
 * shared fields such as toChange, toRespawn, gamePaused, minimap, menu and exitGame; update and
 * draw read them each frame. A pending change or respawn fades to black, waits on a timer, then
 * replaces this screen with a LoadingScreen that builds a fresh IngameScreen.
 */
package ingame;

import camera.ICenterOfAttention;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import control.Control;
import control.Control.IPauseMenuCallback;
import control.IControllable;

import curtain.Curtain;
import curtain.Curtain.FadeType;

import darkness.Darkness;

import debug.DSM;

import entities.Beamer;
import entities.Beamer.OnBeamCB;
import entities.EntityManager;
import entities.Highlighter;
import entities.Soul;
import entities.Wisp;
import entities.Wisp.WispData;
import entities.factories.HeroFactory;
import entities.factories.WispFactory;
import entities.factories.WormFactory;
import entities.hero.Hero;
import entities.hero.Hero.AppearType;
import entities.hero.Hero.HeroData;
import entities.hero.HeroStateLeaveBeamer;
import entities.spawn.ISectorLeaver;
import entities.spawn.SpawnInfo;
import entities.spawn.SpawnpointManager;
import entities.worm.Worm;
import entities.worm.Worm.WormData;

import hud.HUD;

import mapeditor.Mapeditor;

import menu.IngameMenu;
import menu.IngameMenu.ICallback;
import menu.MainmenuScreen;

import minimap.Minimap;
import minimap.Minimap.ICloseCallback;
import minimap.TargetBeamerMinimap;
import minimap.TargetBeamerMinimap.ITargetBeamerCB;
import minimap.ViewMinimap;

import music.MusicChoice;
import music.MusicManager;

import particles.ParticleManager;

import persistence.player.SaveManager;

import screens.LoadingScreen;
import screens.LoadingScreen.LoadCallback;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptManager.IPauseScriptHook;
import script.ScriptObject;
import script.objects.BreakpointSO;
import script.objects.ChangeSectorSO;
import script.objects.FFToBreakpointSO;
import script.objects.PlayMusicSO;

import servicelocator.SL;

import utils.ActionResolver;
import utils.Animator;
import utils.DrawUtils;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.Screen;
import utils.Timer;

import world.World;
import world.World.SectorData;
import world.WorldUtils;

public class IngameScreen extends AbstractIngameScreen {
	/**
	 * Tells the next screen where and as what the player appears: extractSpawnInfo picks the
	 * spawnpoint lookup from the subclass, and as() picks the entity form, which is Hero unless
	 * PositionSpawnData overrides it.
	 */
	public static abstract class SpawnData {
		public static enum As {
			Hero,
			Worm,
			Wisp
		}
		public As as() {
			return As.Hero;
		}
	}
	
	/**
	 * Pending sector switch, queued by the hero leaving the sector, by a beam, or by a
	 * ChangeSectorSO; once non-null, update fades out and then loads toChange.toSector.
	 */
	private SectorChangeSpawnData toChange = null;
	/**
	 * Pending reload of this same sector, queued by the hero's respawn callback.
	 */
	private SpawnData toRespawn = null;
	private IControllable oldE = null;
	/**
	 * True while the minimap or pause menu is open; update then skips the world step but still
	 * updates the minimap and checks exitGame.
	 */
	private boolean gamePaused = false;
	
	private final HUD hud = new HUD();
	private Minimap minimap;
	
	/**
	 * Ensures method tracing is started only once, on the first draw with tracing enabled.
	 */
	private boolean MTStarted = false;
	
	/**
	 * Both delays use the same 0.5 value as the ToBlack fades that update starts, so the screen
	 * switch waits out the fade.
	 */
	private final Timer toChangeTimer = new Timer(0.5f);
	private final Timer toRespawnTimer = new Timer(0.5f);
	
	/**
	 * Rebuilt every unpaused update from defaultMC plus overrides; returned by getMusicChoice and
	 * handed to the map editor.
	 */
	private final MusicChoice currentMC = new MusicChoice();
	private final MusicChoice defaultMC = new MusicChoice();
	/**
	 * Music name set by PlayMusicSO; a null name means no script override, so entity or default
	 * music applies.
	 */
	private final MusicChoice scriptedMC = new MusicChoice(null);
	
	/**
	 * Set by FFToBreakpointSO and cleared by BreakpointSO; while true and F is not held, update
	 * overrides the time scale with 50.
	 */
	protected boolean ffToBreakpoint;
	
	/**
	 * Set by the pause menu's exit; checked outside the paused block because the menu keeps the
	 * game paused.
	 */
	private boolean exitGame = false;
	private IngameMenu menu = null;
		
	/**
	 * Respawns at a stored spawnpoint through SpawnpointManager.spawnAt(long).
	 */
	public static class RespawnData extends SpawnData {
		private final long spawnpointID;

		public RespawnData(long spawnpointID) {
			this.spawnpointID = spawnpointID;
		}
	}
	
	public static class DefaultSpawnData extends SpawnData {
	}

	/**
	 * Copies atPos so later changes to the caller's vector do not move the spawn; the only
	 * subclass that can request Worm or Wisp.
	 */
	public static class PositionSpawnData extends SpawnData {
		private final Vector2 atPos = new Vector2();
		private final As as;

		public PositionSpawnData(Vector2 atPos, As as) {
			this.atPos.set(atPos);
			this.as = as;
		}
		
		@Override
		public As as() {
			return as;
		}
	}

	/**
	 * Carries the target sector; update passes toSector as the new screen's sector.
	 */
	public static abstract class SectorChangeSpawnData extends SpawnData {
		private final SectorData toSector;

		public SectorChangeSpawnData(SectorData toSector) {
			this.toSector = toSector;
		}
	}

	public static class BeamSpawnData extends SectorChangeSpawnData {
		public BeamSpawnData(SectorData toSector) {
			super(toSector);
		}
	}

	public static class SectorChangeScriptedSpawnData extends SectorChangeSpawnData {
		public SectorChangeScriptedSpawnData(SectorData toSector) {
			super(toSector);
		}
	}

	/**
	 * Holds the world-global point where the hero left; the new screen converts it to local
	 * coordinates and spawns at the nearest spawnpoint.
	 */
	public static class SectorChangeIngameSpawnData extends SectorChangeSpawnData {
		private final Vector2 fromGlobalPos = new Vector2();

		public SectorChangeIngameSpawnData(SectorData toSector, Vector2 fromGlobalPos) {
			super(toSector);
			this.fromGlobalPos.set(fromGlobalPos);
		}
	}
	
	/**
	 * spawnData must be one of the six subclasses handled by extractSpawnInfo, or spi is null.
	 * loadInitialScript runs the map's initial script if it is non-empty. Otherwise, quickSpawn
	 * false fades in from black.
	 */
	public IngameScreen(final ActionResolver ar, final SectorData sd, final SpawnData spawnData, SpriteBatch sb, boolean loadInitialScript, boolean quickSpawn) {
		super(ar, sd, sb);
		
		assert spawnData != null;

		IControllable e = null;
		
		SpawnInfo spi = extractSpawnInfo(spawnData);
		
		e = createHero(spi);
		
		// The save's spawn is only updated when the spawn info carries a spawnpoint SID.
		if (spi.spawnpointSID != null) {
			SaveManager.setSpawn(sd.x, sd.y, spi.spawnpointSID);
		}
		
		// The hero is always built first and handed to the factory; control then goes to the wisp
		// or worm wrapper.
		if (spawnData.as() == SpawnData.As.Wisp) {
			WispFactory wf = new WispFactory();
			e = wf.create((Hero)e, new WispData(spi.position));
		}
		else if (spawnData.as() == SpawnData.As.Worm) {
			WormFactory wf = new WormFactory(map);
			e = wf.create((Hero)e, new WormData(spi.position, 0));
		}
		
		SL.get(Control.class).setControl(e);
		SL.get(Control.class).setMapCallback(
			new Control.IMinimapCallback() {
				@Override
				public void onOpen() {
					// Opens only when no HUD dialog is showing and sd.y is below 99; the final
					// flag is true off desktop or when mobile controls are forced.
					if (!hud.isSHowingDialog() && sd.y < 99) {
						pauseGame();
						minimap = new ViewMinimap(sd, new ICloseCallback() {
							@Override
							public void onClose() {
								unpauseGame();
								minimap = null;
							}
						}, Gdx.app.getType() != Application.ApplicationType.Desktop || DSM.forceMobileControls());
					}
				}
			},
			new IPauseMenuCallback() {
				@Override
				public void onOpen() {
					pauseGame();
					// Resume disposes and clears the menu and unpauses. Exit disposes it but
					// leaves the game paused and sets exitGame, so the next update returns to the
					// main menu.
					menu = new IngameMenu(ar, new ICallback() {
						@Override
						public void onResume() {
							unpauseGame();
							menu.dispose();
							menu = null;
						}
						@Override
						public void onExit() {
							menu.dispose();
							exitGame = true;
						}
					});
				}
			}
		);
		// Every controllable assigned above must also implement ICenterOfAttention or this cast
		// fails.
		c.setCenter((ICenterOfAttention) e, true);
		
		SL.get(ScriptManager.class).addScriptable(hud);
		SL.get(ScriptManager.class).addScriptable(new IScriptable() {
			@Override
			public IPauseScriptHook actOn(ScriptObject so) {
				// Only queues the switch; the fade and screen change happen later in update.
				if (so instanceof ChangeSectorSO) {
					ChangeSectorSO csso = (ChangeSectorSO) so;
					toChange = new SectorChangeScriptedSpawnData(World.getSectorData(csso.toX, csso.toY));
				}
				return null;
			}
		});
		SL.get(ScriptManager.class).addScriptable(new IScriptable() {
			@Override
			public IPauseScriptHook actOn(ScriptObject so) {
				if (so instanceof PlayMusicSO) {
					PlayMusicSO pmso = (PlayMusicSO) so;
					if (pmso.name != null) {
						scriptedMC.music = pmso.name;
					}
					else {
						scriptedMC.music = null;
					}
				}
				return null;
			}
		});
		SL.get(ScriptManager.class).addScriptable(new IScriptable() {
			@Override
			public IPauseScriptHook actOn(ScriptObject so) {
				if (so instanceof FFToBreakpointSO) {
					ffToBreakpoint = true;
				}
				else if (so instanceof BreakpointSO) {
					ffToBreakpoint = false;
				}
				return null;
			}
		});
				
		Highlighter.globalEnabled = true;
		// The black fade-in is skipped when the initial script runs or when quickSpawn is set.
		if (!map.initialScript.isEmpty() && loadInitialScript) {
			SL.get(ScriptManager.class).setScript(map.initialScript);
		}
		else if (!quickSpawn) {
			SL.get(Curtain.class).setColor(Color.BLACK);
			SL.get(Curtain.class).setFade(1f, FadeType.ToInv);
		}
		
		if (map.dark) {
			SL.get(Darkness.class).enable(true);
		}
		
		if (!"".equals(map.music)) {
			defaultMC.music = map.music;
		}
		else {
			// Without explicit map music, the tileset of tile [0][0] chooses it: 0 gives grass, 2
			// clouds, 3 caves, anything else grass.
			switch (map.tiles[0][0].tileset) {
				case 0:
				defaultMC.music = "grass";
				break;
				case 2:
				defaultMC.music = "clouds";
				break;
				case 3:
				defaultMC.music = "caves";
				break;
				default:
				defaultMC.music = "grass";
				break;
			}
		}
		// Forced at full volume; an entity's MusicChoice can override these fields per frame.
		defaultMC.forceMusic = true;
		defaultMC.volume = 1f;
		
		// Runs on every construction, so respawns and sector changes each save.
		SaveManager.addVisitedSector(sd.x, sd.y);
		SaveManager.save();
	}
	
	private SpawnInfo extractSpawnInfo(SpawnData spawnData) {
		SpawnInfo spi = null;
		if (spawnData instanceof DefaultSpawnData) {
			spi = SL.get(SpawnpointManager.class).spawnAtDefault();
		}
		else if (spawnData instanceof PositionSpawnData) {
			spi = SL.get(SpawnpointManager.class).spawnAt(((PositionSpawnData)spawnData).atPos);
		}
		else if (spawnData instanceof SectorChangeIngameSpawnData) {
			SectorChangeIngameSpawnData scsd = (SectorChangeIngameSpawnData) spawnData;
			Vector2 fromGlobalPos = scsd.fromGlobalPos;
			// Global to local: with sd.x = 2 and fromGlobalPos.x = 188, local x = 188 - 126 = 62.
			// If no nearest spawnpoint is found, the spawn falls back to position (1,1).
			Vector2 localPos = new Vector2(fromGlobalPos.x - sd.x * 63, fromGlobalPos.y - sd.y * 63);
			spi = SL.get(SpawnpointManager.class).spawnAtNearest(localPos);
			if (spi == null) {
				spi = SL.get(SpawnpointManager.class).spawnAt(new Vector2(1,1));
			}
		}
		else if (spawnData instanceof SectorChangeScriptedSpawnData) {
			spi = SL.get(SpawnpointManager.class).spawnAtDefault();
		}
		else if (spawnData instanceof RespawnData) {
			long spawnpointID = ((RespawnData) spawnData).spawnpointID;
			spi = SL.get(SpawnpointManager.class).spawnAt(spawnpointID);
		}
		else if (spawnData instanceof BeamSpawnData) {
			spi = SL.get(SpawnpointManager.class).spawnAtBeamer();
		}
		return spi;
	}
	
	private IControllable createHero(SpawnInfo spi) {
		HeroFactory hf = new HeroFactory();

		// The slingshot flag is read from the boomerang save flag.
		boolean hasSlingshot = SaveManager.isBoomerangFound();
		boolean hasUmbrella = SaveManager.isUmbrellaFound();
		Hero e = hf.create(
				new HeroData(spi.position, spi.facingRight, hasSlingshot,	hasUmbrella, 1L),
				new Hero.IChangeSectorCB() {
					@Override
					public void change(ISectorLeaver from) {
						// Clamps the leave position into [1, w*63-1] before making it global; with
						// sd.x = 2, w = 1 and leave x = 70, x becomes 62, so global x is 126 + 62
						// = 188.
						float fromGlobalX = sd.x * 63 + Math.max(1, Math.min(sd.w * 63 - 1, from.getLeavePosition().x));
						float fromGlobalY = sd.y * 63 + Math.max(1, Math.min(sd.h * 63 - 1, from.getLeavePosition().y));
						
						// The target is the sector containing the clamped point plus the leaver's
						// direction: 188 / 63 = 2.98 truncates to 2, and a dx of 1 gives sector 3.
						int toSX = (int)(fromGlobalX / 63f) + from.getSectorDX();
						int toSY = (int)(fromGlobalY / 63f) + from.getSectorDY();
						
						if (World.sectorExists(toSX, toSY)) {
							toChange = new SectorChangeIngameSpawnData(World.getSectorData(toSX, toSY), new Vector2(fromGlobalX, fromGlobalY));
						}
						else {
							// An empty sector is created and the world regenerated before its
							// SectorData is fetched.
							WorldUtils.createEmptySector(toSX, toSY, ar);
							World.generate(ar);
							toChange = new SectorChangeIngameSpawnData(World.getSectorData(toSX, toSY), new Vector2(fromGlobalX, fromGlobalY));
						}
					}
				},
				spi.appearType,
				new Hero.IRespawnCB() {
					@Override
					public void respawn() {
						// Prefers the last spawnpoint's ID; otherwise respawns as hero at the last
						// spawn position.
						if (SL.get(SpawnpointManager.class).hasLastSpawnpoint()) {
							long spawnpointID = SL.get(SpawnpointManager.class).getLastID();
							toRespawn = new RespawnData(spawnpointID);
						}
						else {
							toRespawn = new PositionSpawnData(SL.get(SpawnpointManager.class).getLastSpawnPosition(), SpawnData.As.Hero);
						}
					}
				},
				new Hero.IChooseBeamTargetCB() {
					@Override
					public void choose(final Hero h, final Beamer beamer) {
						// Closing the target minimap without beaming sends the hero into
						// HeroStateLeaveBeamer. Choosing a target starts the beamer and drops
						// control, and the switch is queued only when the beamer calls back.
						pauseGame();
						minimap = new TargetBeamerMinimap(sd, new ICloseCallback() {
							@Override
							public void onClose() {
								h.tryToEnterState(new HeroStateLeaveBeamer(h, beamer));
								unpauseGame();
								minimap = null;
							}
						}, new ITargetBeamerCB() {
							@Override
							public void onBeam(final SectorData to) {
								beamer.initiateBeaming(new OnBeamCB() {
									@Override
									public void onBeam() {
										toChange = new BeamSpawnData(to);
									}
								});
								SL.get(Control.class).setControl(null);
								unpauseGame();
								minimap = null;
							}
						}, Gdx.app.getType() != Application.ApplicationType.Desktop || DSM.forceMobileControls());
					}
				},
				sd.x, sd.y);

		// Beamer arrivals look up this sector's beamer entity by sid and attach it to the hero.
		if (spi.appearType == AppearType.Beamer) {
			Beamer beamer = (Beamer)SL.get(EntityManager.class).get(sd.beamer.sid);
			e.setArrivingBeamer(beamer);
		}

		spi.onSpawn();
		
		return e;
	}
	
	private void pauseGame() {
		gamePaused = true;
		tm.pause();
	}
	
	private void unpauseGame() {
		gamePaused = false;
		tm.unpause();
	}
	
	@Override
	protected void drawScreenSpace(MySpriteBatch sb, float dTime) {
		super.drawScreenSpace(sb, dTime);
		
		// Layering: HUD first, then either the minimap or, without a dialog, the controls, then
		// the pause menu on top.
		hud.drawScreenSpace(sb, c);
		if (minimap != null) {
			minimap.draw(sb, ar.convertMMtoPixels(20));
		}
		else if (!hud.isSHowingDialog()) {
			SL.get(Control.class).draw(sb, c);
		}
		if (menu != null) {
			menu.draw(sb, dTime);
		}
	}
	
	@Override
	public void drawWorldSpace(MySpriteBatch sb, float dTime) {
		super.drawWorldSpace(sb, dTime);
		
		hud.drawWorldSpace(sb, c);
	}
	
	@Override
	public void draw(MySpriteBatch sb, float dTime) {
		// Runtime exceptions during drawing are printed and swallowed so the frame continues.
		try {
			super.draw(sb, dTime);
	
			if (!MTStarted && DSM.isEnableMethodTracing()) {
				ar.startMethodTracing("nubs");
				MTStarted = true;
			}

			if (Gdx.input.isKeyPressed(Input.Keys.S) && DSM.isEnableScreenshot()) {
				DrawUtils.saveScreenshot("screenshot" + Math.random());
			}
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Screen input() {
		super.input();
		
		// F2 opens the map editor at c's position divided by 8, carrying the current music choice.
		if (InputUtils.isKeyReleased(Input.Keys.F2) && DSM.isAllowMapeditor()) {
			return new LoadingScreen(new LoadCallback() {
				@Override
				public Screen load(SpriteBatch sb) {
					Mapeditor screen = new Mapeditor(sd, new Vector2(c.getPosition().x / 8, c.getPosition().y / 8), ar, sb, currentMC);			
					return screen;
				}
			}, ar);
		}	
		
		hud.input();
		if (minimap != null) {
			minimap.input();
		}
		// Touching while tracing is enabled stops the trace started in draw.
		if (Gdx.input.isTouched() && DSM.isEnableMethodTracing()) {
			ar.stopMethodTracing();
		}
		
		return this;
	}

	@Override
	public void onPause() {
		// Clears Animator and lets the map react; onResume does nothing.
		Animator.clear();
		map.onPause();
	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	public void resize(int width, int height){
		c.resize(width, height);
		hud.resize(width, height, c);
		// The minimap and menu exist only while open, so each is resized only when non-null.
		if (minimap != null) {
			minimap.resize(width, height);
		}
		if (menu != null) {
			menu.resize(width, height);
		}
	}
	
	@Override
	public Screen update(float realDTime) {
		try {
			// Updated even while paused, because opening the minimap is what pauses the game.
			if (minimap != null) {
				minimap.update(realDTime);
			}
			if (!gamePaused) {
				super.update(realDTime);
				
				if (toChange != null) {
					// The change fade starts once, only if the timer has not run and the curtain
					// is idle; the respawn fade below starts without the curtain check.
					if (!toChangeTimer.hasStarted() && !SL.get(Curtain.class).isFading()) {
						SL.get(Curtain.class).setFade(0.5f, FadeType.ToBlack);
					}
					toChangeTimer.update(realDTime);
					if (toChangeTimer.isFinished()) {
						if (toChange != null) {
							return new LoadingScreen(new LoadCallback() {
								@Override
								public Screen load(SpriteBatch sb) {
									// The new screen runs the target map's initial script and does
									// not quick-spawn.
									IngameScreen screen = new IngameScreen(ar, toChange.toSector, toChange, sb, true, false);
									return screen;
								}
							}, ar);
						}
					}
				}
				
				if (toRespawn != null) {
					if (!toRespawnTimer.hasStarted()) {
						SL.get(Curtain.class).setFade(0.5f, FadeType.ToBlack);
					}
					toRespawnTimer.update(realDTime);
					if (toRespawnTimer.isFinished()) {
						return new LoadingScreen(new LoadCallback() {
							@Override
							public Screen load(SpriteBatch sb) {
								IngameScreen screen = new IngameScreen(ar, sd, toRespawn, sb, true, false);
								return screen;
							}
						}, ar);
					}
				}
				
				IControllable e = SL.get(Control.class).getControlled();
				
				if (e != null) {
					MusicManager.update(e.getPosition());
				}
				
				// The view stops following the entity while a respawn is pending.
				if (toRespawn == null) {
					c.setCenter((ICenterOfAttention) e, false);
				}
				
				// F with fast-forward allowed wins with 10, then ffToBreakpoint with 50, otherwise
				// no override.
				if (Gdx.input.isKeyPressed(Input.Keys.F) && DSM.isFastForwardingAllowed()) {		
					tm.enableTimeScaleOverride(10);
				}
				else if (ffToBreakpoint) {
					tm.enableTimeScaleOverride(50);
				}
				else {
					tm.disableTimeScaleOverride();
				}
				
				// Scale and its speed come from the controlled entity's type, checked from Soul
				// down to Hero; anything else, including null, gets 1 and 1.
				if (e instanceof Soul) {
					tm.setTimeScale(((Soul)e).getTimeScale(), ((Soul)e).getTimeScaleSpeed());
				}
				else if (e instanceof Worm){
					tm.setTimeScale(((Worm)e).getTimeScale(), ((Worm)e).getTimeScaleSpeed());
				}
				else if (e instanceof Wisp){
					tm.setTimeScale(((Wisp)e).getTimeScale(), ((Wisp)e).getTimeScaleSpeed());
				}
				else if (e instanceof Hero){
					tm.setTimeScale(((Hero)e).getTimeScale(), ((Hero)e).getTimeScaleSpeed());
				}
				else {
					tm.setTimeScale(1, 1);
				}
				
				// For example, a delta of 0.016 at scale 0.5 gives 0.008, which the HUD receives
				// alongside the real delta.
				float ingameDTime = tm.getDeltaTime() * tm.getTimeScale();
														
				// MUSIC
				currentMC.copy(defaultMC);
				if (scriptedMC.music != null) {
					currentMC.music = scriptedMC.music;
				}
				else if (e != null) {
					ICenterOfAttention coa = (ICenterOfAttention) e;
					MusicChoice coaMC = coa.getMusicChoice();
					if (coaMC != null) {
						if (coaMC.music != null)
							currentMC.music = coaMC.music;
						if (coaMC.forceMusic != null)
							currentMC.forceMusic = coaMC.forceMusic;
						if (coaMC.volume != null)
							currentMC.volume = coaMC.volume;
					}
				}
						
				hud.update(realDTime, ingameDTime);
			}
			
			if (exitGame) {
				return new MainmenuScreen(ar);
			}
			
			return this;
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			return this;
		}
	}
	
	@Override
	protected void fixedDTUpdate(float realDTime) {
		// Particles and Control advance by a fixed 0.01 step; player input is only read while
		// neither the minimap nor the menu is open.
		super.fixedDTUpdate(realDTime);
		
		SL.get(ParticleManager.class).update(0.01f, c);
		
		SL.get(Control.class).update(0.01f);
		c.update(realDTime, 0.01f, true);
		
		if (minimap == null && menu == null)
			SL.get(Control.class).input(ar);
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}
	
	@Override
	public MusicChoice getMusicChoice() {
		// Returns the choice assembled in the last unpaused update.
		return currentMC;
	}
}
