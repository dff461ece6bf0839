/*
 * Holds at most one background and forwards update and draw to it. While none is set, or after
 * setBG(null), both calls do nothing.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

public class BGManager {
    private BG bg = null;

    public void setBG(BG bg) {
        this.bg = bg;
    }

    public BG getBG() {
        return bg;
    }

    public void update(float dTime, Camera c) {
        if (bg != null) bg.update(dTime, c);
    }

    public void draw(SpriteBatch sb, Camera c, Map m) {
        if (bg != null) bg.draw(sb, c, m);
    }
}
