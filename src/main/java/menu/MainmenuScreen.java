package menu;

import I18n.I18nManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import utils.ActionResolver;
import utils.Screen;

public class MainmenuScreen extends UIScreen
{
	public MainmenuScreen(ActionResolver ar)
	{
		super(ar);
	}

	@Override
	protected Screen onBackPressed()
	{
		// Returning itself means releasing the back key on the main menu leaves the menu where it
		// is.
		return this;
	}

	@Override
	public void reload()
	{
		// The base reload clears the window and builds a new skin, so it must run before any
		// widget below reads skin.
		super.reload();
		// Button sizes are fractions of the viewport's world size; with an 800x480 viewport each
		// button is 400 wide and 72 high, with 4.8 of spacing between rows.
		float vpHeight = viewport.getWorldHeight();
		float vpWidth = viewport.getWorldWidth();
		final Table tblCenter = new Table();

		Label lblHeader = new Label("Nubs' Adventure", skin, "header1");
		tblCenter.add(lblHeader);
		tblCenter.row();
		Label lblSubheader = new Label("Early Access Demo", skin, "small");
		tblCenter.add(lblSubheader).space(0, 0, getPercentageWidth(0.05f), 0);

		tblCenter.row().space(vpHeight * 0.01f);
		TextButton btnStart = new TextButton(I18nManager.getMenu("startHeader"), skin);
		tblCenter.add(btnStart).width(vpWidth * 0.5f).height(vpHeight * 0.15f);
		btnStart.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// SlotSelectScreen builds its widgets in its own constructor, so it is ready when
				// update hands it back.
				screen = new SlotSelectScreen(ar);
			}
		});

		tblCenter.row().space(vpHeight * 0.01f);
		TextButton btnOptions = new TextButton(I18nManager.getMenu("optionsHeader"), skin);
		tblCenter.add(btnOptions).width(vpWidth * 0.5f).height(vpHeight * 0.15f);
		btnOptions.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				screen = ar.getOptionsScreen();
			}
		});

		tblCenter.row().space(vpHeight * 0.01f);
		TextButton btnCredits = new TextButton(I18nManager.getMenu("creditsHeader"), skin);
		tblCenter.add(btnCredits).width(vpWidth * 0.5f).height(vpHeight * 0.15f);
		btnCredits.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				screen = new CreditsScreen(ar);
			}
		});

		// iOS gets no exit button, so its column has three buttons instead of four.
		if (Gdx.app.getType() != Application.ApplicationType.iOS)
		{
			tblCenter.row().space(vpHeight * 0.01f);
			TextButton btnExit = new TextButton(I18nManager.getMenu("exitHeader"), skin);
			tblCenter.add(btnExit).width(vpWidth * 0.5f).height(vpHeight * 0.15f);
			btnExit.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					screen = null;
				}
			});
		}

		window.add(tblCenter).expandY();
		window.row().space(10);
		Label lblCopyright = new Label("© 2014 Sample Studio", skin, "very-small");
		window.add(lblCopyright);
	}

}
