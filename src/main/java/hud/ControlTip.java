/*
 * Renders one on-screen hint of the form "Press/Hold/Drag <button> to <text>" inside a nine-patch
 * box near the given point. The button image comes from either a desktop key set or a mobile
 * button set. The desktop set is used when the app runs on desktop and DSM does not force mobile
 * controls. The ttl field drives a one-second fade-in while it is within one second of TTL and a
 * one-second fade-out in its last second.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import debug.DSM;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.ScaledNinePatch;
import utils.TextureLoader;

public class ControlTip {

	/**
	 * Chooses the verb drawn first on the line.
	 */
	public enum ControlTipType {
		Press, Hold, Drag
	}

	/**
	 * Picks which pair of desktop and mobile textures draw shows.
	 */
	public enum ControlTipButton {
		Left, Right, ActionA, ActionB, LeftRight, Minimap
	}
	
	public ControlTip(float ttl, ControlTipType type,
			ControlTipButton button, String text, int index) {
		// The starting ttl is compared against TTL for fading, so passing TTL makes a tip start
		// fully transparent.
		this.ttl = ttl;
		this.type = type;
		this.button = button;
		this.text = text;
		this.index = index;
	}

	public void draw(SpriteBatch sb, Camera c, float x, float y) {
		// Box scale follows camera zoom, rounded and never below 1: base zoom 3 gives round(2) =
		// 2, and base zoom 1 gives round(0.67), which is 1.
		this.controlTipBG.setScale(Math.max(1, Math.round(c.getBaseZoomfactor() / 1.5f)));

		// Fade-in: ttl 4.6 gives alpha 0.4. Fade-out: alpha equals ttl. Between the two, the batch
		// tint is left as it is.
		if(ControlTip.TTL - this.ttl < 1f) {
			 sb.setColor(1, 1, 1,
					 ControlTip.TTL - this.ttl);
			 this.controlTipFont.setColor(70f / 255f, 66f / 255f, 45f / 255f,
					 ControlTip.TTL - this.ttl);
		}
		else if(this.ttl < 1f) {
			 sb.setColor(1, 1, 1, this.ttl);
			 this.controlTipFont.setColor(70f / 255f, 66f / 255f, 45f / 255f,
					 this.ttl);
		}
		else
			this.controlTipFont.setColor(70f / 255f, 66f / 255f, 45f / 255f, 1f);

		TextureRegion desktopButton = null;
		TextureRegion mobileButton = null;
		float buttonWidth = 0;
		switch(this.button) {
			case ActionA:
				desktopButton = this.buttonDesktopActionA;
				mobileButton = this.buttonMobileActionA;
				break;
			case ActionB:
				desktopButton = this.buttonDesktopActionB;
				mobileButton = this.buttonMobileActionB;
				break;
			case Left:
				desktopButton = this.buttonDesktopLeft;
				mobileButton = this.buttonMobileLeft;
				break;
			case LeftRight:
				desktopButton = this.buttonDesktopLeftRight;
				mobileButton = this.buttonMobileLeftRight;
				break;
			case Right:
				desktopButton = this.buttonDesktopRight;
				mobileButton = this.buttonMobileRight;
				break;
			case Minimap:
				desktopButton = this.buttonDesktopMinimap;
				mobileButton = this.buttonMobileMinimap;
				break;
			default:
				break;
		}
		// Mobile images are shown at two thirds of their size, so a 60-pixel-wide button takes 40;
		// the same test picks the texture drawn below.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls())
			buttonWidth = desktopButton.getRegionWidth();
		else
			buttonWidth = mobileButton.getRegionWidth() / 1.5f;

		String s = " to ";
		String type = this.type == ControlTipType.Hold ? "Hold"
				: this.type == ControlTipType.Drag ? "Drag" : "Press";
		// Width of the whole line: verb, one space advance, button, " to " and the tip text.
		float lineWidth = new GlyphLayout(this.controlTipFont,
				type).width +
			this.controlTipFont.getData().spaceXadvance +
			buttonWidth +
			new GlyphLayout(this.controlTipFont,
					s).width +
			new GlyphLayout(this.controlTipFont,
					this.text).width;
		// Adds 36 scaled units of horizontal padding (6 × 2 × 3); the height below gets 15 scaled
		// units (6 × 2.5).
		float bgWidth = lineWidth + this.controlTipBG.getScale() *
				ControlTip.PATCHSIZE * 2 * 3;
		float lineHeight = this.controlTipFont.getLineHeight();
		float bgHeight = lineHeight + this.controlTipBG.getScale() *
				ControlTip.PATCHSIZE * 2.5f;

		// The text starts at lx and the box 18 scaled units further left, giving 18 scaled units
		// of margin on each side. The box is centred at x − 18 × scale − 10; with scale 2 that is
		// x − 46.
		float lx = x - (lineWidth / 2f + this.controlTipBG.getScale() *
				ControlTip.PATCHSIZE * 3) - 10;
		// Text is placed 3 scaled units above y, and the box bottom 4 below that, which puts it at
		// y − scale.
		float ly = y + this.controlTipBG.getScale() * 3;
		this.controlTipBG.draw(sb, lx - this.controlTipBG.getScale() *
						ControlTip.PATCHSIZE * 3,
				ly - this.controlTipBG.getScale() * 4,
				bgWidth, bgHeight);

		DrawUtils.drawText(sb, this.controlTipFont, type, lx, ly, Align.left);
		// Advances past the verb and one space, matching the widths summed into lineWidth.
		lx += new GlyphLayout(this.controlTipFont, type).width;
		lx += this.controlTipFont.getData().spaceXadvance;

		if(Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls())
			DrawUtils.draw(sb, desktopButton,
					lx, ly + desktopButton.getRegionHeight() / 2 - 5);
		else
			DrawUtils.drawStretched(sb, mobileButton, lx,
					ly + desktopButton.getRegionHeight() / 2 - 5, buttonWidth,
					mobileButton.getRegionHeight() / 1.5f);

		lx += buttonWidth;

		DrawUtils.drawText(sb, this.controlTipFont, s, lx, ly, Align.left);
		lx += new GlyphLayout(this.controlTipFont, s).width;

		DrawUtils.drawText(sb, this.controlTipFont, this.text, lx, ly, Align.left);

		// Restores white on the batch and font so later draws with them are not tinted or faded.
		sb.setColor(Color.WHITE);
		this.controlTipFont.setColor(Color.WHITE);
	}

	/**
	 * Base border size of the nine-patch and the unit for all padding computed in draw.
	 */
	private static final int PATCHSIZE = 6;
	/**
	 * Reference for the fade-in: alpha rises as ttl drops from TTL to TTL − 1.
	 */
	public static final float TTL = 5f;
	/**
	 * Remaining lifetime; this class only reads it, and it is package-visible so other hud code
	 * can change it.
	 */
	float ttl;
	private final ControlTipType type;
	private final ControlTipButton button;
	private final String text;
	final int index;

	private BitmapFont controlTipFont =
			FontLoader.load("plantagenet.ttf", FontUtils.scaleFontSize(20));
	private final ScaledNinePatch controlTipBG = new ScaledNinePatch(
			TextureLoader.loadPacked("hud", "controlTipBG"),
			PATCHSIZE, PATCHSIZE, PATCHSIZE + 5, PATCHSIZE + 5);

	private final TextureRegion buttonDesktopLeft =
			TextureLoader.loadPacked("hud", "desktopKeyLeft");
	private final TextureRegion buttonDesktopLeftRight =
			TextureLoader.loadPacked("hud", "desktopKeyLeftRight");
	private final TextureRegion buttonDesktopRight =
			TextureLoader.loadPacked("hud", "desktopKeyRight");
	private final TextureRegion buttonDesktopActionA =
			TextureLoader.loadPacked("hud", "desktopKeyActionA");
	private final TextureRegion buttonDesktopActionB =
			TextureLoader.loadPacked("hud", "desktopKeyActionB");
	private final TextureRegion buttonDesktopMinimap =
			TextureLoader.loadPacked("hud", "desktopKeyMinimap");

	private final TextureRegion buttonMobileLeft =
			TextureLoader.loadPacked("hud", "mobileButtonLeft");
	private final TextureRegion buttonMobileLeftRight =
			TextureLoader.loadPacked("hud", "mobileButtonLeftRight");
	private final TextureRegion buttonMobileRight =
			TextureLoader.loadPacked("hud", "mobileButtonRight");
	private final TextureRegion buttonMobileActionA =
			TextureLoader.loadPacked("hud", "mobileButtonA");
	private final TextureRegion buttonMobileActionB =
			TextureLoader.loadPacked("hud", "mobileButtonB");
	private final TextureRegion buttonMobileMinimap =
			TextureLoader.loadPacked("hud", "mobileButtonMinimap");
}
