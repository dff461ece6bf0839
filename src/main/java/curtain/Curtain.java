/*
 * Draws two full-screen overlays above the scene: letterbox bars that slide in or out, and a
 * tinted curtain texture whose colour fades between invisible, black, white or a colour set
 * directly. Scripts drive it through actOn, which maps FadeSO and SetLetterboxSO objects onto
 * setFade and setLetterbox. update must then run each frame to advance the timers and recompute
 * curColor, and draw only reads that state. A null colour means no curtain is drawn, so a fade to
 * or from invisible works by alpha alone, while a fade between two colours interpolates every
 * channel.
 */
package curtain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.FadeSO;
import script.objects.SetLetterboxSO;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;

public class Curtain implements IScriptable {
    public enum FadeType {
        ToInv,
        ToBlack,
        ToWhite
    }

    private Timer letterboxTimer;
    private boolean toLetterbox;
    private Timer fadeTimer;
    /**
     * oldColor is a snapshot of the colour when a fade starts, targetColor is the end colour, and
     * curColor is what draw uses; null in any of them stands for fully invisible.
     */
    private Color oldColor = null;
    private Color curColor = null;
    private Color targetColor = null;

    private final TextureRegion letterbox = TextureLoader.loadPacked("entities", "letterbox");
    private final TextureRegion tr = TextureLoader.loadPacked("entities", "curtain");

    public void setFade(float time, FadeType fadeType) {
        // A new fade starts from whatever colour is showing now, so calling it mid-fade continues
        // from the partial colour; the copy keeps later changes to curColor from moving that start
        // point.
        this.fadeTimer = new Timer(time);

        if (this.curColor == null) {
            this.oldColor = null;
        } else {
            this.oldColor = new Color(this.curColor);
        }
        switch (fadeType) {
            case ToInv:
                this.targetColor = null;
                break;
            case ToBlack:
                this.targetColor = Color.BLACK;
                break;
            case ToWhite:
                this.targetColor = Color.WHITE;
                break;
        }
    }

    public void setLetterbox(boolean to, boolean instant) {
        // An instant change uses a zero-length timer, which finishes on the next update; otherwise
        // the bars slide over a timer of 1.
        this.letterboxTimer = new Timer(instant ? 0 : 1);
        this.toLetterbox = to;
    }

    public void update(float dTime) {
        if (this.fadeTimer != null) {
            // Four cases by which end is invisible: both invisible stays null; from invisible
            // fades the target in by alpha; to invisible fades the old colour out by alpha; two
            // colours lerp, so black to white at half progress gives grey (0.5, 0.5, 0.5, 1).
            if (this.oldColor == null && this.targetColor == null) {
                this.curColor = null;
            } else if (this.oldColor == null && this.targetColor != null) {
                if (this.curColor == null) {
                    this.curColor = new Color();
                }
                this.curColor.set(this.targetColor);
                this.curColor.a = this.fadeTimer.percentageFinished();
            } else if (this.oldColor != null && this.targetColor == null) {
                if (this.curColor == null) {
                    this.curColor = new Color();
                }
                this.curColor.set(this.oldColor);
                this.curColor.a = 1 - this.fadeTimer.percentageFinished();
            } else {
                if (this.curColor == null) {
                    this.curColor = new Color();
                }
                this.curColor.set(this.oldColor);
                this.curColor.lerp(this.targetColor, this.fadeTimer.percentageFinished());
            }
            // The finished check comes before the timer update, so one more frame shows the
            // full-progress colour; then the end colour is set exactly and the timer is dropped,
            // which also makes isFading return false.
            if (this.fadeTimer.isFinished()) {
                this.fadeTimer = null;
                if (this.targetColor == null) {
                    this.curColor = this.targetColor;
                } else {
                    if (this.curColor == null) {
                        this.curColor = new Color(this.targetColor);
                    } else {
                        this.curColor.set(this.targetColor);
                    }
                }
            } else {
                this.fadeTimer.update(dTime);
            }
        }

        if (this.letterboxTimer != null) {
            this.letterboxTimer.update(dTime);
            if (this.letterboxTimer.isFinished()) {
                this.letterboxTimer = null;
            }
        }
    }

    public void draw(SpriteBatch sb) {
        // Bars show while a slide is running or while the letterbox is on; once a slide out
        // finishes, both are false and nothing is drawn.
        if ((this.letterboxTimer != null && this.letterboxTimer.isFinished() == false) || this.toLetterbox) {
            float ratio = 1.0f;
            if (this.letterboxTimer != null) {
                // ratio is how far the bars are out, from 0 hidden to 1 full; sliding out runs the
                // timer's progress backwards.
                ratio = this.toLetterbox ? this.letterboxTimer.percentageFinished() : 1.0f - this.letterboxTimer.percentageFinished();
            }
            // Coordinates are centred on the origin. The top bar keeps its full height of 10% of
            // the screen and moves down from above the top edge; at 720 pixels high and ratio 0.5
            // its lower edge sits at 360 - 36 = 324.
            DrawUtils.drawStretched(sb, this.letterbox, -Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2 - Gdx.graphics.getHeight() * 0.1f * ratio, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f);
            // The bottom bar grows up from the bottom edge, its height 10% of the screen times
            // ratio.
            DrawUtils.drawStretched(sb, this.letterbox, -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f * ratio);
        }
        if (this.curColor != null) {
            sb.setColor(curColor);
            DrawUtils.drawStretched(sb, this.tr, -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            // The tint is reset to white so later sprites in the same batch draw uncoloured.
            sb.setColor(Color.WHITE);
        }
    }

    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if (so instanceof FadeSO) {
            FadeSO fso = (FadeSO) so;
            this.setFade(fso.time, fso.fadeType);
        } else if (so instanceof SetLetterboxSO) {
            SetLetterboxSO slso = (SetLetterboxSO) so;
            this.setLetterbox(slso.enable, slso.instant);
        }
        // Script objects of any other type are ignored.
        return null;
    }

    public boolean isFading() {
        if (this.fadeTimer != null) {
            return true;
        } else {
            return false;
        }
    }

    public void setColor(Color c) {
        // Making all three colours equal holds any running fade at c, since lerping c to c gives
        // c, and a later setFade starts from c.
        this.curColor = new Color(c);
        this.oldColor = new Color(c);
        this.targetColor = new Color(c);
    }
}
