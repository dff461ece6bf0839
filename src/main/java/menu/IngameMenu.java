/*
 * In-game overlay menu with exit and resume buttons that report to the caller's callback. The
 * constructor saves the current input processor and routes input to its own stage until dispose
 * restores it. reload rebuilds the buttons with a freshly loaded skin, and resize calls it so
 * sizes follow the new viewport.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import utils.ActionResolver;
import utils.MySpriteBatch;

public class IngameMenu {
	protected final Viewport viewport;
	private final Camera camera;
	protected final Stage stage;
	protected final Table window;
	
	protected Skin skin;
	
	private final InputProcessor prevIP;
	
	private final ICallback callback;
	
	public interface ICallback {
		public void onResume();
		public void onExit();
	}
	
	public IngameMenu(final ActionResolver ar, final ICallback callback) {
		this.callback = callback;
		
		this.camera = new OrthographicCamera();
		
		viewport = new ScreenViewport(camera);
		
		stage = new Stage(viewport);
		// Saved so dispose can hand input back to whatever handled it before the menu opened.
		prevIP = Gdx.input.getInputProcessor();
		Gdx.input.setInputProcessor(stage);
		
		window = new Table();
		window.setFillParent(true);
		stage.addActor(window);
		
		reload();
	}
	
	protected void reload() {
		window.clear();

		// The previous skin is disposed before loading a new one, since every resize rebuilds the
		// UI.
		if (skin != null) {
			skin.dispose();
		}
		skin = SkinLoader.load();
		
		final float vpHeight = viewport.getWorldHeight();
		final float vpWidth = viewport.getWorldWidth();
		
		final TextButton btnExit = new TextButton(I18nManager.getMenu("exitToMainMenu"), skin);
		// Buttons are 30% of the viewport width and 13% of its height, e.g. 240x78 on an 800x600
		// viewport.
		window.add(btnExit).width(vpWidth*0.3f).height(vpHeight*0.13f).space(vpWidth*0.03f);
		btnExit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				callback.onExit();
			}
		});
		
		window.row();
		
		final TextButton btnResume = new TextButton(I18nManager.getMenu("resume"), skin);
		window.add(btnResume).width(vpWidth*0.3f).height(vpHeight*0.13f).space(vpWidth*0.03f);
		btnResume.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				callback.onResume();
			}
		});
		
	}
	
	public void draw(final MySpriteBatch sb, float dTime) {
		// The caller's batch must be begun on entry; it is ended so the stage can draw, then begun
		// again for the caller.
		sb.end();
		
		stage.draw();
		stage.setDebugAll(false);
		
		sb.begin();
	}

	public void resize(int width, int height) {
		// The true argument centers the camera on the new size before the buttons are rebuilt to
		// it.
		stage.getViewport().update(width, height, true); 
		
		reload();
	}
	
	public void update(final float dTime) {
		stage.act(dTime);
	}
	
	public void dispose() {
		skin.dispose();
		skin = null;
		stage.dispose();
		Gdx.input.setInputProcessor(prevIP);
	}
}
