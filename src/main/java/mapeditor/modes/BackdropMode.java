/*
 * Edits one of four backdrop layers through a PolygonMaker. Clicks add and remove polygon points,
 * while update and the drawing calls forward to the maker. Space fills the polygon into the
 * selected layer and DEL cuts it out. In both cases, act receives four corner-inside flags per
 * tile, chooses a value from 0 to 5, writes it to the layer picked by backdropNum and then
 * rebuilds the map representation. Keys 1 to 4 select the layer.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

import mapeditor.PolygonMaker;

import utils.Screen;

/**
 * This is the backdrop mode for the map editor. It handles the drawing and
 * removing of backdrops.
 * 
 */
public class BackdropMode extends MapeditorMode {

	private final Map map;
	/**
	 * Selected layer, set only to 1 through 4 by the number-key commands.
	 */
	private int backdropNum = 1;

	private final PolygonMaker pm = new PolygonMaker(true);

	private void act(final boolean fill) {
		pm.act(map, new PolygonMaker.IPerTileCallback() {
			@Override
			public void act(final boolean bl, final boolean br, final boolean tr, final boolean tl, final int x, final int y) {
				// In the values written here, 0 is empty, 1 is full and 2 to 5 are partial pieces
				// chosen from which corners are inside.
				int backdrop = 0;
				int oldBackdrop = 0;
				if (backdropNum == 1) {
					oldBackdrop = map.tiles[x][y].backdrop1;
				} else if (backdropNum == 2) {
					oldBackdrop = map.tiles[x][y].backdrop2;
				} else if (backdropNum == 3) {
					oldBackdrop = map.tiles[x][y].backdrop3;
				} else if (backdropNum == 4) {
					oldBackdrop = map.tiles[x][y].backdrop4;
				}

				if (fill) {
					// A fully covered tile or one already full becomes 1. Otherwise the first
					// matching rule wins, e.g. bl, br and tl inside but tr outside gives 2.
					if (bl && br && tr && tl || oldBackdrop == 1) {
						backdrop = 1;
					} else if (!tr && bl) {
						backdrop = 2;
					} else if (!br && tl) {
						backdrop = 3;
					} else if (!bl && tr) {
						backdrop = 4;
					} else if (!tl && br) {
						backdrop = 5;
					}
					// Complementary partials (2 with 4, 3 with 5) laid over each other make a full
					// tile, e.g. old 2 plus new 4 becomes 1.
					if (oldBackdrop == 2 && backdrop == 4 || oldBackdrop == 3 && backdrop == 5 || oldBackdrop == 4 && backdrop == 2
							|| oldBackdrop == 5 && backdrop == 3) {
						backdrop = 1;
					}
				} else {
					// Deleting uses the mirrored pieces, so cutting a partial out of a full tile
					// leaves its complement; cutting out the same partial that was there, e.g. old
					// 2 and new 4, leaves 0.
					if (bl && br && tr && tl || oldBackdrop == 0) {
						backdrop = 0;
					} else if (!tr && bl) {
						backdrop = 4;
					} else if (!br && tl) {
						backdrop = 5;
					} else if (!bl && tr) {
						backdrop = 2;
					} else if (!tl && br) {
						backdrop = 3;
					}
					if (oldBackdrop == 2 && backdrop == 4 || oldBackdrop == 3 && backdrop == 5 || oldBackdrop == 4 && backdrop == 2
							|| oldBackdrop == 5 && backdrop == 3) {
						backdrop = 0;
					}
				}
				if (backdropNum == 1) {
					map.setBackdrop1_(x, y, backdrop);
				} else if (backdropNum == 2) {
					map.setBackdrop2_(x, y, backdrop);
				} else if (backdropNum == 3) {
					map.setBackdrop3_(x, y, backdrop);
				} else {
					map.setBackdrop4_(x, y, backdrop);
				}
			}
		});
		// The representation is rebuilt once after every tile is written, so edits become visible.
		this.map.recreateRepresentation_();
	}

	public BackdropMode(final Map map) {
		this.map = map;
		this.addCommand(Keys.SPACE, new Command() {
			@Override
			public void action() {
				act(true);
			}
		});
		this.addCommand(Keys.DEL, new Command() {
			@Override
			public void action() {
				act(false);
			}
		});
		this.addCommand(Keys.NUM_1, new Command() {
			@Override
			public void action() {
				backdropNum = 1;
			}
		});
		this.addCommand(Keys.NUM_2, new Command() {
			@Override
			public void action() {
				backdropNum = 2;
			}
		});
		this.addCommand(Keys.NUM_3, new Command() {
			@Override
			public void action() {
				backdropNum = 3;
			}
		});
		this.addCommand(Keys.NUM_4, new Command() {
			@Override
			public void action() {
				backdropNum = 4;
			}
		});
	}

	@Override
	public void update(final float dTime, final Camera camera) {
		pm.update(camera);
	}

	@Override
	public Screen handleClick(final Camera camera) {
		pm.add();
		return null;
	}

	@Override
	public Screen handleRightClick(final Camera camera) {
		pm.remove();
		return null;
	}

	@Override
	public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
		super.drawScreenSpace(sb, camera);
		// Shows which backdrop layer the next fill or delete will affect.
		this.text(sb, "Num", this.backdropNum);
	}

	@Override
	public void drawWorldSpace(final SpriteBatch sb, final Camera camera) {
		pm.draw(sb, camera);
	}
}
