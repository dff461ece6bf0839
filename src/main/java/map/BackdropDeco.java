/*
 * Scatters small backdrop decals from one sprite sheet onto the per-block back layer images. The
 * sheet is cut into 8x8 cells, grouped by tileset and then by backdrop index, and each cell gets a
 * relative weight. Each map tile sets a number of tries, and each try samples a random map tile
 * and uses that tile's tileset and maximum backdrop to pick a weighted decal. The decal is then
 * drawn into the block that holds the sampled tile. Every pixmap is disposed before returning, so
 * the layer blocks keep only what was drawn into them.
 */
package map;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.FileUtils;
import utils.MathUtils;
import utils.PixmapUtils;

public class BackdropDeco {
	/**
	 * One cell cut from the shared decal sheet, with its size in tiles and its relative selection
	 * weight.
	 */
	private static class Decal {
		public final Pixmap p;
		public final float w;
		public final float h;
		public final float probability;
		
		public Decal(Pixmap parent, int x, int y, int width, int height,
				float relativeProbability) {
			this.p = PixmapUtils.createSub(parent, x, y, width, height, false);
			// Sizes are in 8-pixel tile units, the same scale the placement code uses when it
			// multiplies tile coordinates by 8, so an 8x8 cell gives w = h = 1.
			this.w = p.getWidth() / 8f;
			this.h = p.getHeight() / 8f;
			this.probability = relativeProbability;
		}		
	}
	
	static void create(int numBlocksX, int numBlocksY, Map tileMap,
			Block[][] backLayer) {
		/* create decals */
		java.util.Map<Integer, java.util.Map<Integer, List<Decal>>> backdropDecos = new HashMap<Integer, java.util.Map<Integer, List<Decal>>>();		
		Pixmap parent = new Pixmap(FileUtils.internal("backdrops/decals.png"));
		
		// Lists 1 to 4 each take eight consecutive top-row cells, and each starts four cells after
		// the previous one. List 1 uses cells 0-7 and list 2 uses cells 4-11, so neighbouring
		// lists share four cells. List 1 gives weight 1 to its first four cells, and the other
		// lists give weight 1 to their last four.
		java.util.Map<Integer, List<Decal>> green = new HashMap<Integer, List<Decal>>();		
		green.put(1, new ArrayList<Decal>());
		for (int i = 0; i < 8; i++) {
			green.get(1).add(new Decal(parent, i * 8, 0, 8, 8, i < 4 ? 1.f : 0.5f));
		}
		green.put(2, new ArrayList<Decal>());
		for (int i = 0; i < 8; i++) {
			green.get(2).add(new Decal(parent, (i + 4) * 8, 0, 8, 8, i >= 4 ? 1.f : 0.5f));
		}
		green.put(3, new ArrayList<Decal>());
		for (int i = 0; i < 8; i++) {
			green.get(3).add(new Decal(parent, (i + 8) * 8, 0, 8, 8, i >= 4 ? 1.f : 0.5f));
		}
		green.put(4, new ArrayList<Decal>());
		for (int i = 0; i < 8; i++) {
			green.get(4).add(new Decal(parent, (i + 12) * 8, 0, 8, 8, i >= 4 ? 1.f : 0.5f));
		}		
		backdropDecos.put(0, green);
		
		// Violet and clouds get empty maps, so sampling one of their tiles hits the isEmpty break
		// below.
		java.util.Map<Integer, List<Decal>> violet = new HashMap<Integer, List<Decal>>();
		backdropDecos.put(1, violet);
		
		java.util.Map<Integer, List<Decal>> clouds = new HashMap<Integer, List<Decal>>();
		backdropDecos.put(2, clouds);
		
		java.util.Map<Integer, List<Decal>> cave = new HashMap<Integer, List<Decal>>();
		// Cave has decals only for backdrop index 1: twelve second-row cells, all with equal
		// weight.
		cave.put(1, new ArrayList<Decal>());
		for (int i = 0; i < 12; i++)
			cave.get(1).add(new Decal(parent, i * 8, 8, 8, 8, 1.f));
		backdropDecos.put(3, cave);
		
		/* place decals */
		for (int i = 0; i < tileMap.tiles.length; i++) {
			for (int j = 0; j < tileMap.tiles[i].length; j++) {
				// The base count depends on tile (0,0), not on the current tile: 12 tries when it
				// is in tileset 0, otherwise 7.
				int numDeco = 7;
				if (tileMap.tiles[0][0].tileset == 0) {
					numDeco = 12;
				}
				
				if (tileMap.tiles[i][j].getBackdropIndex() == 1) {
					numDeco *= 1;
				} else if (tileMap.tiles[i][j].getBackdropIndex() != 0) {
					// The compound assignment truncates back to int, so 7 becomes 3 and 12 becomes
					// 6. Backdrop indices 0 and 1 keep the full count.
					numDeco *= 0.5f;
				}
				
				for (int t = 0; t < numDeco; t++) {
					// Each try picks its position independently of (i, j), so the outer loops only
					// decide how many tries are made in total.
					float x = MathUtils.randomInteger(tileMap.getWidth() - 1);
					float y = MathUtils.randomInteger(tileMap.getHeight() - 1);
					int tileset = tileMap.tiles[(int)x][(int)y].tileset;
					int backdropIndex = tileMap.tiles[(int)x][(int)y].getMaxBackdrop();				
					
					// This abandons the remaining tries for the current tile, not just this one.
					if (backdropDecos.get(tileset).isEmpty()) {
						/* no decals for this tileset */
						break;
					}
					
					List<Decal> list = backdropDecos.get(tileset).get(backdropIndex);
					if (list == null)
						continue;
					
					Decal d = MathUtils.randomElement(list, new MathUtils.IProbabilityChecker<Decal>() {
						@Override
						public float getAbsoluteProbability(Decal e) {
							return e.probability;
						}
					});
					
					// For a one-tile decal at integer x, lx = rx = x, so this edge check only
					// rejects wider decals that would stick out of the map.
					int lx = (int) Math.ceil(x - d.w / 2f);
					int rx = (int) Math.floor(x + d.w / 2f);
					int by = (int) Math.ceil(y - d.h / 2f);
					int ty = (int) Math.floor(y + d.h / 2f);

					if (lx < 0 || rx >= tileMap.tiles.length || by < 0 || ty >= tileMap.tiles[0].length) {
						continue;
					}
					
					int bX = (int) Math.floor(x / (float) Block.SIZE);
					int bY = (int) Math.floor(y / (float) Block.SIZE);
					
					if (bX >= numBlocksX || bY >= numBlocksY) {
						continue;
					}
					
					/* set pixel position */
					while (x >= Block.SIZE)
						x -= Block.SIZE;
					while (y >= Block.SIZE)
						y -= Block.SIZE;
					
					// This places the decal at the tile centre, so local x = 3 gives px = 28. The
					// y axis is flipped because pixmap rows grow downward, so local row 0 lands at
					// SIZE_PIXEL - 4.
					float px = x * 8f + 4f;
					float py = Block.SIZE_PIXEL - y * 8f - 4f;
					
					/* randomize a bit */
					px += MathUtils.randomFloat(-5f, 5f);
					py += MathUtils.randomFloat(-5f, 5f);
					
					/* draw */
					backLayer[bX][bY].drawTo(d.p, (int)px - d.p.getWidth() / 2, (int)py - d.p.getHeight() / 2);
				}
			}
		}
		// The sheet and every cut decal are released once all drawing is finished.
		parent.dispose();
		for (java.util.Map<Integer, List<Decal>> byBackdrop : backdropDecos.values())
			for (List<Decal> decals : byBackdrop.values())
				for (Decal d : decals) d.p.dispose();
	}
}
