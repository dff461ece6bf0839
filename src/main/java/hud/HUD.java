/*
 * Owns the on-screen control tips, labels, speech bubbles and the current dialog, creates them
 * from script objects in actOn, and ages and draws them each frame. Control tips and the dialog
 * count down in real time, while labels and speech bubbles use in-game time. drawScreenSpace draws
 * labels, tips, the dialog, layouts and an optional frame-rate counter in centered screen
 * coordinates, and drawWorldSpace draws speech bubbles and layouts. A dialog script object keeps
 * the script paused until the player finishes that dialog.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import debug.DSM;

import entities.Entity;
import entities.EntityManager;
import entities.ISpeaker;

import hud.layouts.IHUDLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.AddHUDLayoutSO;
import script.objects.ControlTipSO;
import script.objects.DialogSO;
import script.objects.EndDialogSO;
import script.objects.LabelSO;
import script.objects.SpeechBubbleSO;

import servicelocator.SL;

import utils.DrawUtils;

public class HUD implements IScriptable {
    private final List<ControlTip> controlTips = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    private final List<SpeechBubble> bubbles = new ArrayList<>();
    private Dialog dialog = null;
    private BitmapFont fpsFont;
    private final Set<IHUDLayout> layouts = new HashSet<>();

    /**
     * The new tip gets an index one above the highest existing one and lives 5 seconds, while
     * every older tip is cut to at most half a second left, so older tips expire soon after a new
     * one arrives.
     */
    public void addControlTip(ControlTip.ControlTipType type, ControlTip.ControlTipButton button, String text) {
        int index = 0;
        for (ControlTip ct : controlTips) {
            index = Math.max(index, ct.index + 1);
            ct.ttl = Math.min(ct.ttl, .5f);
        }
        controlTips.add(new ControlTip(5f, type, button, text, index));
    }

    private void addLabel(String text, Vector2 position) {
        labels.add(new Label(text, position));
    }

    private void addSpeechBubble(ISpeaker s, String image, float ttl, SpeechBubbleSO.Type type) {
        bubbles.add(new SpeechBubble(image, s, ttl, type));
    }

    public void input() {
        if (dialog != null)
            dialog.input();
    }

    public void update(float realDTime, float ingameDTime) {
        // Expired entries are removed through each iterator, so the lists can shrink while they
        // are walked.
        Iterator<ControlTip> it = controlTips.iterator();
        while (it.hasNext()) {
            ControlTip ct = it.next();
            ct.ttl -= realDTime;
            if (ct.ttl <= 0)
                it.remove();
        }
        Iterator<SpeechBubble> itS = bubbles.iterator();
        while (itS.hasNext()) {
            SpeechBubble sb = itS.next();
            sb.ttl -= ingameDTime;
            if (sb.ttl <= 0)
                itS.remove();
        }
        Iterator<Label> itL = labels.iterator();
        while (itL.hasNext()) {
            Label l = itL.next();
            l.ttl -= ingameDTime;
            if (l.ttl <= 0)
                itL.remove();
        }
        if (dialog != null)
            dialog.update(realDTime);
    }

    private boolean initialResize = false;

    public void drawScreenSpace(SpriteBatch sb, Camera c) {
        // The frame-rate font is created on the first draw, so fpsFont is not null even if resize
        // has not been called yet.
        if (!initialResize) {
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), c);
            initialResize = true;
        }
        float top = Gdx.graphics.getHeight() / 2;
        float bottom = -Gdx.graphics.getHeight() / 2;

        for (Label l : labels) {
            l.draw(sb, c);
        }

        float x = 0;
        float y = top - 120;
        // Every tip is given the same anchor near the top of the screen.
        for (ControlTip ct : controlTips) {
            ct.draw(sb, c, x, y);
        }

        if (dialog != null)
            dialog.drawScreenSpace(sb, c);

        for (IHUDLayout l : layouts) {
            l.drawScreenSpace(sb, c);
        }

        if (DSM.isShowFps())
            DrawUtils.drawText(sb, fpsFont, String.valueOf(Gdx.graphics.getFramesPerSecond()), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 25, Align.left);
    }


    public void drawWorldSpace(SpriteBatch sb, Camera c) {
        for (SpeechBubble s : bubbles) {
            s.draw(sb, c);
        }
        for (IHUDLayout l : layouts) {
            l.drawWorldSpace(sb, c);
        }
    }

    /**
     * Makes a fresh default font for the frame-rate counter and lets the dialog reload its scaled
     * font.
     */
    public void resize(float w, float h, Camera c) {
        fpsFont = new BitmapFont();
        if (dialog != null) {
            dialog.resize();
        }
    }

    /**
     * Dispatches on the kind of script object; only a dialog returns a hook, and every other kind
     * returns null.
     */
    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if (so instanceof ControlTipSO) {
            ControlTipSO ctso = (ControlTipSO) so;
            addControlTip(ctso.type, ctso.button, ctso.text);
        } else if (so instanceof LabelSO) {
            LabelSO lso = (LabelSO) so;
            addLabel(lso.text, lso.position);
        } else if (so instanceof SpeechBubbleSO) {
            SpeechBubbleSO sbso = (SpeechBubbleSO) so;
            Entity<?> e = SL.get(EntityManager.class).get(sbso.sid);
            // A bubble is only added when the id resolves to an entity that can speak; any other
            // id is ignored.
            if (e instanceof ISpeaker) {
                ISpeaker s = (ISpeaker) e;

                addSpeechBubble(s, sbso.image, sbso.ttl, sbso.type);
            }
        } else if (so instanceof AddHUDLayoutSO) {
            AddHUDLayoutSO so1 = (AddHUDLayoutSO) so;

        } else if (so instanceof DialogSO) {
            DialogSO dso = (DialogSO) so;

            // A missing scale factor in the script object means a scale of 1.
            float avatarScalefactor = dso.avatarScalefactor != null ? dso.avatarScalefactor : 1;
            dialog = new Dialog(dso.id, dso.avatarRight, dso.avatar, dso.avatarName, avatarScalefactor);
            // canContinue reads the current dialog field each time it is asked, and it returns
            // true only once the player has finished that dialog.
            return new ScriptManager.IPauseScriptHook() {
                @Override
                public boolean canContinue() {
                    return dialog.isFinished();
                }
            };
        } else if (so instanceof EndDialogSO) {
            EndDialogSO edso = (EndDialogSO) so;
            // Drops the dialog so it is no longer updated, drawn or given input.
            dialog = null;
        }
        return null;
    }

    /**
     * True while any dialog is set, including one that is finished but has not yet been ended by
     * an EndDialogSO.
     */
    public boolean isSHowingDialog() {
        if (dialog != null)
            return true;
        return false;
    }
}
