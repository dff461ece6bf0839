/*
 * Abstract base for scripted NPCs that ride a rail as walkers but never move sideways on their
 * own. The constructor adds a body fixture and a circular fixture, then registers a contact
 * handler on the circle that offers an NPCActionToken to any touching IActor. Each update runs the
 * walker logic first and then advances that handler. Player-control callbacks are empty, so
 * control input has no effect, and initiateDialog starts the script named in the data.
 */
package entities.npcs;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.IControllable;

import entities.IActor;
import entities.ISpeaker;
import entities.advancedWalker.AdvancedWalker;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public abstract class NPC<Data extends NPC.NPCData> extends AdvancedWalker<Data> implements IScriptable, IControllable, ISpeaker {

	final SimpleActionTokenContactHandler atch;

	/**
	 * Token handed to actors touching the NPC's circle fixture; it keeps the NPC as source so the
	 * receiver can reach it.
	 */
	public class NPCActionToken implements IActor.IActionToken{
		//by holding a reference to the NPC all information inside the if statement can be considered valid
		public final NPC<Data> source;
		public NPCActionToken(NPC<Data> source){
			this.source = source;
		}
		
		@Override
		public boolean canBeActedOn(IActor actor) {
			//TODO implement indikator for "overlapping" NPCs	
			return true;
		}
		
	}
	
	
	public static class NPCData extends AdvancedWalkerData{
		@Attribute
		boolean facingRight;
		@Attribute
		private final String script;
		public NPCData(
				@Element(name = "position") Vector2 position, 
				@Attribute(name = "facingRight") boolean facingRight, 
				@Attribute(name = "script") String script, 
				@Attribute(name = "sid") long sid) {
			super(position, sid);
			this.facingRight = facingRight;
			this.script = script;
		}
	}
	
	/**
	 * cartOffset becomes the vertical offset of the rail cart, and the cart drops the walker off
	 * when the rail ends.
	 */
	public NPC(Data d, Vector2 size, float cartOffset, float offsetY) {
		super(d, null, new Vector2(0, cartOffset), RailCart.EndBehaviour.DropOff, offsetY);
		Box2DUtils.createWalkerFixture(body, size.x, size.y, 1.0f, 0f, FC.Neutral, new FC[]{FC.Solid}, false, this);
		// Only this circle fixture is given to the contact handler, so contacts on the body
		// fixture never produce an action token.
		Fixture sensor = Box2DUtils.createCircleFixture(body, 1, 1, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
		IActor.IActionToken actionToken = new NPCActionToken(this);
		atch =  SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, actionToken));
	}


	boolean isDead = false;
	private int z = 0;
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Runs after the walker update so the handler works with this frame's position.
		atch.update(dTime);
	}

	@Override
	public boolean isDead() {
		return isDead;
	}

	public void initiateDialog() {
		// A null or empty script name leaves the ScriptManager's current script untouched.
		if(((NPCData) d).script != null && !((NPCData) d).script.isEmpty() ){
			SL.get(ScriptManager.class).setScript(((NPCData) d).script);
		}		
	}
	

    /**
     * how NPCs react to ScriptObject
     *
     * @param so something the npc has to do
     */
    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		return super.actOn(so);
    }
	
	@Override
	protected boolean shouldLeaveRail() {
		// Returning false here, together with zero horizontal movement below, keeps the NPC parked
		// on its rail.
		return false;
	
	}

	@Override
	protected float moveXOnRail() {
	
		return 0;
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	protected boolean canEnterRail() {
		return true;
	}
	
	@Override
	protected float moveXInAir(float dTime, float oldVx) {
		// Reuses the on-rail value, so horizontal speed is zero in the air too.
		return moveXOnRail();
	}

	@Override
	protected float moveY(float dTime, float oldVy) {
		// Passing the old vertical speed through means this class adds no vertical movement of its
		// own.
		return oldVy;
	}
	
	@Override
	public void left(boolean on) {}
	@Override
	public void right(boolean on) {}
	@Override
	public void actionA(boolean on) {}
	@Override
	public void actionB(boolean on) {}
	@Override
	public void onControlStart() {}
	@Override
	public void onControlEnd() {}
	
	@Override
	public Vector2 getSpeechbubbleTip() {
		// Returns a new vector each call, 1.3 units above the NPC's position.
		return new Vector2(d.position.x, d.position.y+1.3f);
	}

	@Override
	public boolean isFacingRight() {
		return d.facingRight;
	}

	public float getTalkPositionX() {
		// Two units left of the NPC; paired with getTalkFacingRight returning true, a speaker
		// placed there faces toward the NPC.
		return d.position.x - 2;
	}
	
	
	public boolean getTalkFacingRight() {
		return true;
	}
}
