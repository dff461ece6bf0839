/*
 * Shows one line of localized dialogue in a box at the bottom of the screen, with an optional
 * speaker portrait on either side, and reveals the text one character at a time. The constructor
 * builds the wrapped string once. update advances the reveal timer and the bounce of the continue
 * sign, and drawScreenSpace draws only the revealed prefix. input first completes the reveal and
 * then marks the dialog finished. wrapString and wrappedIndex share one rule, that line breaks
 * replace spaces, so a count of source characters can be mapped to a position in the wrapped text.
 */
package hud;

import I18n.I18nManager;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import debug.DSM;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.InputUtils;
import utils.TextureLoader;
import utils.Timer;

public class Dialog {
    private final String id;
    private final String text;
    private final boolean avatorRight;
    private final String avatarName;
    private final TextureRegion avatar;
    private final float avatarScalefactor;

    private boolean finished = false;
    private BitmapFont textFont;
    private final NinePatch bg = new NinePatch(TextureLoader.loadPacked("hud", "dialogBG"), 30, 30, 30, 30);
    private float continueSignBounce = 0;
    private final TextureRegion continueKey;
    private final Color bgColor;
    /**
     * Speaker name, ": " and the quoted text, wrapped to 38 characters per line.
     */
    private final String fullText;
    /**
     * Characters of text shown so far, not counting the name prefix; stays between 0 and
     * text.length().
     */
    private int textRevealedCount = 0;

    /**
     * Each time it fires it reveals one more character and calls reset, until the whole text is
     * shown.
     */
    private final Timer textRevealTimer = new Timer(.005f, new Timer.Delegate() {
        @Override
        public void fire(Timer t) {
            if (textRevealedCount < text.length()) {
                textRevealedCount++;
                t.reset();
            }
        }
    });

    public Dialog(String id, boolean avatorRight, String avatar, String avatarName, float avatarScalefactor) {
        this.id = id;
        // The quotes belong to text, so they count toward the reveal and toward the check that the
        // reveal is complete.
        text = "\"" + I18nManager.getDialog(id) + "\"";
        this.avatorRight = avatorRight;
        this.avatarName = avatarName;
        if (avatar != null && !avatar.isEmpty())
            this.avatar = TextureLoader.loadPacked("hud", avatar);
        else
            this.avatar = null;
        this.avatarScalefactor = avatarScalefactor;

        fullText = wrapString(avatarName + ": " + text, 38);
        bgColor = new Color(1, 1, 1, .8f);
        // The desktop key image is chosen under the same condition that input uses to listen for
        // the X key instead of touches.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls())
            continueKey = TextureLoader.loadPacked("hud", "desktopKeyActionB");
        else {
            continueKey = TextureLoader.loadPacked("hud", "dialogContinueSign");
        }

        // Loads the font here so drawScreenSpace can read line heights on the first frame.
        resize();
    }

    public void resize() {
        textFont = FontLoader.load("monofonto.ttf", FontUtils.scaleFontSize(35));
        textFont.setColor(.2f, .2f, .2f, 1f);
    }

    public void drawScreenSpace(SpriteBatch sb, Camera c) {
        float bottom = -Gdx.graphics.getHeight() / 2;
        float left = -Gdx.graphics.getWidth() / 2;
        float right = Gdx.graphics.getWidth() / 2;
        // Integer pixel scale taken from the screen width; for a width of 1280, (1280 + 84) / 100
        // + 1.4 = 15.04, floored to 15.
        int zoomfactor = (int) Math.floor((Gdx.graphics.getWidth() + 84) / 100f + 1.4f);

        if (avatar != null) {
            float avatarWidth = avatar.getRegionWidth() * zoomfactor * 2 * avatarScalefactor;
            float avatarHeight = avatar.getRegionHeight() * zoomfactor * 2 * avatarScalefactor;
            if (avatorRight) {
                float avatarXOffset = 2 * zoomfactor;
                float avatarYOffset = 2 * zoomfactor;
                DrawUtils.drawStretched(sb, avatar, right - (avatarWidth / 2) - avatarXOffset, bottom + avatar.getRegionHeight() / 2 + avatarYOffset, avatarWidth, avatarHeight, 0, avatorRight, false);
            } else {
                float avatarXOffset = 2 * zoomfactor;
                float avatarYOffset = 2 * zoomfactor;
                DrawUtils.drawStretched(sb, avatar, left + (avatarWidth / 2) + avatarXOffset, bottom + avatar.getRegionHeight() / 2 + avatarYOffset, avatarWidth, avatarHeight, 0, avatorRight, false);
            }
        }

        float bgWidth = Gdx.graphics.getWidth() - 2 * zoomfactor;
        if (avatar != null)
            bgWidth = Gdx.graphics.getWidth() - 15 * zoomfactor;
        float bgXOffset = 1 * zoomfactor;
        float bgYOffset = 1 * zoomfactor;
        // With a left avatar the box is pushed right so it ends 1 zoomfactor from the right edge;
        // at width 1280 and zoomfactor 15, bgWidth is 1055 and bgXOffset is 210.
        if (avatar != null && !avatorRight)
            bgXOffset = Gdx.graphics.getWidth() - bgWidth - 1 * zoomfactor;
        // Tall enough for two lines of text plus a margin.
        float bgHeight = (textFont.getLineHeight() * 2) + 2 * zoomfactor;
        bg.draw(sb, left + bgXOffset, bottom + bgYOffset, bgWidth, bgHeight);

        float textXOffset = bgXOffset + 1 * zoomfactor + 10;
        float textYOffset = 1 * zoomfactor + bgHeight - textFont.getLineHeight() - 1 * zoomfactor - 10;
        float textWidth = bgWidth - 3 * zoomfactor;
        // the speaker name and its ": " prefix are always shown
        String t = fullText.substring(0, wrappedIndex(textRevealedCount + avatarName.length() + 2));
        DrawUtils.drawTextWrapped(sb, textFont, t, left + textXOffset, bottom + textYOffset, textWidth, Align.left);

        // The continue sign appears only once the whole text is revealed, and it bobs by half a
        // zoomfactor along the cosine of five times the elapsed time.
        if (textRevealedCount == text.length()) {
            float signWidth = continueKey.getRegionWidth() * zoomfactor / 14;
            float signHeight = continueKey.getRegionHeight() * zoomfactor / 14;
            float signXOffset = 2 * zoomfactor;
            float signYOffset = 2 * zoomfactor + (float) Math.cos(continueSignBounce * 5) * zoomfactor * 0.5f;
            DrawUtils.drawStretched(sb, continueKey, left + bgXOffset + bgWidth - signWidth / 2 - signXOffset, bottom + signYOffset, -signWidth, signHeight, 0, avatorRight, false);
        }
    }

    public void input() {
        boolean cont = false;
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls()) {
            if (InputUtils.isKeyReleased(Keys.X)) {
                cont = true;
            }
        } else {
            if (Gdx.input.justTouched()) {
                cont = true;
            }
        }
        // While text is still revealing, the first press skips to the end; only a later press sets
        // finished.
        if (cont) {
            if (textRevealedCount < text.length())
                textRevealedCount = text.length();
            else
                finished = true;
        }
    }


    public void update(float dTime) {
        textRevealTimer.update(dTime);
        continueSignBounce += dTime;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Walks source and fullText together and returns how far into fullText the first sourceCount
     * source characters reach; for source "ab cd" and fullText "ab\ncd", a count of 4 gives 4,
     * covering "ab\nc".
     */
    private int wrappedIndex(int sourceCount) {
        String source = avatarName + ": " + text;
        int i = 0;
        int j = 0;
        while (i < sourceCount && i < source.length() && j < fullText.length()) {
            if (fullText.charAt(j) == source.charAt(i)) {
                i++;
                j++;
            } else if (source.charAt(i) <= ' ') {
                i++;
            } else {
                // Any other mismatch is a newline inserted by wrapString, so only fullText
                // advances.
                j++;
            }
        }
        return j;
    }

    /**
     * Breaks at the last space at or before every charWrap characters, trimming each line; "hello
     * world foo" with charWrap 8 becomes "hello\nworld\nfoo". Strings no longer than charWrap come
     * back unchanged.
     */
    private String wrapString(String string, int charWrap) {
        int lastBreak = 0;
        int nextBreak = charWrap;

        if (string.length() > charWrap) {
            String setString = "";
            for (; ; ) {
                // Walks back to the nearest space; that space is then cut off by substring and
                // trim.
                while (string.charAt(nextBreak) != ' ' && nextBreak > lastBreak) {
                    nextBreak--;
                }
                // No space in this span, so the word is cut at exactly charWrap characters.
                if (nextBreak == lastBreak) {
                    nextBreak = lastBreak + charWrap;
                }
                setString += string.substring(lastBreak, nextBreak).trim() + "\n";
                lastBreak = nextBreak;
                nextBreak += charWrap;
                // The remaining tail is appended without a trailing newline.
                if (nextBreak >= string.length()) {
                    setString += string.substring(lastBreak).trim();
                    break;
                }
            }
            return setString;
        } else {
            return string;
        }
    }
}
