/*
 * Builds a new Skin on each call: it adds the menu atlas regions and the atlas itself, generates
 * four sizes of one TrueType font scaled to screen width, then applies menu.json. The caller owns
 * the returned skin and its fonts and atlas, and must dispose it.
 */
package menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class SkinLoader
{
	public static Skin load()
	{
		Skin skin = new Skin();
		TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("menu/menu.atlas"));
		skin.addRegions(atlas);
		skin.add("menu-atlas", atlas, TextureAtlas.class);

		FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/virtue.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter fontParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Sizes are relative to an 800-pixel-wide screen; at 1200 pixels the factor is 1.5, giving
		// 60, 30, 15 and 20 for the four fonts.
		float fontScaleFactor = (float)Gdx.graphics.getWidth() / 800;
		fontParam.size = Math.round(40 * fontScaleFactor);
		skin.add("very-big-font", gen.generateFont(fontParam));

		fontParam.size = Math.round(20 * fontScaleFactor);
		skin.add("default-font", gen.generateFont(fontParam));

		fontParam.size = Math.round(10 * fontScaleFactor);
		skin.add("very-small-font", gen.generateFont(fontParam));

		fontParam.size = Math.round(13 * fontScaleFactor);
		skin.add("small-font", gen.generateFont(fontParam));

		// The generated fonts do not need the generator afterwards, so it is freed once all four
		// exist.
		gen.dispose();

		skin.newDrawable(new NinePatchDrawable(atlas.createPatch("buttonActive")));
		// The JSON is applied last so its styles can refer by name to the fonts and regions added
		// above.
		skin.load(Gdx.files.internal("menu/menu.json"));

		return skin;
	}

}
