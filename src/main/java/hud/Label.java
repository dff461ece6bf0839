/*
 * A text label pinned to a world position that lives for TTL seconds, fades in during its first
 * second and out during its last, and is drawn in screen space; HUD counts ttl down and removes it
 * at zero.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;

class Label {
    public static final float TTL = 5;

    private final String text;
    private final Vector2 position = new Vector2();
    float ttl;

    private BitmapFont labelFont = FontLoader.load("trebuchet.ttf", FontUtils.scaleFontSize(48));

    Label(String text, Vector2 position) {
        this.position.set(position);
        this.text = text;
        this.ttl = TTL;
    }

    public void draw(SpriteBatch sb, Camera c) {
        // During the first second alpha is the time since creation, so 0.25 s in gives ttl 4.75
        // and alpha 0.25; during the last second alpha is ttl itself.
        if (TTL - ttl < 1) {
            sb.setColor(1, 1, 1, TTL - ttl);
            labelFont.setColor(0.9098039f, 0.9098039f, 0.9098039f, TTL - ttl);
        } else if (ttl < 1) {
            sb.setColor(1, 1, 1, ttl);
            labelFont.setColor(0.9098039f, 0.9098039f, 0.9098039f, ttl);
        } else {
            labelFont.setColor(0.9098039f, 0.9098039f, 0.9098039f, 1);
        }
        float sx = c.getLocationInScreenCoordsX(position.x);
        float sy = c.getLocationInScreenCoordsY(position.y);
        // Converts to the centered coordinates the HUD draws in: x is shifted by half the width
        // and y is taken from half the height.
        DrawUtils.drawText(sb, labelFont, text, sx - Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2 - sy, Align.center);
        // Colors are reset so later draws with the shared batch and font are not tinted.
        sb.setColor(Color.WHITE);
        labelFont.setColor(Color.WHITE);
    }
}
