/*
 * Caches FreeType-generated bitmap fonts by file name and size, creating each one on a thread that
 * has a current GL context. load checks the shared map under its lock, builds the font outside the
 * lock, then stores it. On a GL thread the font is built directly; otherwise the build is posted
 * to the render loop and the caller blocks until it finishes. unload disposes every cached font
 * and empties the map, so fonts handed out earlier must not be used after it.
 */
package utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.lwjgl.glfw.GLFW;

public class FontLoader {
	/**
	 * Keyed by "file:size", so the same file at sizes 16 and 24 gives two separate entries.
	 */
	private static final Map<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	public static BitmapFont load(final String file, final int size) {
		String key = file + ":" + size;
		synchronized (fonts) {
			if (fonts.containsKey(key)) {
				return fonts.get(key);
			}
		}
		BitmapFont font = isGLThread() ? generate(file, size) : generateOnGLThread(file, size);
		synchronized (fonts) {
			fonts.put(key, font);
		}
		return font;
	}

	public static void unload() {
		synchronized (fonts) {
			for (BitmapFont f : fonts.values()) {
				f.dispose();
			}
			fonts.clear();
		}
	}

	// on the desktop only the render thread has a current GL context
	private static boolean isGLThread() {
		return Gdx.app.getType() != Application.ApplicationType.Desktop || GLFW.glfwGetCurrentContext() != 0;
	}

	/**
	 * The latch is counted down in finally, so a generate that throws still releases the waiting
	 * caller, which then sees null and throws its own error instead of hanging.
	 */
	private static BitmapFont generateOnGLThread(final String file, final int size) {
		final BitmapFont[] font = new BitmapFont[1];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					font[0] = generate(file, size);
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new GdxRuntimeException(e);
		}
		if (font[0] == null) {
			throw new GdxRuntimeException("Could not load font " + file);
		}
		return font[0];
	}

	private static BitmapFont generate(String file, int size) {
		// A name without a dot gets ".ttf" and is looked up under internal "fonts/", e.g. "arial"
		// becomes "fonts/arial.ttf".
		FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/" + (file.contains(".") ? file : file + ".ttf")));
		FreeTypeFontGenerator.FreeTypeFontParameter fontParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		fontParam.size = size;
		BitmapFont font = gen.generateFont(fontParam);
		gen.dispose();
		return font;
	}
}
