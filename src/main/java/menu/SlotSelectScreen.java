/*
 * Lists four save slots, each a button that reads New Game or Continue depending on whether the
 * slot holds data, with an X button beside each filled slot to delete it, plus a Back button to
 * the main menu. Choosing a slot points SaveManager at it and switches to a LoadingScreen whose
 * callback builds the IngameScreen, at the saved spawnpoint if one exists or at a default spawn.
 * Deleting a slot rebuilds the whole layout so labels and delete buttons match the saves.
 */
package menu;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ingame.IngameScreen;

import persistence.player.SaveManager;

import screens.LoadingScreen;

import utils.ActionResolver;
import utils.Screen;

import world.World;

public class SlotSelectScreen extends UIScreen
{
	public SlotSelectScreen(ActionResolver ar)
	{
		super(ar);
		reload();
	}

	private String getSlotButtonText(int slot)
	{
		if (SaveManager.slotEmpty(slot, ar))
			return "New Game";
		else
			return "Continue";
	}

	private void selectSlot(int slot)
	{
		// SaveManager must be set to the slot first, since createGameScreen reads the spawnpoint
		// from it.
		SaveManager.setup(slot, ar);
		screen = createGameScreen();
	}

	@Override
	protected void reload()
	{
		super.reload();
		Label title = new Label("Select Slot", skin, "header1");
		Button back = new TextButton("Back", skin);
		back.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				screen = new MainmenuScreen(ar);
			}
		});

		// vPad is the gap between slot rows and, multiplied by four, the gap above the Back
		// button.
		int vPad = getPercentageHeight(0.015f);
		Table innerC = new Table();
		// Slots 0 to 3 get one row each.
		for (int i = 0; i < 4; ++i)
			addSlotRow(innerC, i, vPad);

		window.clear();
		window.add(title).pad(15, 0, 0, 0);
		// top
		window.align(2);
		Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));
		container.add(innerC).width(getPercentageWidth(0.9f)).top().colspan(2);
		container.row();
		// left
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad * 4, 0, 0, 0)
				.height(getPercentageHeight(0.1f)).align(8);
		// right
		container.add().width(getPercentageWidth(0.3f)).pad(vPad * 4, 0, 0, 0)
				.height(getPercentageHeight(0.1f)).align(16);
		window.row();
		// center
		window.add(container).expand().fill().align(1);

	}

	/**
	 * Adds one row for a slot to innerC: the slot button, then a delete button only if the slot
	 * has data, so a row holds one or two cells.
	 */
	private void addSlotRow(Table innerC, final int slot, float vPad)
	{

		Button slot1 = new TextButton(getSlotButtonText(slot), skin);
		slot1.addListener(new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				selectSlot(slot);
			}
		});
		innerC.add(slot1).width(getPercentageWidth(0.5f)).pad(0, 0, vPad, 0).height(getPercentageHeight(0.14f));
		if (!SaveManager.slotEmpty(slot, ar))
		{
			Button delete1 = new TextButton("X", skin);
			delete1.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					SaveManager.deleteSlot(slot, ar);
					// Rebuilding after the delete turns the button label into New Game and removes
					// the X.
					reload();
				}
			});
			innerC.add(delete1).pad(0, vPad, vPad, 0).height(getPercentageHeight(0.14f));
		}
		innerC.row();
	}

	@Override
	protected Screen onBackPressed()
	{
		return new MainmenuScreen(ar);
	}

	/**
	 * Resolves the sector now and defers building the game screen to the LoadingScreen callback,
	 * which receives the sprite batch.
	 */
	private LoadingScreen createGameScreen()
	{
		// If a spawnpoint is specified, use it
		int sx = 190;
		int sy = 200;
		if (SaveManager.hasSpawnpoint())
		{
			sx = SaveManager.getSpawnSX();
			sy = SaveManager.getSpawnSY();
		}

		final World.SectorData sd = World.getSectorData(sx, sy);
		LoadingScreen finalScreen = new LoadingScreen(new LoadingScreen.LoadCallback()
		{
			@Override
			public Screen load(SpriteBatch sb)
			{
				// The spawnpoint is checked again when loading, choosing RespawnData from the
				// saved point or DefaultSpawnData.
				if (SaveManager.hasSpawnpoint())
				{
					return new IngameScreen(ar, sd, new IngameScreen.RespawnData(SaveManager.getSpawnpoint()), sb, true, false);
				}
				else
				{
					return new IngameScreen(ar, sd, new IngameScreen.DefaultSpawnData(), sb, true, false);
				}
			}
		}, ar);
		return finalScreen;

	}

}
