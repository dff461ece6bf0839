/*
 * A square map chunk of SIZE tiles whose image is built in a CPU-side Pixmap and then turned once
 * into a GPU texture. Before finish() the block accepts drawing, pixel access, border clearing and
 * saving. finish() uploads the pixmap, frees it and makes the block drawable; after that every
 * edit method throws. The pixmap has a 2-pixel margin on each side, and the texture region skips
 * it. Blocks can also be loaded from, or saved to, CIM files named by grid position and layer.
 */
package map;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import debug.DSM;

import utils.DrawUtils;
import utils.FileUtils;
import utils.MathUtils;

public class Block {
	/**
	 * Tiles per block edge.
	 */
	public static final int SIZE = 63;
	
	public static boolean blockExistsAsFile(int bx, int by, String layer) {
		FileHandle fh = FileUtils.internal("blocks/" + getBlockFilename(bx, by, layer, true));
		return fh.exists();
	}
	
	private static String getBlockFilename(int bx, int by, String layer, boolean withSuffix) {
		// Grid indices are zero-padded to three digits; for example, (4, 12, "front") gives
		// b004_012_front.cim when the suffix is included.
		return "b" + String.format("%03d", bx) + "_" + String.format("%03d", by) + "_" + layer + (withSuffix ? ".cim" : "");
	}	
	
	/**
	 * Pixel edge of the pixmap: 8 px per tile plus the 4-pixel margin (508), passed through
	 * nextPow2.
	 */
	public static final int SIZE_PIXEL = MathUtils.nextPow2(8 * SIZE + 4);
	
	/**
	 * Cleared by loading from file or by any drawTo; clearBorders and drawPixel leave it
	 * unchanged. While it is true, draw() renders nothing.
	 */
	private boolean isEmpty = true;	
	private Pixmap pixmap;
	/**
	 * Set by finish(); while it is non-null, every pixmap edit throws.
	 */
	private Texture texture = null;
	private TextureRegion tr = null;
	private final String layer;
	private final int bx;
	private final int by;
	
	public Block(boolean fromFile, int bx, int by, String layer) {
		this.bx = bx;
		this.by = by;
		this.layer = layer;
		
		if (fromFile) {
			FileHandle fh = FileUtils.internal("blocks/" + getBlockFilename(bx, by, layer, true));
			// A loaded block counts as non-empty even if its image has nothing visible.
			this.pixmap = PixmapIO.readCIM(fh);
			isEmpty = false;			
		} else {
			pixmap = new Pixmap(SIZE_PIXEL, SIZE_PIXEL, Pixmap.Format.RGBA8888);	
		}
	}
	
	public void drawTo(Pixmap src, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
		if (texture != null)
			throw new RuntimeException();		
		
		// Shifts the position by +2 in x and −2 in y, the same offset the other drawTo overload
		// applies.
		pixmap.drawPixmap(src, x + 2, y - 2, srcX, srcY, srcWidth, srcHeight);
		
		isEmpty = false;		
	}
	
	public void clearBorders() {
		if (texture != null)
			throw new RuntimeException();
		
		// Turns blending off so the transparent fill replaces the 2-pixel edge strips instead of
		// blending over them, then restores the previous blending.
		Pixmap.Blending blending = pixmap.getBlending();
		pixmap.setColor(0f, 0f, 0f, 0f);
		pixmap.setBlending(Pixmap.Blending.None);	
		pixmap.fillRectangle(0, SIZE_PIXEL - 2, SIZE_PIXEL, 2);
		pixmap.fillRectangle(0, 0, SIZE_PIXEL, 2);
		pixmap.fillRectangle(0, 0, 2, SIZE_PIXEL);
		pixmap.fillRectangle(SIZE_PIXEL - 2, 0, 2, SIZE_PIXEL);
		pixmap.setBlending(blending);
	}
	
	public void drawTo(Pixmap src, int x, int y) {
		// No tint and no flips, so src is drawn directly without a temporary copy.
		drawTo(src, x, y, Color.WHITE, false, false);
	}
	
	/**
	 * Mirrors the image horizontally, pixel by pixel: column i goes to width − 1 − i, so at width
	 * 8 column 0 becomes column 7. The caller must dispose the returned pixmap.
	 */
	private Pixmap createFlippedXPixmap(Pixmap src) {
		Pixmap dest = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
		for (int i = 0; i < src.getWidth(); i++) {			
			for (int j = 0; j < src.getHeight(); j++) {
				int srcC = src.getPixel(i, j);
				dest.setColor(srcC);
				dest.drawPixel(src.getWidth() - 1 - i, j);				
			}
		}
		
		dest.setColor(Color.WHITE);
		return dest;
	}
	
	/**
	 * Mirrors the image vertically: row j goes to height − 1 − j. The caller must dispose the
	 * result.
	 */
	private Pixmap createFlippedYPixmap(Pixmap src) {
		Pixmap dest = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
		for (int i = 0; i < src.getWidth(); i++) {			
			for (int j = 0; j < src.getHeight(); j++) {
				int srcC = src.getPixel(i, j);
				dest.setColor(srcC);
				dest.drawPixel(i, src.getHeight() - 1 - j);				
			}
		}
		
		dest.setColor(Color.WHITE);
		return dest;
	}
	
	private Pixmap createTintedPixmap(Pixmap src, Color tint) {
		// This is an identity check against the shared Color.WHITE constant; a separate Color that
		// equals white still takes the per-pixel path.
		if (tint == Color.WHITE)
			return src;
		
		Pixmap dest = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
		for (int i = 0; i < src.getWidth(); i++) {			
			for (int j = 0; j < src.getHeight(); j++) {			
				int srcC = src.getPixel(i, j);
				Color srcColor = new Color();
				Color.rgba8888ToColor(srcColor, srcC);
				
				// Multiplies each channel; for example, red 0.8 under a tint red of 0.5 becomes
				// 0.4.
				float r = srcColor.r * tint.r;
				float g = srcColor.g * tint.g;
				float b = srcColor.b * tint.b;
				float a = srcColor.a * tint.a;
				
				dest.setColor(r, g, b, a);				
				dest.drawPixel(i, j);
				dest.setColor(Color.WHITE);
			}
		}		
		
		return dest;
	}
	
	public void drawTo(Pixmap src, int x, int y, Color tint, boolean flipX, boolean flipY) {
		if (texture != null)
			throw new RuntimeException();
		
		// Applies the tint first and the flips after it; each step builds a new pixmap from the
		// previous result.
		Pixmap tmp = src;
		if (tint != Color.WHITE) {
			tmp = createTintedPixmap(src, tint);
		}
		
		if (flipX) {
			tmp = createFlippedXPixmap(tmp);
		}
		
		if (flipY) {
			tmp = createFlippedYPixmap(tmp);
		}
		
		pixmap.drawPixmap(tmp, x + 2, y - 2);
		
		// Disposes the final temporary copy; src itself is left to the caller.
		if (tint != Color.WHITE || flipX || flipY) {
			tmp.dispose();
		}
		
		isEmpty = false;		
	}
	
	public void finish() {
		if (texture != null)
			throw new RuntimeException();
		
		// After this the pixmap is gone, so getPixel, drawPixel, save_ and every drawTo overload
		// must be called before finish().
		texture = new Texture(pixmap);
		// The region excludes the 2-pixel margin on every side.
		tr = new TextureRegion(texture, 2, 2, SIZE_PIXEL - 4, SIZE_PIXEL - 4);
		pixmap.dispose();
		pixmap = null;
	}
	
	public void draw(SpriteBatch sb, float px, float py) {	
		// finish() must have run first.
		if (tr == null)
			throw new RuntimeException();	
		
		if (! isEmpty)
			DrawUtils.draw(sb, tr, px, py);
	}
	
	public void dispose() {
		// Each resource is null-checked, so this works before or after finish() and when called
		// repeatedly.
		if (texture != null)
			texture.dispose();
		texture = null;
		
		if (pixmap != null)
			pixmap.dispose();
		pixmap = null;
		
		tr = null;
	}
	
	public int getPixel(int x, int y) {
		if (texture != null)
			throw new RuntimeException();	
		return pixmap.getPixel(x, y);
	}
	
	public void drawPixel(int x, int y, int pixel) {
		if (texture != null)
			throw new RuntimeException();
		pixmap.drawPixel(x, y, pixel);
	}
	
	public void save_() {		
		if (texture != null)
			throw new RuntimeException();	
		// Writes the unfinished pixmap into the blocks folder; the name is passed without the .cim
		// suffix.
		DrawUtils.saveCIM(pixmap, DSM.getAbsoluteBlocksPath() + getBlockFilename(bx, by, layer, false), true);
	}
	
	public boolean existsAsFile() {
		return blockExistsAsFile(bx, by, layer);
	}
}
