/*
 * Shows a black screen while a callback builds the next screen on a worker thread, then returns
 * that screen from update once the load has finished and a minimum display time has passed. draw
 * records the batch it is handed, and update starts the worker only after that, so at least one
 * draw must come before loading begins. The worker and update pass the result through the holder
 * object, locking on it for both the write and the read.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import debug.DSM;

import utils.ActionResolver;
import utils.Animator;
import utils.MySpriteBatch;
import utils.Screen;
import utils.Timer;

public class LoadingScreen extends Screen {
    public interface LoadCallback {
        Screen load(SpriteBatch spriteBatch);
    }
    private class InnerSanctum {
        private Screen result = null;
        private boolean finished = false;
    }
    private final InnerSanctum sanctum = new InnerSanctum();
    private Thread loadThread;
    private final Animator animator = new Animator();
    private BitmapFont font = new BitmapFont();
    /**
     * Minimum display time is 0.1 seconds when DSM.isLoadingScreen() returns true, otherwise zero,
     * so the loaded screen is returned as soon as it exists.
     */
    private final Timer minTimer = new Timer((DSM.isLoadingScreen()) ? 0.1f : 0);
    private SpriteBatch spriteBatch = null;
    private final LoadCallback loadCallback;

    public LoadingScreen(LoadCallback loadCallback, ActionResolver actionResolver)
    {
        super(actionResolver);
        animator.set("heroRun");
        this.loadCallback = loadCallback;
    }

    @Override
    public void draw(MySpriteBatch batch, float dTime) {
        if(spriteBatch == null) {
            spriteBatch = batch;
        }
        Gdx.gl.glClearColor( 0f, 0f, 0f, 1f );
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public Screen update(float dTime) {
        // Runs at most once, since loadThread stays set after the first start.
        if(loadThread == null && spriteBatch != null) {
            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Screen ret = loadCallback.load(spriteBatch);
                    synchronized(sanctum) {
                        sanctum.result = ret;
                        sanctum.finished = true;
                    }
                }
            });
            loadThread.start();
        }
        synchronized(sanctum) {
            if(sanctum.finished && minTimer.isFinished()) {
                return sanctum.result;
            }
        }

        animator.update(dTime);
        minTimer.update(dTime);
        return this;
    }

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}


    @Override
    public Screen input() {
        return this;
    }
}
