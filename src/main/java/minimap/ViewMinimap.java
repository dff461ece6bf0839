/*
 * Draws the minimap from the base class and then, in screen coordinates, overlays the player's
 * saved progress. First comes a row of money and key counts with icons near the top, then the
 * collected signs, then the collected item icons below them. Only the current sector gets a blink
 * amount. The counter font is created only in resize, so resize must run before draw.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import entities.Key;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import persistence.player.SaveManager;

import utils.DrawUtils;
import utils.FontLoader;
import utils.MySpriteBatch;
import utils.TextureLoader;

import world.World;

public class ViewMinimap extends Minimap {
	/**
	 * Sector representation that returns a blink amount of 1 for the sector the view was opened on
	 * and 0 for every other sector, so only the current sector's blink advances.
	 */
	protected class MySectorRep extends Minimap.SectorRep {
		
		public MySectorRep(World.SectorData sd) {
			super(sd);
		}

		@Override
		protected float getBlinkUpdateAmount() {
			return sd == ViewMinimap.this.currentSector ? 1f: 0;
		}
	}
	
	private final TextureRegion [] signsTR = new TextureRegion[4];
	private final TextureRegion keyTR = TextureLoader.loadPacked("minimap", "key");
	private final TextureRegion keyBlueTR = TextureLoader.loadPacked("minimap", "blueKey");
	private final TextureRegion moneyTR = TextureLoader.loadPacked("minimap", "money");
	/**
	 * Holds item textures, each loaded the first time its item name is drawn and reused on later
	 * draws.
	 */
	private final Map<String, TextureRegion> itemTR = new HashMap<String, TextureRegion>();
	private BitmapFont counterFont;
	
	public ViewMinimap(World.SectorData currentSector, ICloseCallback closeCB, boolean isMobile) {
		super(currentSector, closeCB, isMobile, false);
		
		for (int i = 0 ; i < 4; ++i) {
			signsTR[i] = TextureLoader.loadPacked("minimap", "sign" + (i + 1));
		}		
	}
	
	@Override
	public void draw(MySpriteBatch sb, float buttonSize) {
		super.draw(sb, buttonSize);
		// The overlay uses the screen camera, whatever projection the base draw left set, so its
		// positions are in pixels from the bottom-left corner.
		sb.setProjectionMatrix(normalCamera.combined);
		// Counters sit two line heights below the top edge. Icons start at 0.5, 3.5 and 7.5 line
		// heights, and each count begins right after its icon's width. With a line height of 20
		// and a 32-wide icon, the money text starts at x 42.
		DrawUtils.draw(sb, moneyTR, counterFont.getLineHeight() * 0.5f, Gdx.graphics.getHeight() - counterFont.getLineHeight()*2);
		DrawUtils.drawText(sb, counterFont, String.valueOf(SaveManager.getMoney()),
				moneyTR.getRegionWidth() + counterFont.getLineHeight() * 0.5f, Gdx.graphics.getHeight()-counterFont.getLineHeight()*2, Align.left);

		DrawUtils.draw(sb, keyTR, counterFont.getLineHeight() * 3.5f, Gdx.graphics.getHeight() - counterFont.getLineHeight()*2);
		DrawUtils.drawText(sb, counterFont, String.valueOf(SaveManager.getNumKeys(Key.KeyData.Type.Normal)),
				keyTR.getRegionWidth() + counterFont.getLineHeight() * 3.5f, Gdx.graphics.getHeight()-counterFont.getLineHeight()*2, Align.left);

		DrawUtils.draw(sb, keyBlueTR, counterFont.getLineHeight() * 7.5f, Gdx.graphics.getHeight() - counterFont.getLineHeight()*2);
		DrawUtils.drawText(sb, counterFont, String.valueOf(SaveManager.getNumKeys(Key.KeyData.Type.Blue)),
				keyBlueTR.getRegionWidth() + counterFont.getLineHeight() * 7.5f, Gdx.graphics.getHeight()-counterFont.getLineHeight()*2, Align.left);
		
		Set<Integer> signs = SaveManager.getCollectedSigns();
		float x = 0;
		// Only collected signs are drawn, packed from the left in 64-pixel steps, so signs {1, 3}
		// land at x 0 and 64 rather than at their index slots.
		for (int i = 0 ; i < 4; ++i) {
			if (signs.contains(i)) {
				DrawUtils.draw(sb, signsTR[i], x, Gdx.graphics.getHeight() - counterFont.getLineHeight()*5);
				x += 64;
			}
		}
		
		Set<String> items = SaveManager.getCollectedItems();
		x = 10;
		// Items follow the set's iteration order, 64 pixels apart starting at x 10, and each item
		// string doubles as its texture name.
		for (String i : items) {
			if (!itemTR.containsKey(i)) {
				itemTR.put(i,  TextureLoader.loadPacked("minimap", i));
			}
			
			DrawUtils.draw(sb, itemTR.get(i), x, Gdx.graphics.getHeight() - counterFont.getLineHeight()*7.2f);
			x += 64;
		}
	}

	@Override
	public void resize(float w, float h) {
		super.resize(w, h);
		
		// Reloaded on every resize at size 12 and then drawn at double scale; its line height sets
		// every overlay position in draw.
		counterFont = FontLoader.load("frogWhiteRed", 12);
		counterFont.getData().setScale(2);
	}

	@Override
	protected SectorRep createSectorRep(World.SectorData sd) {
		return new MySectorRep(sd);
	}
}
