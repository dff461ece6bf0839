/*
 * Generates decoration entities over the whole map from a fixed table of possibilities. Pressing
 * space destroys every existing Deco and runs populate. For each tile, populate keeps the
 * possibilities whose ground type, tileset and variation match and whose optional range check
 * passes. With a chance tied to their average weight, it then picks one by weight and assembles
 * random deco data for it.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;
import entities.EntityManager;
import entities.deco.Deco;
import entities.deco.DecoRepo;
import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import rail.RailCart;

import servicelocator.SL;

import utils.ArrayUtils;
import utils.MathUtils;

/**
 * This mode lets you automatically place decoration in your levels, based on
 * combinations of tile configurations and decoration types that map together.
 *
 */
public class AutoDecoMode extends MapeditorMode {

	/**
	 * A tile matches when its ground type is in gts, its tileset equals tileset and its variation
	 * is in variations; range above zero adds a neighbour check.
	 */
	private class Requirements {

		public final RailCart.GroundType[] gts;
		public final int range;
		public final int tileset;

		public final Integer[] variations;

		public Requirements(final RailCart.GroundType[] gts, final int range, final int tileset, final Integer[] variations) {
			this.gts = gts;
			this.range = range;
			this.tileset = tileset;
			this.variations = variations;
		}
	}

	/**
	 * relativePossibility is both the weight for picking among matches and part of the placement
	 * chance; type is passed to DecoRepo.createRandomData.
	 */
	private class Possibility {

		public final Requirements req;
		public final float relativePossibility;
		public final int type;

		public Possibility(final Requirements req, final float relativePossibility, final int type) {
			this.req = req;
			this.relativePossibility = relativePossibility;
			this.type = type;
		}
	}

	private final List<Possibility> possibilities = new ArrayList<>();

	public AutoDecoMode(final Map map) {
		this.addCommand(Keys.SPACE, new Command() {
			@Override
			public void action() {
				// Old decorations are removed first so repeated presses replace rather than stack
				// them.
				final List<Entity<?>> entities = SL.get(EntityManager.class).getAll_();
				for (final Entity<?> e : entities) {
					if (e instanceof Deco) {
						SL.get(EntityManager.class).destroy_(e);
					}
				}
				populate(map);
			}
		});

		// Types 0 and 1 need even tileset-0 ground with variation 0 or 2; type 2 also accepts
		// slopes but needs range 2.
		possibilities.add(
				new Possibility(new Requirements(
										new RailCart.GroundType[] { RailCart.GroundType.Even },
										0, 0, new Integer[] { 0, 2 }), 1.0f, 0));
		possibilities.add(
				new Possibility(new Requirements(
										new RailCart.GroundType[] { RailCart.GroundType.Even },
										0, 0, new Integer[] { 0, 2 }), 1.0f, 1));
		possibilities.add(
				new Possibility(new Requirements(
										new RailCart.GroundType[] { RailCart.GroundType.Even, RailCart.GroundType.LeftSlope, RailCart.GroundType.RightSlope },
										2, 0, new Integer[] { 0, 2 }), 1.0f, 2));
	}

	@SuppressWarnings("boxing")
	private void populate(final Map map) {
		for (int i = 0; i < map.getWidth(); i++) {
			// The top row is never examined.
			for (int j = 0; j < map.getHeight()-1; j++) {
				RailCart.GroundType gt = RailCart.GroundType.None;
				gt = map.getGroundType(i, j);

				final int tileset = map.getTileset_(i, j);
				final int variation = map.getVariation_(i, j);

				final List<Possibility> possibles = new ArrayList<>();
				for (final Possibility p : possibilities) {
					if (ArrayUtils.contains(p.req.gts, gt) && p.req.tileset == tileset && ArrayUtils.contains(p.req.variations, variation)) {

						// the ground must keep the same type for the given range on both sides
						if(p.req.range > 0){
							final int dx = 1;
							// The check walks along the slope: even ground stays level, LeftSlope
							// steps y down by 1 per x step, RightSlope up. With range 2 at (5,3)
							// on a LeftSlope, r=0 checks the tile itself and r=1 checks (6,2) and
							// (4,4).
							final int dy = gt == RailCart.GroundType.Even ? 0 : gt == RailCart.GroundType.LeftSlope ? -1 : 1;
							boolean good = true;
							for(int r = 0; r <p.req.range; r++){
								final int xr = i + dx * r;
								final int yr = j + dy * r;
								final int xl = i - dx * r;
								final int yl = j - dy * r;
								if(map.getGroundType(xr, yr) != gt || map.getGroundType(xl, yl) != gt){
									good = false;
									break;
								}
							}
							if(!good){
								continue;
							}
						}
						possibles.add(p);
					}
				}

				if (!possibles.isEmpty()) {
					float addedProb = 0;
					final float numProb = possibles.size();

					final List<Float> relProb = new ArrayList<>();
					for (final Possibility p : possibles) {
						relProb.add(p.relativePossibility);
						addedProb += p.relativePossibility;
					}

					// More weight across the matching possibilities raises the chance that
					// anything is placed; two matches of weight 1.0 average 1.0.
					if ((addedProb / numProb) > MathUtils.randomFloat(2)) {
						// relProb is built in the same order as possibles, so each weight lines up
						// with its possibility.
						final Possibility picked = MathUtils.randomElement(possibles, relProb.toArray(new Float[0]));
						// Decorations sit at the tile's horizontal centre, a full tile up on even
						// ground and half a tile up on slopes.
						final float y = gt == RailCart.GroundType.Even ? j + 1.0f : j + 0.5f;
						final Entity.EntityData ed = DecoRepo.createRandomData(picked.type, new Vector2(i + 0.5f, y), map);
						SL.get(EntityAssembler.class).assemble(ed);
					}
				}
			}
		}
	}

	@Override
	public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
		super.drawScreenSpace(sb, camera);
	}
}
