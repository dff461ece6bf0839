/*
 * Looks up menu and dialog strings from two libGDX bundles, loading both on the first lookup.
 * clear only resets the loaded flag, so the next lookup builds both bundles again. A missing key
 * prints its stack trace and returns the key with "[REPLACE]" in front instead of throwing.
 */
package I18n;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;
import java.util.MissingResourceException;

public class I18nManager {
    private static I18NBundle menusBundle;

    private static I18NBundle dialogsBundle;

    private static boolean isSetup = false;

    private static void setup() {
        if(!isSetup) {
            // The locale is fixed to English rather than taken from the device.
            Locale locale = new Locale("en");
            menusBundle = I18NBundle.createBundle(Gdx.files.internal("I18n/menus"), locale);
            dialogsBundle = I18NBundle.createBundle(Gdx.files.internal("I18n/dialogs"), locale);
            isSetup = true;
        }
    }

    public static String getMenu(String id) {
        setup();

        try {
            return menusBundle.get(id);
        } catch (MissingResourceException mre) {
            mre.printStackTrace();
            return "[REPLACE]" + id;
        }
    }

    public static void clear() {
        isSetup = false;
    }

    public static String getDialog(String id) {
        setup();

        try {
            return dialogsBundle.get(id);
        } catch (MissingResourceException mre) {
            mre.printStackTrace();
            return "[REPLACE]" + id;
        }
    }
}
