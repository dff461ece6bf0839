package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import servicelocator.SL;

import utils.MathUtils;
import utils.MySpriteBatch;
import utils.VisualArea;

/**
 * Represents an Entity in the Game. This is just the base-class.
 * <p/>
 * A subclass has a representation for drawing and some logic in the update routine.
 * Its EntityData holds the data that gets persisted; the Entity is created from that data again when loading.
 */
public abstract class Entity<Data extends Entity.EntityData> {
	
	/**
	 * One vector is shared by every representation, so each getPixelPositionTMP call overwrites
	 * the previous result; use it before calling again.
	 */
	private static Vector2 tmp = new Vector2();
	
	private Representation representation = null;
	protected final Data d;
	protected Body body;
	private final IDestroyCallback dcb;
	
	/**
	 * @param d   Data to make this class.
	 * @param dcb if it is known that this entity will die in future, this will get told
	 */
	public Entity(Data d, IDestroyCallback dcb) {
		this.d = d;
		this.dcb = dcb;
		// This runs inside the base constructor, before subclass fields are set, so createBody may
		// use only position; subclasses can attach fixtures in their own constructors.
		body = createBody(d.position);
		
	}
	
	public Representation getRepresentation() {
		return representation;
	}
	
	public void setRepresentation(Representation r) {
		this.representation = r;
	}
	
	public Data getData() {
		return d;
	}
	
	public final void onResume() {
		if (representation != null) representation.recreate();
	}
	
	/**
	 * Creates the Box2D-Body for this Entity. Has to be implemented by every possible class. Is called from the Constructor.
	 */
	protected abstract Body createBody(Vector2 position);
	
	/**
	 * Removes this Entity from the game. May set members to null so there are no memory-leaks.
	 * <p/>
	 * Destroy() has to be called from YOU when wanting it!
	 */
	public void destroy(boolean silent) {
		// body is null afterwards, so update() and move_() must not be called after destroy.
		SL.get(Simulator.class).destroyBody(body, silent);
		body = null;
		
		if (dcb != null) dcb.onDestroy(this);
	}
	
	/**
	 * @return often the position (feet) of this Entity (but maybe sometimes the position of the eyes or whatever).
	 * This is only a hint for other Entities.
	 * This is a MUTABLE Vector2 and for the Body used as a basis.
	 */
	public Vector2 getPosition() {
		return d.position;
	}
	
	public void move_(float dx, float dy) {
		// The body moves first and the data position is copied from it, keeping the two in step.
		body.setTransform(body.getPosition().x + dx, body.getPosition().y + dy, body.getAngle());
		d.position.set(body.getPosition());
	}
	
	private boolean requestResortZ = false;
	
	public int getZ() {
		return 0;
	}
	
	/**
	 * Call this when the Z of this entity changed.
	 */
	protected void requestResortZ() {
		requestResortZ = true;
	}
	
	public boolean isRequestingResortZ() {
		// Reading the flag also clears it, so each resort request is seen exactly once.
		boolean tmp = requestResortZ;
		requestResortZ = false;
		return tmp;
	}
	
	/**
	 * @return true if this entity died and should be removed.
	 */
	public abstract boolean isDead();
	
	/**
	 * Updates this entity. Once per frame.
	 *
	 * @param dTime the elapsed time
	 */
	public void update(float dTime) {
		// The persisted position follows the physics body every frame.
		d.position.set(body.getPosition());
	}
	
	public static abstract class Representation {
		protected VisualArea visualArea;
		
		/**
		 * Draws this entity.
		 *
		 * @param sb The Spritebatch to draw so.
		 * @param c  the Camera.
		 */
		public void draw(MySpriteBatch sb, Camera c) {
		}
		
		/**
		 * Same as draw(), but comes later.
		 */
		public void drawFront(MySpriteBatch sb, Camera c) {
		}
		
		/**
		 * Gets called with the same interval as update(). Say, once per frame.
		 *
		 * @param dTime Time since the last call of this.
		 */
		public void update(float dTime) {
		}
		
		/**
		 * Recreates deletable stuff such as lights or particles.
		 */
		public void recreate() {
		}
		
		public VisualArea getVisualArea() {
			return visualArea;
		}
		
		/**
		 * Will store the result in a static Vector2.
		 *
		 * @return Position in the world pixelwise!
		 */
		protected Vector2 getPixelPositionTMP(Vector2 SIPosition, float dx, float dy, boolean round) {
			return getPixelPositionTMP(SIPosition.x, SIPosition.y, dx, dy, round);
		}
		
		/**
		 * Will store the result in a static Vector2.
		 *
		 * @return Position in the world pixelwise!
		 */
		protected Vector2 getPixelPositionTMP(Vector2 SIPosition, float dx, float dy, boolean roundX, boolean roundY) {
			return getPixelPositionTMP(SIPosition.x, SIPosition.y, dx, dy, roundX, roundY);
		}
		
		/**
		 * Will store the result in a static Vector2.
		 *
		 * @return Position in the world pixelwise!
		 */
		protected Vector2 getPixelPositionTMP(float sx, float sy, float dx, float dy, boolean round) {
			return getPixelPositionTMP(sx, sy, dx, dy, round, round);
		}
		
		/**
		 * Will store the result in a static Vector2.
		 *
		 * @return Position in the world pixelwise!
		 */
		protected Vector2 getPixelPositionTMP(float sx, float sy, float dx, float dy, boolean roundX, boolean roundY) {
			// This converts meters to pixels at 8 px per meter, then adds dx and dy in pixels; for
			// example, (2.5, 1) with dx -3 and dy 0 gives (17, 8). Rounding, if requested, comes
			// last.
			tmp.set(sx, sy);
			tmp.x *= 8f;
			tmp.y *= 8f;
			tmp.x += dx;
			tmp.y += dy;
			if (roundX) tmp.x = Math.round(tmp.x);
			if (roundY) tmp.y = Math.round(tmp.y);
			return tmp;
		}
	}
	
	public static abstract class EntityData {
		/**
		 * Position in world coordinates(meters!).
		 */
		@Element
		public final Vector2 position = new Vector2();
		
		/**
		 * Used to identify this object across persists and Links.
		 */
		@Attribute
		public final long sid;
		
		public EntityData(Vector2 position, long sid) {
			// The position is copied, not shared, and a sid of 0 requests a freshly generated ID.
			this.position.set(position);
			if (sid == 0) this.sid = MathUtils.createID();
			else this.sid = sid;
		}
		
		public void fullLink(HashMap<EntityData, Entity<?>> linkData) {
		}
		
		public void incrementalLink(HashMap<EntityData, Entity<?>> ede) {
		}
		
		public int getPersistencePriority() {
			return 0;
		}
	}
	
	/**
	 * @return a sid that is unique and the same at the same entity.
	 */
	public long getSID() {
		return d.sid;
	}
	
	public static interface IDestroyCallback<E extends Entity<? extends EntityData>> {
		/**
		 * Called by Entity on death, if the IDestroyCallback was given to the Entity.
		 *
		 * @param entity the Entity that will die.
		 */
		public void onDestroy(E entity);
	}
}
