/*
 * Base class for the map editor's modes. Subclasses register key commands in their constructors,
 * and handleKeys runs each command whose key was released this frame. drawScreenSpace draws the
 * mode name and resets a running text offset, and the text helpers stack key/value lines below it.
 * Subclasses therefore call super.drawScreenSpace first and then text. Every other hook is a
 * no-op, or returns a null Screen, unless it is overridden.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

import utils.DrawUtils;
import utils.FontLoader;
import utils.InputUtils;
import utils.Screen;

public abstract class MapeditorMode {

    /**
     * textY grows by 20 for each text call and is reset to 40 by drawScreenSpace. With that reset,
     * the first line is drawn at height/2 - 65 and the second at height/2 - 85.
     */
    private float textY = 0f, textX = 0f;
    protected final BitmapFont font = FontLoader.load("04b03.ttf", 16);

    /**
     * Keyed by key code, so registering a second command for the same key replaces the first.
     */
    private final Map<Integer, Command> commands = new HashMap<Integer, Command>();


    protected void addCommand(int key, Command c) {
        commands.put(key, c);
    }

    public void update(float dTime, Camera c) {}

    public void onEnter() {}

    public void onLeave() {}

    /**
     * The simple class name, such as "LavaMode", serves as both the HUD header and the default
     * key.
     */
    public final String getName() {
        return getClass().getSimpleName();
    }

    public String getKey() {
        return getName();
    }

    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        DrawUtils.drawText(sb, font, getName(), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 45, Align.left);
        textY = 40f;
    }

    public void drawWorldSpace(SpriteBatch sb, Camera camera) {}

    /**
     * This String overload draws the text. The int and Object overloads convert their value with
     * String.valueOf. A boolean or float argument cannot widen to int, so it is boxed and goes
     * through the Object overload, printing values like "true" or "2.0", and a null prints "null".
     */
    protected void text(SpriteBatch sb, String key, String value) {
        font.draw(sb, key + ": " + value, -Gdx.graphics.getWidth() / 2 + 10 + textX, Gdx.graphics.getHeight() / 2 - 25 - textY);
        textY += 20f;
    }

    protected void text(SpriteBatch sb, String key, int value) {
        text(sb, key, String.valueOf(value));
    }

    protected void text(SpriteBatch sb, String key, Object value) {
        text(sb, key, String.valueOf(value));
    }

    public void handleKeys(Camera camera) {
        // HashMap iteration order is not defined, so when several keys are released in the same
        // frame their commands may run in any order.
        for (Map.Entry<Integer, Command> c : commands.entrySet()) {
            if (InputUtils.isKeyReleased(c.getKey())) {
                c.getValue().action();
            }
        }
    }

    public Screen handleClick(Camera camera) {
        return null;
    }

    public Screen handleRightClick(Camera camera) {
        return null;
    }

    public void handlePress(Camera camera) {}


    public interface Command {

        void action();
    }
}
