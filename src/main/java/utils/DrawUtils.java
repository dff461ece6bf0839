/*
 * Static drawing helpers over a libGDX Batch: texture regions placed by corner or by centre with
 * optional flips and rotation, text, and a lazily made one-pixel dot. Rotations come in as radians
 * and go to Batch as degrees. It also outlines capsules through ShapeDrawer and saves pixmaps and
 * screenshots to files.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.nio.ByteBuffer;
import java.util.zip.Deflater;

// positions in pixels, rotations in radians (counter-clockwise)
public class DrawUtils {
	private static Texture dot;

	/**
	 * Batch.draw takes degrees, while every public rotation here is in radians.
	 */
	private static float deg(float rad) {
		return (float) Math.toDegrees(rad);
	}

	// bottom-left at (x, y)
	public static void draw(Batch sb, TextureRegion tr, float x, float y) {
		sb.draw(tr, x, y);
	}

	public static void draw(Batch sb, TextureRegion tr, float x, float y, boolean flipX) {
		draw(sb, tr, x, y, flipX, false);
	}

	public static void draw(Batch sb, TextureRegion tr, float x, float y, boolean flipX, boolean flipY) {
		float w = tr.getRegionWidth(), h = tr.getRegionHeight();
		// Negative scale about the region's centre flips it in place, so it stays in the same w x
		// h box with its bottom-left at (x, y).
		sb.draw(tr, x, y, w / 2, h / 2, w, h, flipX ? -1 : 1, flipY ? -1 : 1, 0);
	}

	// centred on (x, y)
	public static void draw(Batch sb, TextureRegion tr, float x, float y, float rot) {
		draw(sb, tr, x, y, rot, false, false);
	}

	public static void draw(Batch sb, TextureRegion tr, float x, float y, float rot, boolean flipX, boolean flipY) {
		// Same as drawStretched with the region's own pixel size.
		drawStretched(sb, tr, x, y, tr.getRegionWidth(), tr.getRegionHeight(), rot, flipX, flipY);
	}

	// centred on (x, y), rotated about (originX, originY) measured from the region's bottom-left
	public static void draw(Batch sb, TextureRegion tr, float x, float y, float originX, float originY, float rot) {
		float w = tr.getRegionWidth(), h = tr.getRegionHeight();
		// Subtracting half the size centres the unrotated region on (x, y); rotation then turns it
		// about the given origin, e.g. origin (0,0) swings it about its bottom-left.
		sb.draw(tr, x - w / 2, y - h / 2, originX, originY, w, h, 1, 1, deg(rot));
	}

	// bottom-left at (x, y)
	public static void drawStretched(Batch sb, TextureRegion tr, float x, float y, float size) {
		sb.draw(tr, x, y, size, size);
	}

	public static void drawStretched(Batch sb, TextureRegion tr, float x, float y, float w, float h) {
		sb.draw(tr, x, y, w, h);
	}

	// rotated about its bottom-left corner (x, y)
	public static void drawStretched(Batch sb, TextureRegion tr, float x, float y, float w, float h, float rot) {
		sb.draw(tr, x, y, 0, 0, w, h, 1, 1, deg(rot));
	}

	// centred on (x, y); a negative width mirrors
	public static void drawStretched(Batch sb, TextureRegion tr, float x, float y, float w, float h, float rot, boolean flipX, boolean flipY) {
		// Scale -1 about the centre mirrors in place; e.g. w = 10 at x = 20 spans 15 to 25 either
		// way.
		sb.draw(tr, x - w / 2, y - h / 2, w / 2, h / 2, w, h, flipX ? -1 : 1, flipY ? -1 : 1, deg(rot));
	}

	// align: com.badlogic.gdx.utils.Align, relative to x
	// y is the baseline of the (first) line
	public static void drawText(Batch sb, BitmapFont font, String text, float x, float y, int align) {
		// Adding the cap height turns y into the baseline, since BitmapFont.draw takes the top of
		// the text; target width 0 without wrap aligns about x.
		font.draw(sb, text, x, y + font.getCapHeight(), 0, align, false);
	}

	public static void drawTextWrapped(Batch sb, BitmapFont font, String text, float x, float y, float width, int align) {
		// With wrap on, lines break at width and align within x to x + width.
		font.draw(sb, text, x, y + font.getCapHeight(), width, align, true);
	}

	public static void drawDot(Batch sb, Vector2 pp) {
		drawDot(sb, pp.x, pp.y);
	}

	public static void drawDot(Batch sb, float x, float y) {
		// One white 1x1 texture is made on first use and kept for all later calls; the pixmap is
		// freed once uploaded.
		if (dot == null) {
			Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			p.setColor(Color.WHITE);
			p.fill();
			dot = new Texture(p);
			p.dispose();
		}
		// The half-pixel shift centres the dot on (x, y).
		sb.draw(dot, x - 0.5f, y - 0.5f);
	}

	// outline of a capsule around start-end, in metres; between ShapeDrawer.begin and end
	public static void drawPillForm(Vector2 start, Vector2 end, float radius) {
		float a = (float) Math.atan2(end.y - start.y, end.x - start.x);
		// Inputs are metres and 8 converts them to pixels here, e.g. radius 0.5 draws at 4 pixels.
		float r = radius * 8;
		// (nx, ny) is the normal of start-end scaled to the radius, offsetting the two side lines.
		float nx = -(float) Math.sin(a) * r, ny = (float) Math.cos(a) * r;
		float sx = start.x * 8, sy = start.y * 8, ex = end.x * 8, ey = end.y * 8;
		ShapeDrawer.line(sx + nx, sy + ny, ex + nx, ey + ny);
		ShapeDrawer.line(sx - nx, sy - ny, ex - nx, ey - ny);
		// Each cap sweeps π starting perpendicular to the axis: the end cap bulges forward, the
		// start cap backward.
		drawHalfCircle(ex, ey, r, a - (float) Math.PI / 2);
		drawHalfCircle(sx, sy, r, a + (float) Math.PI / 2);
	}

	private static void drawHalfCircle(float x, float y, float r, float from) {
		// 16 straight segments per half circle, each spanning π/16.
		int segments = 16;
		for (int i = 0; i < segments; i++) {
			double a1 = from + Math.PI * i / segments, a2 = from + Math.PI * (i + 1) / segments;
			ShapeDrawer.line(x + (float) Math.cos(a1) * r, y + (float) Math.sin(a1) * r, x + (float) Math.cos(a2) * r, y + (float) Math.sin(a2) * r);
		}
	}

	public static void saveCIM(Pixmap pixmap, String path, boolean absolute) {
		// Appends ".cim"; absolute picks an absolute path, otherwise a local one.
		PixmapIO.writeCIM(absolute ? Gdx.files.absolute(path + ".cim") : Gdx.files.local(path + ".cim"), pixmap);
	}

	public static void saveScreenshot(String name) {
		// Reads the whole back buffer, whose size can differ from the logical window size on
		// high-density screens.
		Pixmap p = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
		ByteBuffer pixels = p.getPixels();
		// Every fourth byte from index 3 is RGBA alpha; setting it to 255 keeps the PNG opaque
		// where framebuffer alpha was below full.
		for (int i = 3; i < pixels.limit(); i += 4) {
			pixels.put(i, (byte) 255);
		}
		// The last argument flips rows, since framebuffer rows start at the bottom.
		PixmapIO.writePNG(Gdx.files.external(name + ".png"), p, Deflater.DEFAULT_COMPRESSION, true);
		p.dispose();
	}
}
