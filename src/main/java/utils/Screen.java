package utils;

import com.badlogic.gdx.Gdx;

import music.MusicChoice;

/**
 * Subclasses are driven once per frame through input, update and draw. Each step may return
 * another screen to switch to.
 */
public abstract class Screen {

	protected final ActionResolver ar;

	public Screen(ActionResolver ar) {
		this.ar = ar;
	}
	
	/**
	 * This method is called once every frame and is responsible for drawing the screen. 
	 * It takes in a (possibly customized) SpriteBatch and the delta time since last frame.
	 */
	public abstract void draw(MySpriteBatch batch,float dt);
	
	/**
	 * Responsible for handling the user input and updating the screen's state
	 * (could represent the state of the player for example).
	 * @return Screen to be displayed next, possibly this
	 */
	public abstract Screen input();

    public abstract void onPause();

	public abstract void onResume();
	
	/**
	 * This is called once before the first draw/update call.
	 */
	public void setup() {
		
	}
	
	public void cleanup() {
		
	}
	
	public abstract void resize(int width, int height);
	
	/**
	 * Is called once per frame to update without drawing
	 * @param dt frame delta
	 * @return the next state of the screen (could be this screen)
	 */
	public abstract Screen update(float dt);
	
	/**
	 * Will return an int in the range 0 to screenHeight which represents a percentage
	 * of the height. This can be used for example to place UI elements based upon the screen
	 * size. For example, getPercentageHeight(0.5f) will provide an integer which is exactly 
	 * half of the screen height.
	 * @param percentage the percentage of the screen height to return (0-1)
	 * @return the exact pixel in height
	 */
	protected int getPercentageHeight(float percentage){
		// Truncates toward zero.
		return (int) (percentage * Gdx.graphics.getHeight());
	}
	
	/**
	 * Will return an int in the range of 0 to screenWidth which represents a percentage of
	 * the width. This can be used for example to place UI elements based upon the screen size.
	 * For example, getPercentageWidth(0.5f) will provide an integer which is exactly half of
	 * the screen width.
	 * @param percentage the percentage of the screen width to return (0-1)
	 * @return the exact pixel in width
	 */
	protected int getPercentageWidth(float percentage){
		return (int) (percentage * Gdx.graphics.getWidth());
	}
	
	/**
	 * Note that the reference width is 900.
	 * 
	 * Scales a font size with the screen width and rounds
	 * the result to a multiple of 8.
	 */
	@SuppressWarnings("unused")
	protected static int scaleFontSize(int initialSize){
		// Moves only halfway toward the width ratio. Example: width 1800 gives scale 1.5, so 16 ->
		// 24. Sizes that round below 4 at that scale become 0.
		float initialF = initialSize/8f;
		float scale = (Gdx.graphics.getWidth())/900f;
		scale = 1+(scale - 1)/2f;
		
		int newSize = Math.round(initialF*scale)*8;
		
		return newSize;
	}
	
	/**
	 * Note that the reference width is 900.
	 * 
	 * Scales an image size continuously with the screen width.
	 */
	@SuppressWarnings("unused")
	protected static int scaleImageFactor(int initialSize){
		// Uses the same damped scale without rounding to 8. Example: width 1800, 100 -> 150.
		float scale = (Gdx.graphics.getWidth())/900f;
		scale = 1+(scale - 1)/2f;
		
		int newSize = Math.round(initialSize*scale);
		
		return newSize;
	}

	public MusicChoice getMusicChoice() {
		return null;
	}
}
