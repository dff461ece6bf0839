/*
 * Turns contact with a static plate into an on/off trigger signal. The constructor adds one
 * fixture to a static body and registers four contact handlers for it with the simulator's contact
 * listener: one for the hero, one for transport boxes and one for each of two spiker types. Each
 * update polls those handlers, stores whether the plate is pressed, and passes that state to the
 * single registered callback. The style in the data picks one of two representations, which read
 * the same pressed flag to lower the plate sprite and show a light.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.enemies.Spiker;
import entities.enemies.Spiker2;
import entities.hero.Hero;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.BeginEndContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class PressurePlate extends Entity<PressurePlate.PressurePlateData> implements ITrigger {

	public PressurePlate(PressurePlateData data) {
		super(data, null);
		
		// Links the data back to this plate, so getTrigger on the data returns it.
		data.setTrigger(this);
		
		// There is no default branch, and a null style throws NullPointerException when Java
		// switches on a null enum.
		switch (data.style) {
		case Plain:
			setRepresentation(new PlainPressurePlateRepresentation());
			break;
		case Wooden:
			setRepresentation(new WoodenPressurePlateRepresentation());
			break;
		}

		// All four contact handlers below watch this one fixture.
		Fixture main = Box2DUtils.createPolygonFixture(body, 1.8f, 0.2f, new Vector2(), 0, 0, FC.Neutral, new FC[] {FC.Hero, FC.Neutral, FC.Enemy}, true, this);
		
		// Returning false from removeMe keeps each handler registered for as long as the plate
		// exists.
		isHitHeroCH = new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			@Override
			public boolean removeMe() {
				return false;
			}
		}; 
		SL.get(Simulator.class).getContactListener().addHandler(isHitHeroCH);

		isHitTPCH = new FixtureFixtureContactHandler<TransportBox>(main, TransportBox.class) {
			@Override
			public boolean removeMe() {
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitTPCH);

		isHitSpikerCH = new FixtureFixtureContactHandler<Spiker>(main, Spiker.class) {
			@Override
			public boolean removeMe() {
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitSpikerCH);
		
		isHitSpiker2CH = new FixtureFixtureContactHandler<Spiker2>(main, Spiker2.class) {
			@Override
			public boolean removeMe() {
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitSpiker2CH);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// The pressed state is recomputed every frame from the four handlers. It becomes false on
		// the first update after the last contact of any kind ends.
		if (isHitHeroCH.isHitting() || isHitTPCH.isHitting() || isHitSpikerCH.isHitting() || isHitSpiker2CH.isHitting())
			isPressed = true;
		else
			isPressed = false;
		
		// The callback runs on every update, not only when the state changes, so it receives On or
		// Off repeatedly.
		if (this.cb != null)
			this.cb.onTrigger(isPressed ? TriggerState.On : TriggerState.Off);
	}

	
	@Override
	protected Body createBody(Vector2 position) {
		// A static body never moves, so both representations draw from the fixed d.position.
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		// The plate is never reported dead.
		return false;
	}

	/**
	 * Draws the same layout as the plain style and differs only in its plate and base textures.
	 */
	private class WoodenPressurePlateRepresentation extends Representation {
		public WoodenPressurePlateRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2f, 1f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			// When pressed, the plate sprite is drawn 2 pixels lower, at offset (-6, -2) instead
			// of (-6, 0). The base is drawn afterwards, so it covers the plate where the two
			// overlap.
			Vector2 pp = getPixelPositionTMP(d.position, -6.0f, isPressed ? -2 : 0, false);
			DrawUtils.draw(sb, plate, pp.x, pp.y);

			pp = getPixelPositionTMP(d.position, -7.0f, -6, false);
			DrawUtils.draw(sb, base, pp.x, pp.y);

			// The light is drawn only while pressed, on top of both the plate and the base.
			if (isPressed) {
				pp = getPixelPositionTMP(d.position, -1.0f, -4, false);
				DrawUtils.draw(sb, light, pp.x, pp.y);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		private final TextureRegion plate = TextureLoader.loadPacked("entities", "pressurePlateWood");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "pressurePlateBaseWood");
		private final TextureRegion light = TextureLoader.loadPacked("entities", "pressurePlateLight");
	}

	/**
	 * Default-looking style with its own plate and base textures and the light texture shared with
	 * the wooden style.
	 */
	private class PlainPressurePlateRepresentation extends Representation {
		public PlainPressurePlateRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2f, 1f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			Vector2 pp = getPixelPositionTMP(d.position, -6.0f, isPressed ? -2 : 0, false);
			DrawUtils.draw(sb, plate, pp.x, pp.y);

			pp = getPixelPositionTMP(d.position, -7.0f, -6, false);
			DrawUtils.draw(sb, base, pp.x, pp.y);

			if (isPressed) {
				pp = getPixelPositionTMP(d.position, -1.0f, -4, false);
				DrawUtils.draw(sb, light, pp.x, pp.y);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		private final TextureRegion plate = TextureLoader.loadPacked("entities", "pressurePlate");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "pressurePlateBase");
		private final TextureRegion light = TextureLoader.loadPacked("entities", "pressurePlateLight");
	}

	/**
	 * Built by Simple XML from a position element and sid and style attributes.
	 */
	public static class PressurePlateData extends EntityData implements ITriggerData {

		@Override
		public ITrigger getTrigger() {
			return t;
		}

		private void setTrigger(ITrigger t) {
			this.t = t;
		}

		public enum Style {
			Plain,
			Wooden
		}

		public PressurePlateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "style") Style style) {
			super(position, sid);
			
			this.style = style;
		}
	
		/**
		 * Not serialized. It stays null until a PressurePlate is constructed from this data.
		 */
		private ITrigger t;
		@Attribute
		private Style style;
		

	}
	
	private final BeginEndContactHandler isHitHeroCH;
	private final BeginEndContactHandler isHitTPCH;
	private final BeginEndContactHandler isHitSpikerCH;
	private final BeginEndContactHandler isHitSpiker2CH;
	private boolean isPressed = false;
	/**
	 * Holds one receiver only. Each addCallback replaces the previous one.
	 */
	private ITriggerCallback cb;
	
	@Override
	public void addCallback(ITriggerCallback cb) {
		this.cb = cb;
	}
	
}
