/*
 * On-screen touch controls. input() maps up to two touch points onto button zones in the lower
 * half of the screen and merges them with DPAD and keyboard keys before calling the Control
 * setters. draw() renders the buttons of enabled inputs and highlights pressed ones from the
 * fields input() set last. For that reason, draw() shows the current frame only when it runs after
 * input().
 */
package control;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import utils.ActionResolver;
import utils.DrawUtils;
import utils.TextureLoader;

public class MobileControl extends Control {
	/**
	 * Width in pixels of each touch zone. It also caps the size of the drawn icons.
	 */
	private final float	buttonSize;
	
	private final TextureRegion	buttonLeft		= TextureLoader.loadPacked("hud", "mobileButtonLeft");
	private final TextureRegion	buttonRight		= TextureLoader.loadPacked("hud", "mobileButtonRight");
	private final TextureRegion	buttonA			= TextureLoader.loadPacked("hud", "mobileButtonA");
	private final TextureRegion	buttonB			= TextureLoader.loadPacked("hud", "mobileButtonB");
	private final TextureRegion	buttonMinimap	= TextureLoader.loadPacked("hud", "mobileButtonMinimap");
	private final TextureRegion	buttonPressedBG	= TextureLoader.loadPacked("hud", "mobileButtonPressedBG");
	
	private boolean	left			= false;
	private boolean	right			= false;
	private boolean	actionA			= false;
	private boolean	actionB			= false;
	private boolean	openMinimap		= false;
	
	private boolean openMinimapPressed = false;
	
	public MobileControl(float buttonSize) {
		this.buttonSize = buttonSize;
	}

	@Override
	public void input(ActionResolver ar) {
		// Cleared on each call so that an input reads as false once nothing presses it.
		openMinimap = false;
		actionB		= false;
		actionA		= false;
		right		= false;
		left		= false;
		
		// Only pointers 0 and 1 are checked. libGDX measures y from the top, so y above half the
		// height is the lower half. Example with width 800 and buttonSize 100: x up to 100 is
		// left, up to 200 is right, 700 and above is action A, and 600 to 699 is action B. Touches
		// between 200 and 600 do nothing. In the upper half, x of 700 or more arms the minimap.
		for(int i=0; i<2; i++) if( Gdx.input.isTouched(i) ) {
			int x = Gdx.input.getX(i);
			int y = Gdx.input.getY(i);

			if( y > Gdx.graphics.getHeight()/2 ) {
				if( x <= this.buttonSize ) {
					left = true;
				}
				else
				if( x <= this.buttonSize*2 ) {
					right = true;
				}
				else
				if( x >= Gdx.graphics.getWidth() - this.buttonSize ) {
					actionA = true;
				}
				else
				if( x >= Gdx.graphics.getWidth() - this.buttonSize*2 ) {
					actionB = true;
				}
			} else if(x >= Gdx.graphics.getWidth() - this.buttonSize) {
				openMinimapPressed = true;
			}
		}
		// The minimap opens only when no pointer is touching after its zone was touched, so it
		// acts on release like the desktop TAB key.
		if(openMinimapPressed && !Gdx.input.isTouched()) {
			openMinimap = true;
			openMinimapPressed = false;
		}

		if( Gdx.input.isKeyPressed(Keys.DPAD_CENTER) ) actionA = true;
		if( Gdx.input.isKeyPressed(Keys.BUTTON_X) ) actionB = true;
		// Left takes precedence when both directions are held.
		if( Gdx.input.isKeyPressed(Keys.DPAD_LEFT) ) left = true;
		else if( Gdx.input.isKeyPressed(Keys.DPAD_RIGHT) ) right = true;
		if( Gdx.input.isKeyPressed(Keys.BUTTON_SELECT) ) openMinimap = true;
		
		if( Gdx.input.isKeyPressed(Keys.SPACE) || Gdx.input.isKeyPressed(Keys.UP) || Gdx.input.isKeyPressed(Keys.X) ) actionA = true;
		if( Gdx.input.isKeyPressed(Keys.Y) || Gdx.input.isKeyPressed(Keys.Z) || Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) ) actionB = true;
		if( Gdx.input.isKeyPressed(Keys.LEFT) ) left = true;
		else if( Gdx.input.isKeyPressed(Keys.RIGHT) ) right = true;
		if( Gdx.input.isKeyPressed(Keys.TAB) ) openMinimap = true;
		
		setRight(right);
		setLeft(left);
		setActionA(actionA);
		setActionB(actionB);		
		if( openMinimap ) openMinimap();
	}
	
	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// Bounds lie half the screen size either side of zero, so all positions are measured from
		// the screen centre.
		float left		= -Gdx.graphics.getWidth()/2;
		float right		= +Gdx.graphics.getWidth()/2;
		float bottom	= -Gdx.graphics.getHeight()/2;
		float top		= +Gdx.graphics.getHeight()/2;
		
		float offset			= this.buttonSize/2;
		// Icons are never drawn larger than their texture. Example: buttonSize 150 with a region
		// 128 wide draws at 128.
		float drawnButtonSize	= Math.min(this.buttonSize, buttonLeft.getRegionWidth());
		// The pressed highlight covers the bottom quarter of the screen height.
		float bgHeight			= Gdx.graphics.getHeight()/4;
		
		if( isLeftEnabled() ) {
			if( this.left ) DrawUtils.drawStretched(sb, buttonPressedBG, left, bottom, buttonSize, bgHeight);
			DrawUtils.drawStretched(sb, buttonLeft, left + offset - drawnButtonSize/2, bottom + 20, drawnButtonSize);
		}
		if( isRightEnabled() ) {
			// offset*2 equals buttonSize, so this highlight starts one button width in, matching
			// the touch zone from buttonSize to 2*buttonSize. The icon is centred at 1.5 button
			// widths.
			if( this.right ) DrawUtils.drawStretched(sb, buttonPressedBG, left + offset*2, bottom, buttonSize, bgHeight);
			DrawUtils.drawStretched(sb, buttonRight, left + offset*3 - drawnButtonSize/2, bottom + 20, drawnButtonSize);
		}
		
		if( isActionAEnabled() ) {
			if( this.actionA ) DrawUtils.drawStretched(sb, buttonPressedBG, right - buttonSize, bottom, buttonSize, bgHeight);
			DrawUtils.drawStretched(sb, buttonA, right - offset - drawnButtonSize/2, bottom + 20, drawnButtonSize);
		}
		if( isActionBEnabled() ) {
			if( this.actionB ) DrawUtils.drawStretched(sb, buttonPressedBG, right - buttonSize*2, bottom, buttonSize, bgHeight);
			DrawUtils.drawStretched(sb, buttonB, right - offset*3 - drawnButtonSize/2, bottom + 20, drawnButtonSize);
		}
		
		if( isMinimapEnabled() ) {
			// Sits in the top-right corner with a 20 pixel margin. It has no pressed highlight.
			DrawUtils.drawStretched(sb, buttonMinimap, right - drawnButtonSize - 20, top - 20 - drawnButtonSize, drawnButtonSize);
		}

	}
}
