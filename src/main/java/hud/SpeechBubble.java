/*
 * Draws an image bubble above an ISpeaker for a fixed time and reads the speaker's tip position
 * each frame. Speak and Think bubbles scale their frame with an easing of elapsed time and show
 * the inner image only after the frame opens. Plain draws only the inner image, unscaled. HUD
 * counts ttl down and removes the bubble once it reaches zero.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.ISpeaker;

import script.objects.SpeechBubbleSO;

import utils.DrawUtils;
import utils.EasingUtils;
import utils.TextureLoader;

class SpeechBubble {
    private final TextureRegion speechBubbleSpeak = TextureLoader.loadPacked("hud", "speechBubble");
    private final TextureRegion speechBubbleThink = TextureLoader.loadPacked("hud", "speechBubbleThink");
    private final TextureRegion inner;
    private final ISpeaker speaker;
    float ttl;
    /**
     * Full lifetime; maxTTL - ttl is the time since the bubble appeared.
     */
    private float maxTTL;
    private final SpeechBubbleSO.Type type;

    SpeechBubble(String image, ISpeaker speaker, float ttl, SpeechBubbleSO.Type type) {
        this.speaker = speaker;
        this.inner = TextureLoader.loadPacked("hud", "speechBubble" + image);
        maxTTL = ttl;
        this.ttl = ttl;
        this.type = type;
    }

    public void draw(SpriteBatch sb, Camera c) {
        Vector2 tip = speaker.getSpeechbubbleTip();
        if (type == SpeechBubbleSO.Type.Speak || type == SpeechBubbleSO.Type.Think) {
            // Both axes use the same easing of elapsed time, so the frame scales by the same
            // factor in both directions.
            float scaleX = EasingUtils.overstep(0.2f, 0.6f, maxTTL - 0.2f, maxTTL, maxTTL - ttl, 0.2f);
            float scaleY = EasingUtils.overstep(0.2f, 0.6f, maxTTL - 0.2f, maxTTL, maxTTL - ttl, 0.2f);
            Vector2 center = new Vector2(tip);
            center.y += 3;
            // The tip, raised by 3, is multiplied by 8 to give the draw position.
            float sx = center.x * 8;
            float sy = center.y * 8;
            TextureRegion bg = type == SpeechBubbleSO.Type.Speak ? speechBubbleSpeak : speechBubbleThink;
            // Both frame variants are sized and placed using the Speak region's dimensions, and
            // the vertical offset uses the unscaled half height.
            DrawUtils.drawStretched(sb, bg, sx - speechBubbleSpeak.getRegionWidth() / 2 * scaleX, sy - (speechBubbleSpeak.getRegionHeight() / 2), speechBubbleSpeak.getRegionWidth() * scaleX, speechBubbleSpeak.getRegionHeight() * scaleY);

            // The inner image shows only after 0.2 s have passed and while more than 0.4 s remain;
            // until 0.4 s have passed its alpha is (elapsed - 0.2) / 0.4, so at 0.3 s it is 0.25.
            if (maxTTL - ttl > 0.2f && ttl > 0.4f) {
                if (maxTTL - ttl < 0.4f) {
                    sb.setColor(1, 1, 1, ((maxTTL - ttl) - 0.2f) / 0.4f);
                } else if (ttl < 0.4f) {
                    sb.setColor(1, 1, 1, ((ttl) - 0.2f) / 0.2f);
                } else {
                    sb.setColor(Color.WHITE);
                }
                DrawUtils.draw(sb, inner, sx - inner.getRegionWidth() / 2, sy - inner.getRegionHeight() / 2 + 6);
                sb.setColor(Color.WHITE);
            }
        } else if (type == SpeechBubbleSO.Type.Plain) {
            Vector2 center = new Vector2(tip);
            // Plain images sit 1.65 above the tip, lower than framed bubbles, with no scaling or
            // fade.
            center.y += 1.65f;
            float sx = center.x * 8;
            float sy = center.y * 8;
            DrawUtils.draw(sb, inner, sx - inner.getRegionWidth() / 2, sy - inner.getRegionHeight() / 2);
        }
    }
}
