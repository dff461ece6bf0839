/*
 * A static decorative stone whose saved index picks one of the packed "stone" textures, drawn
 * centred horizontally on its position. StoneData carries the XML-mapped position, index and sid.
 * The representation reads them through the outer Stone's d.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Stone extends Deco<Stone.StoneData> {
	public static class StoneData extends Entity.EntityData {
		@Attribute
		public final int index;

		public StoneData(@Element(name = "position") Vector2 position, @Attribute(name = "index") int index, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.index = index;
		}
	}

	private class StoneRepresentation extends Entity.Representation {
		public StoneRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return Stone.this.d.position.y;
				}

				@Override
				public float getX() {
					return Stone.this.d.position.x;
				}
			}, 2, 2);
			// Index is zero-based while texture names start at 1, so index 0 loads "stone1". The
			// index must name a region that exists in the "entities" pack.
			this.textureRegion = TextureLoader.loadPacked("entities", "stone" + (Stone.this.d.index + 1));
		}

		private final TextureRegion textureRegion;

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// A negative half-width offset centres the texture on the x position, and the zero y
			// offset puts its base at the position.
			Vector2 pp = getPixelPositionTMP(Stone.this.d.position, -this.textureRegion.getRegionWidth() / 2, 0, false);
			DrawUtils.draw(sb, this.textureRegion, pp.x, pp.y);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}
	}

	public Stone(StoneData d) {
		super(d);
		this.setRepresentation(new StoneRepresentation());
	}
}
