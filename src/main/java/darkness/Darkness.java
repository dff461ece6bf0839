/*
 * Keeps a set of lights keyed by id and uses them in three drawing steps. setStencilBuffer draws
 * one mask texture per light into the stencil buffer and leaves the stencil test on, so drawing
 * after it shows only where a mask was drawn. drawLights adds each light's glow texture with
 * additive blending, and clearStencilBuffer turns the stencil test off again. Paused lights move
 * to a second map, which hides them from drawing and from positionLight until unpaused. While
 * disabled, the two stencil methods do nothing and drawLights only switches blend modes.
 */
package darkness;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import shaders.AlphaTestShader;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class Darkness {
    /**
     * Only active lights live here; paused ones are held in pausedLights.
     */
    private Map<Long, Light> lights = new HashMap<>();
    private Map<Long, Light> pausedLights = new HashMap<>();
    private ShapeRenderer sr;

    private final TextureRegion maskSmall = TextureLoader.loadPacked("entities", "lightMaskSmall");
    private final TextureRegion maskMedium = TextureLoader.loadPacked("entities", "lightMaskMedium");
    private final TextureRegion maskBig = TextureLoader.loadPacked("entities", "lightMaskBig");
    /**
     * Glow textures cached by name, filled lazily in drawLights so each one is loaded once.
     */
    private final Map<String, TextureRegion> lightsTR = new HashMap<>();

    private boolean enabled = false;
    private AlphaTestShader shader = null;

    public enum LightSize {
        Small,
        Medium,
        Big
    }

    private class Light {
        private final Vector2 position = new Vector2();
        private final LightSize radius;
        private final String light;
        private float sizeOffset;

        public Light(float px, float py, LightSize size, String light) {
            this.position.x = px;
            this.position.y = py;
            this.radius = size;
            this.light = light;
            // A random start phase in [0, 3) keeps lights from pulsing in step.
            this.sizeOffset = ((float) Math.random()) * 3;
        }
    }

    /**
     * A duplicate id is ignored, so the existing light keeps its position, size and texture.
     */
    public void addLight(float px, float py, LightSize size, String light, long id) {
        //TODO: Maybe handle additional light that would overwrite current?
        if(this.lights.containsKey(id) == false) {
            this.lights.put(id, new Light(px, py, size, light));
        }
    }

    public void removeLight(long id) {
        // Removes only an active light; a paused light with this id stays in pausedLights.
        this.lights.remove(id);
    }

    public void pauseLight(long id) {
        Light tmp = this.lights.remove(id);
        if(tmp != null) this.pausedLights.put(id, tmp);
    }

    public void unpauseLight(long id) {
        Light tmp = this.pausedLights.remove(id);
        // put replaces any active light that was added under the same id while this one was
        // paused.
        if(tmp != null) this.lights.put(id, tmp);
    }

    /*
    Change the position of light with a certain id
     */
    public void positionLight(float x, float y, long id) {
        // Paused lights are not found here, so moving a paused light has no effect.
        Light l = this.lights.get(id);
        if(l != null) {
            l.position.x = x;
            l.position.y = y;
        }
    }

    public void setStencilBuffer(MySpriteBatch sb, Camera c) {
        if(this.enabled) {
            if (sr == null) {
                sr = new ShapeRenderer();
            }

            Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
            Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
            // Colour and depth writes are off, so drawing the masks changes only the stencil.
            Gdx.gl.glColorMask(false, false, false, false);
            Gdx.gl.glDepthMask(false);
            // Against the cleared buffer the EQUAL 1 test fails, and the stencil-fail op REPLACE
            // writes 1 into each pixel a mask fragment covers.
            Gdx.gl.glStencilFunc(GL20.GL_EQUAL, 1, 255);
            Gdx.gl.glStencilOp(GL20.GL_REPLACE, GL20.GL_KEEP, GL20.GL_KEEP);
            Gdx.gl.glStencilMask(255);
            Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);

            // The batch is ended so it can restart with the alpha-test shader for the masks.
            sb.end();

            if (this.shader == null) {
                this.shader = new AlphaTestShader();
            }

            sb.beginWith(this.shader);

            for (Light l : this.lights.values()) {
                TextureRegion tr = this.maskMedium;
                switch (l.radius) {
                    case Small:
                        tr = maskSmall;
                        break;
                    case Big:
                        tr = maskBig;
                        break;
                    default:
                        tr = maskMedium;
                        break;
                }
                // Light positions are scaled by 8 into draw coordinates and the mask is centred on
                // them: at x = 10 with a 64-pixel mask the left edge is 80 - 32 = 48. The halving
                // is integer division, so an odd width drops half a pixel.
                DrawUtils.draw(sb, tr, l.position.x * 8.0f - tr.getRegionWidth() / 2, l.position.y * 8.0f - tr.getRegionHeight() / 2);
            }

            sb.endWith();
            sb.begin();

            // Colour and depth writes come back but the stencil is frozen, so drawing from here on
            // passes only where a mask wrote 1.
            Gdx.gl.glColorMask(true, true, true, true);
            Gdx.gl.glDepthMask(true);
            Gdx.gl.glStencilMask(0);//dont allow changes to stencil buffer
            Gdx.gl.glStencilFunc(GL20.GL_EQUAL, 1, 255);
        }
    }

    public void drawLights(SpriteBatch sb, float dTime) {
        sb.end();
        // Additive blending (source alpha, one) makes the glow textures brighten what lies beneath
        // them.
        sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        sb.begin();

        if(this.enabled) {
            for (Light l : this.lights.values()) {
                if (l.light != null) {
                    TextureRegion tr = this.lightsTR.get(l.light);
                    if (tr == null) {
                        tr = TextureLoader.loadPacked("entities", l.light);
                        this.lightsTR.put(l.light, tr);
                    }
                    float width = tr.getRegionWidth();
                    float height = tr.getRegionHeight();

                    // The pulse offset enlarges the drawn size; centring uses the enlarged size,
                    // so the glow grows evenly on all sides.
                    width += l.sizeOffset;
                    height += l.sizeOffset;

                    DrawUtils.drawStretched(sb, tr, l.position.x * 8.0f - width / 2.0f, l.position.y * 8.0f - height / 2.0f, width, height);

                    // The offset grows by 10 per unit of dTime and wraps at 3, so each glow widens
                    // by up to 3 pixels then snaps back: 2.9 plus 0.016 × 10 gives 3.06, wrapped
                    // to 0.06.
                    l.sizeOffset = l.sizeOffset + dTime * 10.0f;
                    if (l.sizeOffset > 3.0f) {
                        l.sizeOffset = l.sizeOffset - 3.0f;
                    }
                }
            }
        }
        sb.end();
        // Standard alpha blending is restored even when disabled, so later drawing is not
        // additive.
        sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        sb.begin();
    }

    public void clearStencilBuffer(SpriteBatch sb) {
        if(this.enabled) {
            // Restarting the batch flushes sprites queued under the stencil test before the test
            // is turned off.
            sb.end();
            sb.begin();

            Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        }
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }
}
