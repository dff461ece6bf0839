/*
 * Holds a map cell's data: a fixed grid position plus mutable solidity, stone, tileset, variation
 * and four backdrop layer values. getMaxBackdrop and getBackdropIndex both scan the layers from 4
 * down to 1 for the first non-zero value. The first returns that layer's number and the second
 * returns its value. combineTileIndices merges indices where 0 means unset and any conflict gives
 * 1.
 */
package map;

public class Tile {
	public final int x;
	public final int y;
	
	public int variation = 0;
	public int solid = 0;
	public int stone = 0;
	public int tileset = 0;
	public int backdrop1 = 0;
	public int backdrop2 = 0;
	public int backdrop3 = 0;
	public int backdrop4 = 0;
	public int backdropTileset = 0;
	
	public Tile(int x, int y, int solid, int stone, int tileset, int backdrop1, int backdrop2, int backdrop3,
			int backdrop4, int backdropTileset, int variation) {
		this.solid = solid;
		this.stone = stone;
		this.tileset = tileset;
		this.backdrop1 = backdrop1;
		this.backdrop2 = backdrop2;
		this.backdrop3 = backdrop3;
		this.backdrop4 = backdrop4;
		this.backdropTileset = backdropTileset;
		this.variation = variation;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Copies every field except x and y, which stay fixed.
	 */
	public void setFrom(Tile tile) {
		this.solid = tile.solid;
		this.stone = tile.stone;
		this.tileset = tile.tileset;
		this.backdrop1 = tile.backdrop1;
		this.backdrop2 = tile.backdrop2;
		this.backdrop3 = tile.backdrop3;
		this.backdrop4 = tile.backdrop4;
		this.backdropTileset = tile.backdropTileset;
		this.variation = tile.variation;
	}
	
	/**
	 * For example, with backdrop2 = 5 and the rest 0, this returns 2 while getBackdropIndex
	 * returns 5.
	 */
	public int getMaxBackdrop() {
		if (backdrop4 != 0)
			return 4;
		if (backdrop3 != 0)
			return 3;
		if (backdrop2 != 0)
			return 2;
		if (backdrop1 != 0)
			return 1;
		return 0;
	}
	
	public int getBackdropIndex() {
		if (backdrop4 != 0)
			return backdrop4;
		if (backdrop3 != 0)
			return backdrop3;
		if (backdrop2 != 0)
			return backdrop2;
		if (backdrop1 != 0)
			return backdrop1;
		return 0;
	}	
	
	/**
	 * For example, (0,3) gives 3, (3,3) gives 3 and (2,3) gives 1.
	 */
	public static int combineTileIndices(int first, int second) {
		if (first == 0)
			return second;
		if (second == 0)
			return first;
		if (first == second)
			return first;
		return 1;
	}
	
	public static int combineTileIndices(int[] indices) {
		// Folds from 0, so an empty array gives 0. {0,2,2} gives 2, while {2,3,2} gives 1 because
		// the conflict result 1 then meets 2.
		int ret = 0;
		for (int i = 0; i < indices.length; i++) {
			ret = combineTileIndices(ret, indices[i]);					
		}
		return ret;
	}
}
