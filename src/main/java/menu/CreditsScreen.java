/*
 * Credits menu built from three nested tables added to the inherited window: a header, a centered
 * block of section titles with names, and a bottom row with a back button that replaces the screen
 * with the main menu. All sizes and paddings are fractions of the viewport's world size, so reload
 * must run again after the viewport changes.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import utils.ActionResolver;
import utils.Screen;

public class CreditsScreen extends UIScreen {
	public CreditsScreen(final ActionResolver ar) {
		super(ar);
	}

	@Override
	protected Screen onBackPressed() {
		return this;
	}

	@Override
	public void reload() {
		super.reload();
		
		final float vpHeight = viewport.getWorldHeight();
		final float vpWidth = viewport.getWorldWidth();

		final Table tblTop = new Table();
		tblTop.row().space(vpHeight*0.01f);

		final Label lblCredits  = new Label("Credits", skin, "header1");
		tblTop.add(lblCredits);

		// A 2% padding of the viewport height on top and bottom and of its width on the sides,
		// e.g. 12 and 16 pixels on an 800x600 viewport.
		window.add(tblTop).top().pad(vpHeight*0.02f, vpWidth*0.02f, vpHeight*0.02f, vpWidth*0.02f);

		final Table tblCenter = new Table();
		tblCenter.row();
		
		final Label lblImplementationHeader = new Label(I18nManager.getMenu("implementationHeader"), skin);
		tblCenter.add(lblImplementationHeader);
		tblCenter.row();
		final Label lblImplementation = new Label("Alex Sample", skin);
		tblCenter.add(lblImplementation);
		tblCenter.row();
		
		final Label lblSFXHeader = new Label(I18nManager.getMenu("musicSoundHeader"), skin);
		// A top padding of 10% of the viewport height separates the sound section from the
		// implementation section.
		tblCenter.add(lblSFXHeader).pad(vpHeight*0.1f,0,0,0);
		tblCenter.row();
		final Label lblSFX = new Label("***", skin);
		tblCenter.add(lblSFX);
		
		window.row();
		// expandY lets the center block take the remaining height, pushing the bottom table to the
		// window's lower edge.
		window.add(tblCenter).expandY();

		final Table tblBottom = new Table();
		tblBottom.row().space(vpHeight*0.01f);

		final TextButton btnBack = new TextButton(I18nManager.getMenu("back"), skin);
		tblBottom.add(btnBack).width(vpWidth*0.3f).height(vpHeight*0.15f);

		// The listener is on the whole bottom table, so a click anywhere in it, not only on the
		// button, switches to the main menu.
		tblBottom.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar);
			}
		});
		
		window.row();
		// 8 = left alignment
		window.add(tblBottom).expandX().align(8).pad(vpHeight*0.02f, vpWidth*0.02f, vpHeight*0.02f, vpWidth*0.02f);	
	}
}
