/*
 * Wires libGDX's Gdx statics to reflective proxies before creating Game. Files map external paths
 * into a temp home, and GL answers 1 for ints and fills iv buffers. Graphics reports a fixed
 * 1024x768 size and a 1/60 s frame, and input reads the keys set. postRunnable runs at once on the
 * test thread or is queued for step. Tests reach a screen with play or waitFor and drive it with
 * step, hold and click. The current screen is read and replaced through Game's private screen
 * field, and field reads any private member.
 */
package nubs;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import entities.EntityManager;
import entities.hero.Hero;

import ingame.IngameScreen;

import launcher.MyActionResolverDesktop;

import persistence.player.SaveManager;

import screens.LoadingScreen;

import servicelocator.SL;

import utils.ActionResolver;
import utils.Screen;

import world.World;

/** runs nubs.Game as the desktop launcher does, frame by frame on the test's thread (which stands for the GL thread), on a stand-in GL, with keys and clicks from the test and ~/ in a temp folder */
public class GameHarness {
	public static final int W = 1024, H = 768;
	/**
	 * Keys currently down. isKeyPressed answers from this set, so hold and the tests add and
	 * remove keys here directly.
	 */
	public final Set<Integer> keys = new HashSet<Integer>();
	public final File home;
	public final Game game;
	public final ActionResolver ar = new MyActionResolverDesktop();
	/**
	 * Runnables posted from other threads, such as the loading thread, run at the start of the
	 * next step.
	 */
	private final ConcurrentLinkedQueue<Runnable> runnables = new ConcurrentLinkedQueue<Runnable>();
	private InputProcessor processor;
	/**
	 * Returned by getFrameId and increased before each render.
	 */
	private long frame;
	/**
	 * The constructing thread; postRunnable called from it runs the task at once.
	 */
	private final Thread thread = Thread.currentThread();

	public GameHarness() {
		try {
			home = java.nio.file.Files.createTempDirectory("nubs-home").toFile();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		GdxNativesLoader.load();
		final HeadlessFiles files = new HeadlessFiles();
		// external(path) resolves under the temp home, so anything written to external storage
		// lands there.
		Gdx.files = (Files) proxy(Files.class, (m, a) -> m.getName().equals("external") ? files.absolute(home + "/" + a[0])
				: m.getName().equals("getExternalStoragePath") ? home + "/" : m.invoke(files, a));
		Gdx.gl = Gdx.gl20 = (GL20) proxy(GL20.class, (m, a) -> {
			// Calls ending in iv write 1 at index 0 of their last argument's buffer.
			if (m.getName().endsWith("iv")) ((IntBuffer) a[a.length - 1]).put(0, 1);
			// Int calls answer 1 and String calls answer "". proxy() turns every other null for a
			// primitive return into zero or false.
			return m.getReturnType() == int.class ? 1 : m.getReturnType() == String.class ? "" : null;
		});
		Gdx.audio = new MockAudio();
		Gdx.graphics = (Graphics) proxy(Graphics.class, (m, a) -> {
			switch (m.getName()) {
			case "getDeltaTime": return 1 / 60f;
			case "getFrameId": return frame;
			case "getWidth": case "getBackBufferWidth": return W;
			case "getHeight": case "getBackBufferHeight": return H;
			default: return null;
			}
		});
		Gdx.input = (Input) proxy(Input.class, (m, a) -> {
			switch (m.getName()) {
			case "isKeyPressed": return keys.contains(a[0]);
			case "setInputProcessor": processor = (InputProcessor) a[0]; return null;
			case "getInputProcessor": return processor;
			default: return null;
			}
		});
		// Game exists before Gdx.app is set, because the app proxy's getApplicationListener
		// returns it.
		game = new Game(ar);
		Gdx.app = (Application) proxy(Application.class, (m, a) -> {
			switch (m.getName()) {
			case "getType": return Application.ApplicationType.Desktop;
			case "postRunnable":
				// A task posted from the test thread runs inline instead of waiting for the next
				// step.
				if (Thread.currentThread() == thread)
					((Runnable) a[0]).run();
				else
					runnables.add((Runnable) a[0]);
				return null;
			case "getApplicationListener": return game;
			default: return null;
			}
		});
		// create and resize run as a launcher would, so the game starts its first screen at W x H.
		game.create();
		game.resize(W, H);
	}

	/** starts slot 0 in game at (x,y) of sector (sx,sy) of the world's sector list, as the loading screen does */
	public IngameScreen play(int sx, int sy, float x, float y) {
		SaveManager.setup(0, ar);
		final World.SectorData sd = World.getSectorData(sx, sy);
		// The old screen is cleaned up before the LoadingScreen is written straight into Game's
		// field. setup is then called by hand, because this write goes around Game.
		screen().cleanup();
		setScreen(new LoadingScreen(sb -> new IngameScreen(ar, sd, new IngameScreen.PositionSpawnData(new Vector2(x, y), IngameScreen.SpawnData.As.Hero), sb, true, false), ar));
		screen().setup();
		return waitFor(IngameScreen.class);
	}

	/** renders n frames */
	public void step(int n) {
		for (int i = 0; i < n; i++) {
			Runnable r;
			// Queued runnables drain before each frame, so work posted from other threads is
			// visible to that frame's render.
			while ((r = runnables.poll()) != null)
				r.run();
			frame++;
			game.render();
		}
	}

	/** renders frames until the screen is of the given class, waiting for the loading thread; fails after 20 s */
	public <T> T waitFor(Class<T> c) {
		for (int i = 0; i < 2000 && !c.isInstance(screen()); i++) {
			step(1);
			try {
				// The sleep gives the loading thread time between frames.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more frame after the switch, so the screen has rendered once before it is returned.
		step(1);
		if (!c.isInstance(screen()))
			throw new AssertionError("screen is " + screen() + ", not " + c.getSimpleName());
		return c.cast(screen());
	}

	/** the hero, whose sid is 1 */
	public static Hero hero() {
		return (Hero) SL.get(EntityManager.class).get(1L);
	}

	/** a field of an object by reflection, declared in its class or a superclass */
	public static Object field(Object o, String name) {
		try {
			Class<?> c = o.getClass();
			// Walks up to the first class in the hierarchy that declares the name, so a subclass's
			// field hides a superclass field with the same name.
			while (java.util.Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name)))
				c = c.getSuperclass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public Screen screen() {
		try {
			return (Screen) screenField().get(game);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private void setScreen(Screen s) {
		try {
			screenField().set(game, s);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field screenField() throws ReflectiveOperationException {
		Field f = Game.class.getDeclaredField("screen");
		f.setAccessible(true);
		return f;
	}

	/** holds a key down for the given frames, then lets it go for a frame */
	public void hold(int key, int frames) {
		keys.add(key);
		step(frames);
		keys.remove(key);
		step(1);
	}

	/** clicks the text button with this text on the current stage, as a mouse would */
	public void click(String text) {
		// The input processor must be a Stage, the one the current screen set.
		Stage stage = (Stage) processor;
		TextButton b = find(stage.getRoot(), text);
		if (b == null)
			throw new AssertionError("no button " + text);
		// The button's centre is converted from local to stage to screen coordinates, the space
		// that touchDown expects.
		Vector2 p = stage.stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2)));
		processor.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		processor.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
		step(1);
	}

	private static TextButton find(Group g, String text) {
		for (Actor a : g.getChildren()) {
			if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text))
				return (TextButton) a;
			if (a instanceof Group) {
				TextButton b = find((Group) a, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private interface Handler {
		Object call(java.lang.reflect.Method m, Object[] a) throws Throwable;
	}

	private static Object proxy(Class<?> c, Handler h) {
		return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (p, m, a) -> {
			// Object methods answer by identity, and toString gives the interface's simple name,
			// so proxies can go in sets and print readably.
			if (m.getDeclaringClass() == Object.class)
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : c.getSimpleName();
			Object r = h.call(m, a);
			Class<?> t = m.getReturnType();
			// A null from the handler is replaced by a zero value for a primitive return type,
			// because a proxy returning null there throws a NullPointerException.
			if (r != null || !t.isPrimitive() || t == void.class)
				return r;
			// int gets the Integer 0 from the last branch.
			return t == boolean.class ? false : t == float.class ? 0f : t == long.class ? 0L : t == double.class ? 0d : (Object) 0;
		});
	}
}
