/*
 * Supplies a new DesktopSettings, carrying its initializer defaults, as the parser's fallback.
 */
package settings;

public class DesktopSettingsParser extends SettingsParser<DesktopSettings> {
	@Override
	protected DesktopSettings createDefaultSettings() {
		return new DesktopSettings();
	}
}
