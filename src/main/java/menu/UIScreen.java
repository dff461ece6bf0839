/*
 * Base for menu screens: it owns a stage on a pixel-sized ScreenViewport, a root table filling the
 * stage, and a skin. Subclasses build their widgets in reload and request a screen change by
 * assigning screen, which update returns each frame. Input turns a release of the back key into
 * one onBackPressed call.
 */
package menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import music.MusicChoice;

import utils.ActionResolver;
import utils.MySpriteBatch;
import utils.Screen;

public abstract class UIScreen extends Screen
{
	protected final Viewport viewport;
	private final Camera camera;
	protected Screen screen;
	protected final Stage stage;
	protected final Table window;
	protected Skin skin;

	public UIScreen(ActionResolver ar)
	{
		super(ar);
		camera = new OrthographicCamera();
		viewport = new ScreenViewport(camera);
		stage = new Stage(viewport);
		// The stage takes input as soon as the screen is built, so its buttons respond at once.
		Gdx.input.setInputProcessor(stage);
		window = new Table();
		window.setFillParent(true);
		stage.addActor(window);
		screen = this;
		// This call dispatches to the subclass's reload before the subclass constructor body runs.
		reload();
	}

	protected void reload()
	{
		// The window is cleared before the old skin is disposed, so no widget keeps drawing with
		// freed fonts or textures.
		window.clear();
		if (skin != null)
			skin.dispose();
		skin = SkinLoader.load();
	}

	@Override
	public void draw(MySpriteBatch sb, float dTime)
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glClearColor(71 / 255f, 92 / 255f, 141 / 255f, 1);
		// The caller's batch is ended because the stage draws with its own batch, then restarted
		// so the caller finds it as it was.
		sb.end();
		stage.draw();
		stage.setDebugAll(false);
		sb.begin();
	}

	private boolean backJustPressed = false;

	@Override
	public Screen input()
	{
		// Back fires on release: frames with the key held set the flag, and the first frame
		// without it clears the flag and returns onBackPressed once.
		if (Gdx.input.isKeyPressed(Keys.BACK))
		{
			backJustPressed = true;
		}
		else if (!Gdx.input.isKeyPressed(Keys.BACK) && backJustPressed)
		{
			backJustPressed = false;
			return onBackPressed();
		}
		return this;
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}

	protected abstract Screen onBackPressed();

	@Override
	public void resize(int width, int height)
	{
		stage.getViewport().update(width, height, true);
		// Widget and font sizes depend on screen size, so the whole layout and skin are rebuilt
		// after each resize.
		reload();
	}

	@Override
	public Screen update(float dTime)
	{
		stage.act(dTime);
		return screen;
	}

	@Override
	public void cleanup()
	{
		skin.dispose();
		skin = null;
		stage.dispose();
		// The input processor is reset only if it is still this stage.
		if (Gdx.input.getInputProcessor() == stage)
			Gdx.input.setInputProcessor(null);
	}

	private final MusicChoice mc = new MusicChoice("clouds");
	@Override
	public MusicChoice getMusicChoice()
	{
		return mc;
	}

}
