/*
 * A level editor screen that keeps a table of edit modes keyed by name and forwards update,
 * drawing and mouse and key input to the single active one. Typed letters gather in KeyBuffer, and
 * input() switches to the mode whose key is the shortest one starting with them. The same input()
 * call also handles saving, resizing and shifting the map, scrolling, and moving to a neighbouring
 * sector. Moving to another sector or picking one on the minimap stores a LoadingScreen in
 * changeTo, which later input() calls return. setup() must run before update() or input(), because
 * the modes and the starting mode are created there.
 */
package mapeditor;

import I18n.I18nManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.factories.WispFactory;
import entities.factories.WispNestFactory;
import entities.factories.WormFactory;
import entities.factories.WormHoleFactory;

import ingame.AbstractIngameScreen;

import java.util.HashMap;
import java.util.Map;

import mapeditor.modes.AnimatedEntityMode;
import mapeditor.modes.AppleCannonMode;
import mapeditor.modes.AreaTriggerMode;
import mapeditor.modes.AttractorMode;
import mapeditor.modes.AutoDecoMode;
import mapeditor.modes.BackdropMode;
import mapeditor.modes.BeamerMode;
import mapeditor.modes.BillyMode;
import mapeditor.modes.BoulderMode;
import mapeditor.modes.CheckpointMode;
import mapeditor.modes.CircusDirectorMode;
import mapeditor.modes.CloudStripMode;
import mapeditor.modes.ConnectionMode;
import mapeditor.modes.DecoMode;
import mapeditor.modes.DiamondMode;
import mapeditor.modes.DrawbridgeMode;
import mapeditor.modes.DumberMode;
import mapeditor.modes.DummyMode;
import mapeditor.modes.DummyShieldMode;
import mapeditor.modes.FallingStoneMode;
import mapeditor.modes.FourthWallMode;
import mapeditor.modes.GroundMode;
import mapeditor.modes.GuntherMode;
import mapeditor.modes.HandElevatorMode;
import mapeditor.modes.HankMode;
import mapeditor.modes.KeyGateMode;
import mapeditor.modes.KeyMode;
import mapeditor.modes.LavaMode;
import mapeditor.modes.LeverMode;
import mapeditor.modes.LocationMode;
import mapeditor.modes.LockedDoorMode;
import mapeditor.modes.ManualGateMode;
import mapeditor.modes.MapeditorMode;
import mapeditor.modes.MineMode;
import mapeditor.modes.MockingBirdMode;
import mapeditor.modes.MoveMode;
import mapeditor.modes.MovingCloudMode;
import mapeditor.modes.MovingPlatformMode;
import mapeditor.modes.PipeMode;
import mapeditor.modes.PoisonSpiderMode;
import mapeditor.modes.PositionMode;
import mapeditor.modes.PressurePlateMode;
import mapeditor.modes.PusherMode;
import mapeditor.modes.RemoveMode;
import mapeditor.modes.RiddleMode;
import mapeditor.modes.RopeMode;
import mapeditor.modes.ScriptTriggerMode;
import mapeditor.modes.SectorChangerMode;
import mapeditor.modes.SectorEntranceMode;
import mapeditor.modes.SectorLeaverMode;
import mapeditor.modes.SignGateMode;
import mapeditor.modes.SignMode;
import mapeditor.modes.SkyElevatorMode;
import mapeditor.modes.SliverGateMode;
import mapeditor.modes.SliverMode;
import mapeditor.modes.SpawnMode;
import mapeditor.modes.SpawnpointMode;
import mapeditor.modes.SpikerMode;
import mapeditor.modes.SpikesMode;
import mapeditor.modes.StomperMode;
import mapeditor.modes.StoneMode;
import mapeditor.modes.TilesetMode;
import mapeditor.modes.TorchMode;
import mapeditor.modes.TransportBoxMode;
import mapeditor.modes.TrapDoorMode;
import mapeditor.modes.VariationMode;
import mapeditor.modes.VisualConnectorMode;
import mapeditor.modes.WaspMode;
import mapeditor.modes.WaterMode;
import mapeditor.modes.WindMode;
import mapeditor.modes.WispMode;
import mapeditor.modes.WispNestMode;
import mapeditor.modes.WormHoleMode;
import mapeditor.modes.WormMode;

import minimap.InstantTravelMinimap;
import minimap.Minimap;

import music.MusicChoice;
import music.MusicManager;

import persistence.player.SaveManager;
import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import screens.LoadingScreen;

import servicelocator.SL;

import utils.ActionResolver;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.Screen;
import utils.ShapeDrawer;
import utils.Timer;

import world.World;
import world.WorldUtils;

public class Mapeditor extends AbstractIngameScreen
{

	/**
	 * Collects typed letters into a string that empties once 0.3 seconds pass without a new
	 * letter, so a quickly typed word becomes the mode-name prefix that input() matches.
	 */
	private class KeyBuffer implements InputProcessor
	{

		private StringBuffer buffer = new StringBuffer();

		private final Timer clearTimer = new Timer(0.3f);

		/**
		 * Installs this buffer as the global Gdx input processor, replacing any earlier one;
		 * tearDown() later sets it back to null.
		 */
		public void setup()
		{
			Gdx.input.setInputProcessor(this);
		}

		public String getCurrent()
		{
			return buffer.toString();
		}

		public void tearDown()
		{
			Gdx.input.setInputProcessor(null);
		}

		/**
		 * Must be called every frame; if it isn't, the timer never runs out and the buffer is
		 * never cleared.
		 */
		public void update(float dTime)
		{
			clearTimer.update(dTime);
			if (clearTimer.isFinished())
			{
				// The same StringBuffer is reused, and getCurrent() returns an empty string until
				// the next letter arrives.
				buffer.setLength(0);
			}
		}

		@Override
		public boolean keyDown(int keycode)
		{
			return false;
		}

		@Override
		public boolean keyUp(int keycode)
		{
			return false;
		}

		@Override
		public boolean keyTyped(char character)
		{

			// Digits, spaces and control characters are refused and reported as not handled, so
			// only letters can form a mode prefix.
			if (!Character.isLetter(character))
			{
				return false;
			}

			this.buffer.append(character);
			// Each accepted letter restarts the timer, so a word of any length is kept if every
			// letter follows the one before within 0.3 seconds.
			this.clearTimer.reset();

			return true;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button)
		{
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button)
		{
			return false;
		}

		@Override
		public boolean touchCancelled(int screenX, int screenY, int pointer, int button)
		{
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer)
		{
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY)
		{
			return false;
		}

		@Override
		public boolean scrolled(float amountX, float amountY)
		{
			return false;
		}

	}

	/**
	 * Filled by add() in setup(); a mode whose key matches an earlier one replaces it, and HashMap
	 * iteration order is unspecified when input() scans these entries.
	 */
	private final Map<String, MapeditorMode> modes = new HashMap<String, MapeditorMode>();

	/**
	 * Null until setup() picks the starting mode; every use below checks for null first.
	 */
	private MapeditorMode activeMode = null;

	private BitmapFont font;

	/**
	 * Non-null while the instant-travel minimap is open; then only the minimap receives input and
	 * screen-space drawing, and its close callback sets this back to null.
	 */
	private Minimap minimap = null;

	/**
	 * The constructor copies the caller's vector into this one, and setup() centres on a further
	 * copy of it.
	 */
	private final Vector2 startPosition = new Vector2();

	private final MusicChoice mc;

	private final KeyBuffer keyBuffer = new KeyBuffer();

	/**
	 * Only stores the arguments; no modes exist until setup() runs.
	 */
	public Mapeditor(World.SectorData sd, Vector2 position, ActionResolver ar, SpriteBatch sb,
			MusicChoice mc)
	{
		super(ar, sd, sb);
		this.startPosition.set(position);
		this.mc = mc;
	}

	private void add(final MapeditorMode m)
	{
		modes.put(m.getKey(), m);
	}

	@Override
	public void setup()
	{
		// super.setup() runs before the modes are built, and the key buffer is installed right
		// after it, so typing works from the first frame.
		super.setup();
		keyBuffer.setup();
		MusicManager.clearSoundCache();
		SaveManager.reload();
		I18nManager.clear();

		c.setCenter(new Vector2(startPosition), true);

		add(new GroundMode(map));
		// These three modes get a callback that calls the editor's private save(), letting them
		// write the whole sector.
		add(new SpawnMode(ar, sd, map, new SpawnMode.ISaveCallback()
		{

			@Override
			public void save()
			{
				Mapeditor.this.save();
			}
		}));
		add(new WormMode(ar, sd, map, new WormMode.ISaveCallback()
		{

			@Override
			public void save()
			{
				Mapeditor.this.save();
			}
		}));
		add(new WispMode(ar, sd, new WispMode.ISaveCallback()
		{

			@Override
			public void save()
			{
				Mapeditor.this.save();
			}
		}));
		add(new DecoMode(map));
		add(new StoneMode(map));
		add(new BackdropMode(map));
		// Factories are nested, so this mode receives a WormHoleFactory that wraps a WormFactory
		// built on the current map.
		add(new WormHoleMode(new WormHoleFactory(new WormFactory(map))));
		add(new WispNestMode(new WispNestFactory(new WispFactory())));
		add(new TilesetMode(map));
		add(new VariationMode(map));
		add(new MoveMode(map));
		add(new MovingCloudMode(map));
		add(new CloudStripMode(bgm, map));
		add(new AutoDecoMode(map));
		add(new LocationMode());
		add(new TransportBoxMode());
		add(new RemoveMode());
		add(new PressurePlateMode());
		add(new MineMode());
		add(new LockedDoorMode());
		add(new AreaTriggerMode());
		add(new ScriptTriggerMode());
		add(new MovingPlatformMode());
		add(new ConnectionMode());
		add(new AttractorMode());
		add(new AnimatedEntityMode());
		add(new SpawnpointMode());
		add(new SectorChangerMode());
		add(new HandElevatorMode());
		add(new CheckpointMode());
		add(new FallingStoneMode());
		add(new ManualGateMode());
		add(new DummyMode());
		add(new DumberMode());
		add(new LeverMode());
		add(new WaterMode());
		add(new DiamondMode());
		add(new BoulderMode());
		add(new RopeMode());
		add(new SpikesMode());
		add(new PusherMode());
		add(new TorchMode());
		add(new SpikerMode());
		add(new BeamerMode());
		add(new PipeMode());
		add(new SectorLeaverMode());
		add(new SectorEntranceMode());
		add(new SkyElevatorMode());
		add(new KeyMode());
		add(new SignGateMode());
		add(new PositionMode());
		add(new RiddleMode());
		add(new SignMode());
		add(new KeyGateMode());
		add(new WaspMode());
		add(new TrapDoorMode());
		add(new StomperMode());
		add(new LavaMode());
		add(new SliverGateMode());
		add(new SliverMode());
		add(new VisualConnectorMode());
		add(new DrawbridgeMode());
		add(new AppleCannonMode());
		add(new CircusDirectorMode());
		add(new WindMode());
		add(new PoisonSpiderMode());
		add(new MockingBirdMode());
		add(new HankMode());
		add(new BillyMode());
		add(new GuntherMode());
		add(new FourthWallMode());
		add(new DummyShieldMode());

		// Uses the literal key "GroundMode"; if GroundMode's getKey() returns anything else, get()
		// gives null and no mode is active until a prefix is typed.
		setActiveMode(modes.get("GroundMode"));
	}

	/**
	 * Removing the key buffer's input processor here stops it from collecting letters after the
	 * editor is left.
	 */
	@Override
	public void cleanup()
	{
		super.cleanup();
		keyBuffer.tearDown();
	}

	@Override
	public Screen update(float dTime)
	{
		// The superclass and the EntityManager are stepped with zero elapsed time, while the
		// active mode and the key buffer below get the real dTime.
		super.update(0);

		SL.get(EntityManager.class).update(0);

		c.update(dTime, dTime, false);

		if (activeMode != null)
		{
			activeMode.update(dTime, c);
		}

		keyBuffer.update(dTime);

		// Always stays on this screen; screen changes come only from input().
		return this;
	}

	@Override
	protected void drawWorldSpace(MySpriteBatch sb, float dTime)
	{

		super.drawWorldSpace(sb, dTime);

		// A green outline marks the whole map, blue lines mark the inner block borders, and the
		// active mode draws on top of both.
		ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GREEN);
		{
			ShapeDrawer.box(0, 0, 0, map.getPixelWidth(), map.getPixelHeight(), 0);
		}
		ShapeDrawer.end(sb);

		ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.BLUE);
		{
			// The loops start at 1 and stop before the block count, so only inner borders are
			// drawn; a map 3 blocks wide gets lines at x = 504 and x = 1008.
			for (int i = 1; i < map.getBlockWidth(); i++)
			{
				ShapeDrawer.line(i * 63 * 8, 0, i * 63
						* 8, map.getPixelHeight());
			}
			for (int i = 1; i < map.getBlockHeight(); i++)
			{
				ShapeDrawer.line(0, i * 63 * 8, map.getPixelWidth(), i
						* 63 * 8);
			}
		}
		ShapeDrawer.end(sb);

		if (activeMode != null)
		{
			activeMode.drawWorldSpace(sb, c);
		}
	}

	@Override
	protected void drawScreenSpace(MySpriteBatch sb, float dTime)
	{
		super.drawScreenSpace(sb, dTime);

		// The mode overlay and text appear only while the minimap is closed.
		if (minimap == null)
		{

			if (activeMode != null)
			{
				activeMode.drawScreenSpace(sb, c);
			}

			// The font is created on the first screen-space draw and kept for every later frame.
			if (font == null)
			{
				font = new BitmapFont();
			}

			final String curKey = keyBuffer.getCurrent();
			if (!curKey.isEmpty())
			{
				// The -width/2 and height/2 offsets measure from the screen centre; on a 1280x720
				// window the typed letters start at (-630, 350).
				font.draw(sb, curKey, -Gdx.graphics.getWidth() / 2 + 10,
						Gdx.graphics.getHeight() / 2 - 10);
			}

			// The info lines sit 500 pixels right of the typed letters, and each line is 20 pixels
			// below the one before.
			float textX = 500;
			float textY = 20;
			font.draw(sb, "filename: " + sd.getFoldername(), -Gdx.graphics.getWidth() / 2 + 10
					+ textX, Gdx.graphics.getHeight() / 2 - 10 - textY);
			textY += 20;
			font.draw(sb, "actual size (in Blocks): " + map.getBlockWidth() + " x "
					+ map.getBlockHeight(), -Gdx.graphics.getWidth() / 2 + 10 + textX,
					Gdx.graphics.getHeight() / 2 - 10 - textY);
		} else
		{
			minimap.draw(sb, ar.convertMMtoPixels(20));
		}

	}

	/**
	 * Builds a serializer for the map, the entities, data taken from c and the background, all for
	 * the sector's folder, and SectorSerializer writes them together. It is called by Ctrl+S, by
	 * the mode callbacks and before a right-Alt sector move.
	 */
	private void save()
	{
		MapSerializer ms = new MapSerializer(sd.getFoldername(), map, ar.createXMLWriter());
		EntitySerializer es = new EntitySerializer(sd.getFoldername(),
				SL.get(EntityManager.class).extractData());
		CameraSerializer cs = new CameraSerializer(sd.getFoldername(), c.getPermanentAttractors(),
				c.getPushers_());
		BGSerializer bs = new BGSerializer(sd.getFoldername(), bgm.getBG());
		SectorSerializer ls = new SectorSerializer(es, ms, cs, bs);
		ls.serialize();
	}

	/**
	 * These flags remember that a button was down on an earlier frame, so its release is seen as a
	 * click on the first frame after.
	 */
	private boolean mPressed = false;
	private boolean mPressedRight = false;

	/**
	 * Set by the minimap click callback or a right-Alt sector move; once set, every later input()
	 * call returns it.
	 */
	private Screen changeTo = null;

	@Override
	public Screen input()
	{
		try
		{

			super.input();

			// The cursor is released every frame, so the mouse stays free while editing.
			Gdx.input.setCursorCatched(false);

			if (minimap != null)
			{
				minimap.input();
			} else
			{

				// Releasing TAB opens the minimap; while it is open, the branch above takes all
				// input.
				if (InputUtils.isKeyReleased(Input.Keys.TAB))
				{
					minimap = new InstantTravelMinimap(sd, new Minimap.ICloseCallback()
					{

						@Override
						public void onClose()
						{
							minimap = null;
						}
					}, new InstantTravelMinimap.IClickSectorCallback()
					{

						@Override
						public void onClick(World.SectorData sd)
						{
							changeTo = new LoadingScreen(new LoadingScreen.LoadCallback()
							{

								@Override
								public Screen load(SpriteBatch sb)
								{

									// The new editor starts at (sd.w*63/2, sd.h*63/2); with values
									// 4 and 2 that is (126, 63).
									return new Mapeditor(sd, new Vector2(sd.w * 63 / 2,
											sd.h * 63 / 2), ar, sb, mc);
								}
							}, ar);
						}
					}, false);
				}

				if (activeMode != null)
				{
					activeMode.handleKeys(c);
				}

				if (activeMode != null)
				{
					activeMode.handleKeys(c);
				}

				// check mouse presses
				if (Gdx.input.isButtonPressed(0))
				{
					// While the left button is held, handlePress runs every frame, and the checks
					// for the right button are skipped.
					mPressed = true;
					if (activeMode != null)
					{
						activeMode.handlePress(c);
					}
				} else if (Gdx.input.isButtonPressed(1))
				{
					mPressedRight = true;
				} else if (!Gdx.input.isButtonPressed(0) && mPressed)
				{
					Screen s = null;
					if (activeMode != null)
					{
						s = activeMode.handleClick(c);
					}
					if (s != null)
					{
						return s;
					}
					mPressed = false;
				} else if (!Gdx.input.isButtonPressed(1) && mPressedRight)
				{
					Screen s = null;
					if (activeMode != null)
					{
						s = activeMode.handleRightClick(c);
					}
					if (s != null)
					{
						return s;
					}
					mPressedRight = false;
				}

				// isKeyPressed is true on every frame both keys are held, so save() runs once per
				// such frame, and the navigation and mode switching below are skipped while they
				// are held.
				if (Gdx.input.isKeyPressed(Input.Keys.S) && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
				{
					save();
				} else
				{

					// Left Alt with an arrow grows or shrinks the map by one step, then passes the
					// new size to c.setRegion as the corners (0, height) and (width, 0).
					if (Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT))
					{

						if (InputUtils.isKeyReleased(Input.Keys.RIGHT))
						{
							map.increaseWidth_();
							c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
						} else if (InputUtils.isKeyReleased(Input.Keys.LEFT))
						{
							map.decreaseWidth_();
							c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
						} else if (InputUtils.isKeyReleased(Input.Keys.UP))
						{
							map.increaseHeight_();
							c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
						} else if (InputUtils.isKeyReleased(Input.Keys.DOWN))
						{
							map.decreaseHeight_();
							c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
						}

					} else if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT))
					{
						if (InputUtils.isKeyReleased(Input.Keys.RIGHT))
						{
							map.moveRight_();
							SL.get(EntityManager.class).move_(1, 0);
							c.move_(1, 0);
						} else if (InputUtils.isKeyReleased(Input.Keys.LEFT))
						{
							map.moveLeft_();
							SL.get(EntityManager.class).move_(-1, 0);
							c.move_(-1, 0);
						} else if (InputUtils.isKeyReleased(Input.Keys.UP))
						{
							map.moveUp_();
							SL.get(EntityManager.class).move_(0, 1);
							c.move_(0, 1);
						} else if (InputUtils.isKeyReleased(Input.Keys.DOWN))
						{
							map.moveDown_();
							SL.get(EntityManager.class).move_(0, -1);
							c.move_(0, -1);
						}

					} else if (Gdx.input.isKeyPressed(Input.Keys.ALT_RIGHT))
					{

						// Sector coordinates under the screen centre: sd.x plus the centre's world
						// x divided by 63, cut to an integer; with sd.x = 5 and x = 130 this gives
						// 7.
						int curX = sd.x
								+ (int) (c.getScreenLocationInWorldCoords(
										Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2).x / 63.0f);

						int curY = sd.y
								+ (int) (c.getScreenLocationInWorldCoords(
										Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2).y / 63.0f);

						int toX = curX;
						int toY = curY;

						if (InputUtils.isKeyReleased(Input.Keys.RIGHT))
						{
							toX++;
						} else if (InputUtils.isKeyReleased(Input.Keys.LEFT))
						{
							toX--;
						} else if (InputUtils.isKeyReleased(Input.Keys.UP))
						{
							toY++;
						} else if (InputUtils.isKeyReleased(Input.Keys.DOWN))
						{
							toY--;
						}

						// Nothing happens unless an arrow was released this frame, which moves the
						// target away from the current sector.
						if (toX != curX || toY != curY)
						{
							// The current sector is saved before it is left; a missing target
							// sector is created first and the world is generated again.
							save();

							if (!World.sectorExists(toX, toY))
							{
								WorldUtils.createEmptySector(toX, toY, ar);
								World.generate(ar);
							}

							final World.SectorData newSd = World.getSectorData(toX, toY);

							// Keeps the same place in the new sector's frame: with sd.x = 7, c's x
							// = 800 and newSd.x = 8, newX = 441 + 100 - 504 = 37.
							final float newX = sd.x * 63
									+ c.getPosition().x / 8.0f - newSd.x * 63;
							final float newY = sd.y * 63
									+ c.getPosition().y / 8.0f - newSd.y * 63;

							changeTo = new LoadingScreen(new LoadingScreen.LoadCallback()
							{

								@Override
								public Screen load(SpriteBatch sb)
								{
									Mapeditor screen = new Mapeditor(newSd, new Vector2(newX, newY),
											ar, sb, mc);
									return screen;
								}

							}, ar);
						}
					} else if (!(activeMode instanceof MoveMode && ((MoveMode) activeMode).isActive()))
					{
						float moveSpeed = 1;
						if (Gdx.input.isKeyPressed(Input.Keys.UP))
							c.move_(0, moveSpeed);
						if (Gdx.input.isKeyPressed(Input.Keys.DOWN))
							c.move_(0, -moveSpeed);
						if (Gdx.input.isKeyPressed(Input.Keys.LEFT))
							c.move_(-moveSpeed, 0);
						if (Gdx.input.isKeyPressed(Input.Keys.RIGHT))
							c.move_(moveSpeed, 0);
					}

					// regionMatches with ignoreCase compares the buffer with the start of each key
					// and fails when the buffer is longer than the key. The shortest matching key
					// wins, so with keys "SpawnMode" and "SpawnpointMode" the letters "spa" pick
					// SpawnMode. For keys of equal length, the one met first in the map's
					// unspecified order is kept.
					final String curBuffer = keyBuffer.getCurrent();
					if (!curBuffer.isEmpty())
					{

						MapeditorMode found = null;
						String foundName = "";
						for (Map.Entry<String, MapeditorMode> e : modes.entrySet())
						{
							if (curBuffer.regionMatches(true, 0, e.getKey(), 0, curBuffer.length()))
							{
								if (found == null || e.getKey().length() < foundName.length())
								{
									found = e.getValue();
									foundName = e.getKey();
								}
							}
						}

						// Only a different mode is set, so onLeave and onEnter don't run again on
						// every frame the buffer still holds the same letters.
						if (found != null && found != activeMode)
						{
							setActiveMode(found);
						}
					}
				}
			}
			if (changeTo == null)
			{
				return this;
			} else
			{
				return changeTo;
			}
		} catch (RuntimeException e)
		{
			e.printStackTrace();
			return this;
		}
	}

	/**
	 * The old mode's onLeave runs before the new mode's onEnter; null is accepted on both sides
	 * and skips the call.
	 */
	private void setActiveMode(MapeditorMode n)
	{
		if (activeMode != null)
		{
			activeMode.onLeave();
		}

		this.activeMode = n;

		if (activeMode != null)
		{
			activeMode.onEnter();
		}

	}

	@Override
	public void resize(int width, int height)
	{
		// Only the size is passed to c; the superclass's resize is not called.
		c.resize(width, height);
	}

	@Override
	public void onPause()
	{
		// nothing
	}

	@Override
	public void onResume()
	{
		// nothing
	}

	@Override
	public MusicChoice getMusicChoice()
	{
		// The same MusicChoice from the constructor is also passed to every editor opened from
		// this one.
		return mc;
	}
}
