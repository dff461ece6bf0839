/*
 * Plays real sectors through GameHarness and checks sector changes and scripted set pieces: map
 * edges, doors, a sky elevator, beamers, a wisp nest and a worm hole that lend control, bosses and
 * an apple cannon. changeWith holds a key until another IngameScreen replaces the current one,
 * lets the new sector settle and reads its SectorData through reflection. stepUntilControlling
 * waits until Control hands control to an entity of a given class. The tests then drive keys and
 * frames and assert on positions, save flags, the controlled entity and the entities present.
 */
package nubs;

import static nubs.GameHarness.hero;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;
import control.IControllable;

import entities.Entity;
import entities.EntityManager;
import entities.Wisp;
import entities.boss.dummyShield.DumberShield;
import entities.boss.dummyShield.DummyShield;
import entities.boss.heli.Heli;
import entities.boss.heli.HeliMine;
import entities.worm.IWormTarget;
import entities.hero.Hero;
import entities.minigame.Apple;
import entities.worm.Worm;

import ingame.AbstractIngameScreen;
import ingame.IngameScreen;

import org.junit.jupiter.api.Test;

import persistence.player.SaveManager;

import servicelocator.SL;


import world.World;

class TravelTest {
	/** holds the key (if any) until the game is in another sector's screen, then lets the new sector settle */
	static World.SectorData changeWith(GameHarness h, int key, int frames) {
		Object s = h.screen();
		// Callers pass -1 when they have already triggered the change with other input; that value
		// is still added to and removed from the key set.
		h.keys.add(key);
		// Keeps stepping while the old screen is shown or the new screen is not yet an
		// IngameScreen, so any screen in between does not end the wait.
		for (int i = 0; i < frames && (h.screen() == s || !(h.screen() instanceof IngameScreen)); i++) {
			h.step(1);
			try { Thread.sleep(h.screen() == s ? 0 : 5); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		h.keys.remove(key);
		assertNotSame(s, h.screen(), "sector changes");
		// Ninety frames to settle before the SectorData is read from the private sd field.
		h.step(90);
		try {
			java.lang.reflect.Field f = AbstractIngameScreen.class.getDeclaredField("sd");
			f.setAccessible(true);
			return (World.SectorData) f.get(h.screen());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	void leaverAtTheMapEdgeLeadsToTheNeighbourSector() {
		GameHarness h = new GameHarness();
		h.play(60, 10, 34, 4);
		World.SectorData sd = changeWith(h, Input.Keys.RIGHT, 600);
		assertEquals(61, sd.x);
		assertEquals(10, sd.y);
		// The hero must enter the right-hand neighbour near its left edge, two tiles in.
		assertEquals(2, hero().getPosition().x, 0.5f, "at the entrance by the left edge");
		assertEquals(4, hero().getPosition().y, 1f);
	}

	@Test
	void leavingASectorFreesTheArtOfItsMap() {
		GameHarness h = new GameHarness();
		h.play(60, 10, 34, 4);
		// Keeps a handle on the old MapRepresentation so its stones Pixmap can be checked after
		// the change; the new map's Pixmap must still be live.
		Object art = GameHarness.field(GameHarness.field(h.screen(), "map"), "representation");
		changeWith(h, Input.Keys.RIGHT, 600);
		assertTrue(((com.badlogic.gdx.graphics.Pixmap) GameHarness.field(art, "stones")).isDisposed());
		assertFalse(((com.badlogic.gdx.graphics.Pixmap) GameHarness.field(GameHarness.field(GameHarness.field(h.screen(), "map"), "representation"), "stones")).isDisposed());
	}

	@Test
	void doorLeadsToTheDoorOfTheSectorAbove() {
		GameHarness h = new GameHarness();
		h.play(62, 10, 10, 4);
		World.SectorData sd = changeWith(h, Input.Keys.RIGHT, 600);
		assertEquals(62, sd.x);
		assertEquals(11, sd.y);
		assertEquals(20 + 4, hero().getPosition().x, 1f, "ran in from the door below");
		assertEquals(4, hero().getPosition().y, 1f);
	}

	@Test
	void skyElevatorGoesDownToItsBasketAndBackUp() {
		GameHarness h = new GameHarness();
		h.play(63, 11, 19, 4);
		h.step(30);
		// X near the elevator starts the ride down to the sector with y=10; changeWith with -1
		// only waits for it.
		h.hold(Input.Keys.X, 5);
		World.SectorData sd = changeWith(h, -1, 900);
		assertEquals(10, sd.y);
		// 300 frames for the basket ride before checking that the hero stands at x=20.
		h.step(300);
		assertEquals(20, hero().getPosition().x, 0.5f, "rode down in the basket");
		assertEquals(4, hero().getPosition().y, 1f);
		h.hold(Input.Keys.X, 5);
		sd = changeWith(h, -1, 900);
		assertEquals(11, sd.y);
		h.step(300);
		assertEquals(20, hero().getPosition().x, 0.5f, "rode up to the top");
		assertEquals(4, hero().getPosition().y, 1f);
		h.hold(Input.Keys.RIGHT, 30);
		assertTrue(hero().getPosition().x > 21, "walks off");
	}

	@Test
	void scriptedChangeGoesToTheDefaultSpawnpoint() {
		GameHarness h = new GameHarness();
		// A scripted change ignores where the hero left and places it at x=30 in sector (61,10).
		h.play(64, 10, 5, 4);
		World.SectorData sd = changeWith(h, Input.Keys.RIGHT, 600);
		assertEquals(61, sd.x);
		assertEquals(10, sd.y);
		assertEquals(30, hero().getPosition().x, 0.5f);
	}

	@Test
	void beamerTakesTheHeroToTheChosenSectorsBeamer() {
		GameHarness h = new GameHarness();
		h.play(66, 10, 31, 4);
		h.step(30);
		h.hold(Input.Keys.X, 5);
		h.step(120);
		// The console in sector (66,10) must be switched on first; SaveManager keeps that flag
		// when play moves to another sector.
		assertTrue(SaveManager.isBeamerEnabled(6610003L), "console in the east switched on");
		h.play(65, 10, 12, 4);
		h.step(30);
		h.hold(Input.Keys.X, 5);
		h.step(120);
		h.hold(Input.Keys.RIGHT, 60);
		h.hold(Input.Keys.X, 5);
		h.step(300);
		h.hold(Input.Keys.RIGHT, 5);
		h.hold(Input.Keys.X, 5);
		World.SectorData sd = changeWith(h, -1, 900);
		assertEquals(66, sd.x);
		h.step(300);
		assertEquals(25, hero().getPosition().x, 0.5f, "came out of the east beamer");
		h.hold(Input.Keys.RIGHT, 30);
		assertTrue(hero().getPosition().x > 26, "walks off");
	}

	@Test
	void beamerOpensOnlyWithItsConsoleOnAndXOnTheOwnSectorStepsOut() {
		GameHarness h = new GameHarness();
		h.play(65, 10, 20, 4);
		h.step(30);
		h.hold(Input.Keys.X, 5);
		h.step(150);
		h.hold(Input.Keys.LEFT, 30);
		// With its console still off, the beamer must not take the hero in, so walking left
		// carries the hero past x=19.
		assertTrue(hero().getPosition().x < 19, "a dark beamer is not entered");
		// Walks left one frame at a time until x is 12 or less, at most 120 frames, to the spot
		// where X is pressed next.
		for (int i = 0; i < 120 && hero().getPosition().x > 12; i++)
			h.hold(Input.Keys.LEFT, 1);
		h.hold(Input.Keys.X, 5);
		h.step(120);
		h.hold(Input.Keys.RIGHT, 60);
		h.hold(Input.Keys.X, 5);
		h.step(300);
		float x = hero().getPosition().x;
		h.hold(Input.Keys.LEFT, 30);
		assertEquals(x, hero().getPosition().x, 0.01f, "inside, choosing on the minimap");
		h.hold(Input.Keys.X, 5);
		h.step(120);
		h.hold(Input.Keys.LEFT, 30);
		assertTrue(hero().getPosition().x < x - 1, "stepped out again");
	}

	static IControllable controlled() {
		return SL.get(Control.class).getControlled();
	}

	/** steps until the controlled entity is of the given class; fails after the given frames */
	static IControllable stepUntilControlling(GameHarness h, Class<?> c, int frames) {
		// Checks before each step, so it returns at once if control is already there.
		for (int i = 0; i < frames && !c.isInstance(controlled()); i++)
			h.step(1);
		assertInstanceOf(c, controlled());
		return controlled();
	}

	@Test
	void wispNestLendsControlToAWispAndBack() {
		GameHarness h = new GameHarness();
		h.play(67, 10, 10, 11);
		Entity<?> hero = hero(); // a soul takes the hero's sid, so keep the hero itself
		h.step(30);
		h.hold(Input.Keys.X, 5);
		IControllable w = stepUntilControlling(h, Wisp.class, 400);
		float hx = hero.getPosition().x, wy = w.getPosition().y;
		// SPACE held for a second lifts the wisp, while the hero's x, taken just before, must not
		// change.
		h.hold(Input.Keys.SPACE, 60);
		assertTrue(w.getPosition().y > wy + 1, "the wisp lifts");
		h.hold(Input.Keys.RIGHT, 30);
		assertEquals(hx, hero.getPosition().x, 0.1f, "the hero stays in trance");
		// Moves the wisp left toward x=12.5 one frame at a time, at most 300 frames, before X
		// hands control back.
		for (int i = 0; i < 300 && w.getPosition().x > 12.5f; i++)
			h.hold(Input.Keys.LEFT, 1);
		h.step(60);
		h.hold(Input.Keys.X, 5); // back home in the nest
		assertSame(hero, stepUntilControlling(h, Hero.class, 400));
		h.hold(Input.Keys.RIGHT, 30);
		assertTrue(hero.getPosition().x > hx + 1, "the hero walks again");
	}

	@Test
	void wormHoleLendsControlToAWormAndBack() {
		GameHarness h = new GameHarness();
		h.play(67, 10, 30, 11);
		Entity<?> hero = hero();
		h.step(30);
		h.hold(Input.Keys.X, 5);
		IControllable w = stepUntilControlling(h, Worm.class, 400);
		h.step(30);
		// A copy, so the comparison below is against where the worm was.
		Vector2 p = new Vector2(w.getPosition());
		h.hold(Input.Keys.RIGHT, 30);
		assertTrue(w.getPosition().y < 10, "the worm burrows");
		assertTrue(w.getPosition().dst(p) > 1, "the worm moves");
		h.hold(Input.Keys.X, 5);
		assertSame(hero, stepUntilControlling(h, Hero.class, 400));
		float hx = hero.getPosition().x;
		h.hold(Input.Keys.RIGHT, 30);
		assertTrue(hero.getPosition().x > hx + 1, "the hero walks again");
	}

	@Test
	void dummyShieldFallsToThreeBoomerangsInTheBack() {
		GameHarness h = new GameHarness();
		// The boomerang is saved as found before play starts, so the hero can throw.
		SaveManager.setup(0, h.ar);
		SaveManager.setBoomerangFound(true);
		SaveManager.save();
		h.play(68, 10, 20, 7);
		Entity<?> hero = hero();
		DummyShield ds = (DummyShield) SL.get(EntityManager.class).get(6810002L);
		float lastX = ds.getPosition().x;
		boolean armed = true;
		// Runs until entity 555 appears, at most 3000 frames.
		for (int i = 0; i < 3000 && SL.get(EntityManager.class).get(555L) == null; i++) {
			h.step(1);
			// v is the shield's speed per second, from its movement in one frame taken at 60
			// frames per second.
			float x = ds.getPosition().x, v = Math.abs(x - lastX) * 60;
			lastX = x;
			// back is true when the shield faces away from the hero; armed is set again whenever
			// it turns toward the hero, so each back-turn gets one throw.
			boolean right = x > hero.getPosition().x, back = right == ds.isFacingRight();
			armed |= !back;
			// it runs under the hero and slides to a stop, its back turned: throw then
			if (armed && back && Math.abs(x - hero.getPosition().x) > 1 && v < 5) {
				// Turns the hero toward the shield for one frame, then throws with X.
				h.hold(right ? Input.Keys.RIGHT : Input.Keys.LEFT, 1);
				h.hold(Input.Keys.X, 3);
				armed = false;
			}
		}
		assertNotNull(SL.get(EntityManager.class).get(555L), "beaten, it leaves the blue key");
	}

	@Test
	void scriptedDumberShieldMarchesAtTheHero() {
		GameHarness h = new GameHarness();
		h.play(69, 10, 20, 4);
		Hero hero = (Hero) hero();
		// Waits up to 300 frames for the hero to start dying.
		for (int i = 0; i < 300 && !hero.isDying(); i++)
			h.step(1);
		Entity<?> ds = SL.get(EntityManager.class).get(6910002L);
		assertInstanceOf(DumberShield.class, ds);
		assertTrue(ds.getPosition().x < 25, "it walks left");
		assertTrue(hero.isDying(), "its shield knocks the hero out");
	}

	@Test
	void heliDropsMinesAndItsEnginesTakeWormBites() {
		GameHarness h = new GameHarness();
		h.play(60, 11, 8, 11);
		Heli heli = (Heli) SL.get(EntityManager.class).get(6011003L);
		h.step(30);
		h.hold(Input.Keys.X, 5);
		stepUntilControlling(h, Worm.class, 400);
		boolean mine = false;
		// Full health on both engines means no bite yet, so the loop ends at the first bite.
		for (int i = 0; i < 3000 && heli.getLeftEngine().getHealth() + heli.getRightEngine().getHealth() == 2 * Heli.JetEngine.MAX_HEALTH; i++) {
			h.step(1);
			mine |= SL.get(EntityManager.class).getFirst(HeliMine.class) != null;
		}
		assertTrue(mine, "it drops mines");
		assertTrue(heli.getLeftEngine().getHealth() + heli.getRightEngine().getHealth() < 2 * Heli.JetEngine.MAX_HEALTH, "the worm bites an engine");
	}

	@Test
	void heliIsBeatenWhenBothEnginesAreBittenEmpty() {
		GameHarness h = new GameHarness();
		h.play(60, 11, 8, 11);
		Heli heli = (Heli) SL.get(EntityManager.class).get(6011003L);
		// Hurts every worm-target fixture of the heli body up to 50 times; the health asserted
		// afterwards must stop at 0.
		for (Fixture f : ((Body) GameHarness.field(heli, "body")).getFixtureList())
			for (int i = 0; i < 50 && f.getUserData() instanceof IWormTarget; i++)
				((IWormTarget) f.getUserData()).hurt(null);
		assertEquals(0, heli.getLeftEngine().getHealth(), "no less than empty");
		h.step(2);
		// Two frames later the heli must be gone from the EntityManager.
		assertNull(SL.get(EntityManager.class).get(6011003L), "the heli is gone");
	}

	@Test
	void appleCannonFiresAnAppleEveryFourSeconds() {
		GameHarness h = new GameHarness();
		h.play(61, 11, 5, 4);
		// No apple after 230 frames and one after 250: at 60 frames per second, the first shot
		// comes between about 3.8 and 4.2 s.
		h.step(230);
		assertNull(SL.get(EntityManager.class).getFirst(Apple.class));
		h.step(20);
		Apple a = SL.get(EntityManager.class).getFirst(Apple.class);
		assertNotNull(a, "fired after 4 s");
		// Half a second later the apple must be above y=6.
		h.step(30);
		assertTrue(a.getPosition().y > 6, "the apple flies up");
	}
}
