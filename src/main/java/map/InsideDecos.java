/*
 * Stamps weighted decoration images inside solid terrain onto the per-block front layer. It loads
 * the images for each tileset and builds a matching weight array for each list. It then derives a
 * target count from how solid the map is. Random tiles are sampled until that count or a fixed try
 * budget runs out. A placement succeeds only if every tile under the image's footprint is fully
 * solid and not already taken. An occupancy grid records placed footprints so that later
 * decorations do not overlap, except on maps whose tile (0,0) is in tileset 3. All loaded images
 * are disposed at the end.
 */
package map;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import utils.FileUtils;
import utils.MathUtils;

public class InsideDecos {	
	/**
	 * One decoration image loaded from deco/<name>.png, with its size in 8-pixel tiles and its
	 * relative weight.
	 */
	private static class InsideDeco {
		public final Pixmap p;
		public final float w;
		public final float h;
		public final float relativeProbability;
		
		public InsideDeco(String name, float relativeProbability) {
			this.p = new Pixmap(FileUtils.internal("deco/" + name + ".png"));
			this.w = p.getWidth() / 8f;
			this.h = p.getHeight() / 8f;
			this.relativeProbability = relativeProbability;
		}
	}
	
	static void create(int numBlocksX, int numBlocksY, Map tileMap,
			Block[][] frontLayer) {
		
		/* create decos */
		java.util.Map<Integer, List<InsideDeco>> insideDecos = new HashMap<Integer, List<InsideDeco>>();		
		insideDecos.put(0, Arrays.asList(
				new InsideDeco("green/rock01", 6f),
				new InsideDeco("green/rock02", 6f),
				new InsideDeco("green/rock03", 6f),
				new InsideDeco("green/stone01", 2f),
				new InsideDeco("green/stone02", 2f),
				new InsideDeco("green/stone03", 2f),
				new InsideDeco("green/inside01", 6f),
				new InsideDeco("green/inside04", 6f),
				new InsideDeco("green/inside05", 6f)));
		insideDecos.put(1, Arrays.asList(
				new InsideDeco("violet/inside01", 3f),
				new InsideDeco("violet/inside02", 1f),
				new InsideDeco("violet/inside03", 3f),
				new InsideDeco("violet/inside04", 3f)));
		// Tilesets 2 and 3 have no decorations, so a sample landing on them uses up one count
		// without drawing anything.
		insideDecos.put(2, new ArrayList<InsideDeco>());
		insideDecos.put(3, new ArrayList<InsideDeco>());

		java.util.Map<Integer, Float[]> insideDecoProbs = new HashMap<Integer, Float[]>();
		// Weights are copied in list order, so entry i of each array matches element i of the list
		// passed together to randomElement.
		for (java.util.Map.Entry<Integer, List<InsideDeco>> e : insideDecos.entrySet()) {
			int index = e.getKey();
			int num = e.getValue().size();
			
			Float[] prob = new Float[num];
			int i = 0;			
			for (InsideDeco id : e.getValue()) {
				prob[i] = id.relativeProbability;
				i++;
			}
			
			insideDecoProbs.put(index, prob);
		}
		
		/* create decos bitmap for avoiding overlap */
		boolean[][] occupied = new boolean[tileMap.tiles.length][tileMap.tiles[0].length];
		
		/* get number of decos */
		float numTiles = 0;
		for (int i = 0; i < tileMap.tiles.length; i++) {
			for (int j = 0; j < tileMap.tiles[i].length; j++) {
				// Fully solid tiles count 1, and any other non-zero solid value counts 0.5.
				if (tileMap.tiles[i][j].solid == 1) {
					numTiles += 1f;
				} else if (tileMap.tiles[i][j].solid != 0) {
					numTiles += 0.5f;
				}
			}
		}
		
		// For example, 400 fully solid tiles give 20 decorations. That becomes 40 when tile (0,0)
		// is in tileset 0, or 4000 for tileset 3.
		int numDeco = (int) (numTiles / 20);
		if (tileMap.tiles[0][0].tileset == 0) {
			numDeco *= 2;
		} else if (tileMap.tiles[0][0].tileset == 3) {
			numDeco *= 200;
		}
				
		int tries = 100000; // a map without room for the decos would loop forever
		// A failed placement does not lower numDeco, so on a crowded map only the try budget stops
		// the loop.
		while (numDeco > 0 && tries-- > 0) {
			float x = MathUtils.randomInteger(tileMap.getWidth() - 1);
			float y = MathUtils.randomInteger(tileMap.getHeight() - 1);
			int tileset = tileMap.tiles[(int)x][(int)y].tileset;
			if (insideDecos.get(tileset).isEmpty()) {
				numDeco--;
				continue;
			}
			
			InsideDeco d = MathUtils.randomElement(insideDecos.get(tileset), insideDecoProbs.get(tileset));
			
			// Math.round rounds halves up, so a one-tile image at x = 10 gives lx = round(9.5) =
			// 10 and rx = round(10.5) = 11, which covers two columns.
			int lx = Math.round(x - d.w / 2f);
			int rx = Math.round(x + d.w / 2f);
			int by = Math.round(y - d.h / 2f);
			// On tileset 3 maps the top edge rounds like the others. Elsewhere ceil can add one
			// more row.
			int ty = (tileMap.tiles[0][0].tileset == 3) ? Math.round(y + d.h / 2f) : (int) Math.ceil(y + d.h / 2f);
			
			if (lx < 0 || rx >= tileMap.tiles.length || by < 0 || ty >= tileMap.tiles[0].length) {
				continue;
			}
			
			boolean okToPlace = true;
			for (int ix = lx; ix <= rx; ix++) {
				for (int iy = by; iy <= ty; iy++) {
					// Every footprint tile must have solid == 1, and overlap is tolerated only
					// when tile (0,0) is in tileset 3.
					if (tileMap.tiles[ix][iy].solid != 1 || (occupied[ix][iy] && tileMap.tiles[0][0].tileset != 3)) {
						okToPlace = false;
						break;
					}
				}
				
				if (!okToPlace) {
					break;
				}
			}
			
			if (okToPlace) {
				// The clamp keeps the block index non-negative, and the bounds check below skips
				// drawing past the last block.
				int bX = (int) Math.max(0, Math.floor((x - 0F) / (float) Block.SIZE));
				int bY = (int) Math.max(0, Math.floor((y - 0F) / (float) Block.SIZE));
				
				if (bX < numBlocksX && bY < numBlocksY) {
					/* set pixel position */
					while (x >= Block.SIZE)
						x -= Block.SIZE;
					while (y >= Block.SIZE)
						y -= Block.SIZE;
					
					// This uses the same tile-centre and y-flip conversion as the backdrop decals,
					// but with a smaller ±4 pixel jitter.
					float px = x * 8f + 4f;
					float py = Block.SIZE_PIXEL - y * 8f - 4f;
					
					/* randomize a bit */
					px += MathUtils.randomFloat(-4f, 4f);
					py += MathUtils.randomFloat(-4f, 4f);				
					
					/* draw */
					frontLayer[bX][bY].drawTo(d.p, (int)px - d.p.getWidth() / 2, (int) py - d.p.getHeight() / 2);
				}
				
				/* mark occupied tiles */
				for (int ix = lx; ix <= rx; ix++) {
					for (int iy = by; iy <= ty; iy++) {
						occupied[ix][iy] = true;
					}
				}
				
				numDeco--;
			}
		}		
		// The loaded images are released after all placement is done.
		for (List<InsideDeco> decos : insideDecos.values())
			for (InsideDeco d : decos) d.p.dispose();
	}
}
