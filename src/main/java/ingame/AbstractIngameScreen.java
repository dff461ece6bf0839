/*
 * Builds and runs one playable sector: the constructor fills the service locator, parses the
 * sector data into a map, camera settings, background and entities, then wires script handlers
 * that spawn or remove entities. Each frame, update() ticks the entity manager and then runs fixed
 * 0.01 steps of rails, entities, scripts, physics, curtain and background. Then draw() renders
 * world-space layers with the camera's combined matrix and switches to the default projection for
 * screen-space overlays. Shared services are fetched from SL everywhere, so they must be
 * registered before anything calls SL.get, and cleanup() clears them again.
 */
package ingame;

import bg.BGManager;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import control.Control;
import control.DesktopControl;
import control.MobileControl;

import curtain.Curtain;

import darkness.Darkness;

import debug.DSM;

import entities.BoomerangItem;
import entities.Entity;
import entities.EntityManager;
import entities.Highlighter;
import entities.Wisp;
import entities.boss.dummyShield.DumberShield;
import entities.boss.dummyShield.DummyShield;
import entities.dummies.Dumber;
import entities.dummies.Dummy;
import entities.factories.EntityAssembler;
import entities.factories.LavaFactory;
import entities.factories.MovingCloudLineFactory;
import entities.factories.SectorChangerFactory;
import entities.factories.SkyElevatorBasketFactory;
import entities.factories.WaterFactory;
import entities.factories.WispFactory;
import entities.factories.WispNestFactory;
import entities.factories.WormFactory;
import entities.factories.WormHoleFactory;
import entities.hero.Boomerang;
import entities.hero.Pea;
import entities.spawn.SpawnpointManager;
import entities.worm.Worm;

import java.util.HashMap;

import map.Map;

import music.MusicManager;

import particles.ParticleManager;

import persistence.sectors.BGParser;
import persistence.sectors.CameraParser;
import persistence.sectors.EntityParser;
import persistence.sectors.MapParser;
import persistence.sectors.SectorParser;

import physics.Simulator;

import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HighlightSO;
import script.objects.RemoveSO;
import script.objects.SpawnBoomerangItemSO;
import script.objects.SpawnBoomerangSO;
import script.objects.SpawnDumberSO;
import script.objects.SpawnDumberShieldSO;
import script.objects.SpawnDummySO;
import script.objects.SpawnDummyShieldSO;
import script.objects.SpawnPeaSO;
import script.objects.SpawnWispSO;
import script.objects.SpawnWormSO;

import servicelocator.SL;

import shaders.BrightnessContrastShader;
import shaders.ShaderManager;

import utils.ActionResolver;
import utils.DFM;
import utils.MySpriteBatch;
import utils.Screen;
import utils.TimeManager;

import world.World;

public class AbstractIngameScreen extends Screen{

    /**
     * The same instance is registered in SL as the Camera, so scripts and other code reach this
     * object rather than a copy.
     */
    protected Camera c = new Camera();
    protected Map map;

    /**
     * Supplies the time scale that stretches the fixed-step accumulator and the delta time used
     * for world-space animation.
     */
    protected final TimeManager tm = new TimeManager();
    protected final World.SectorData sd;

    protected final BGManager bgm = new BGManager();

    public AbstractIngameScreen(ActionResolver actionResolver, World.SectorData sectorData, SpriteBatch spriteBatch)
    {
        super(actionResolver);
        // Stored only for subclasses; the constructor itself parses the sectorData parameter
        // directly.
        this.sd = sectorData;

        //instantiate all singletons - TODO not here!
        SL.clear();
        // Every service must be registered here, before any SL.get below; the factories, parsers
        // and scriptables all resolve them through SL.
        SL.register(Simulator.class, new Simulator());
        SL.register(EntityManager.class, new EntityManager());
        SL.register(RailManager.class, new RailManager());
        SL.register(Camera.class, c);

        float mobileButtonSize = actionResolver.convertMMtoPixels(25f);

        // Desktop builds get desktop controls unless the debug setting forces mobile ones; any
        // other platform gets mobile buttons sized at 25 mm converted to pixels.
        Control control = (Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls()) ?
                          new DesktopControl() :
                          new MobileControl(mobileButtonSize);
        SL.register(Control.class, control);
        SL.register(ParticleManager.class, new ParticleManager(true));
        SL.register(ScriptManager.class, new ScriptManager());
        SL.register(EntityAssembler.class, new EntityAssembler());
        SL.register(SpawnpointManager.class, new SpawnpointManager());
        SL.register(Darkness.class, new Darkness());
        SL.register(Curtain.class, new Curtain());
        SL.harden();

        //load the map
        SectorParser sectorParser = new SectorParser(new MapParser(actionResolver.createXMLReader()), new EntityParser(), new CameraParser(), new BGParser());
        // The parse result carries the map (m), camera config (cc), entity data list (ed) and
        // background config (bgc), each consumed further down.
        SectorParser.SectorParseResult parseResult = sectorParser.parse(sectorData);
        map = parseResult.m;
        c.load(parseResult.cc);

        //create factories
        final WormFactory wormFactory = new WormFactory(map);
        final WispFactory wispFactory = new WispFactory();
        // The nest and hole factories are built on top of the worm and wisp factories, so those
        // two must exist first.
        WormHoleFactory wormHoleFactory = new WormHoleFactory(wormFactory);
        WispNestFactory wispNestFactory = new WispNestFactory(wispFactory);

        //inject factories TODO not here!
        SL.get(EntityAssembler.class).injectFactory(wormFactory);
        SL.get(EntityAssembler.class).injectFactory(wispFactory);
        SL.get(EntityAssembler.class).injectFactory(wormHoleFactory);
        SL.get(EntityAssembler.class).injectFactory(wispNestFactory);
        SL.get(EntityAssembler.class).injectFactory(new SectorChangerFactory(map));
        SL.get(EntityAssembler.class).injectFactory(new WaterFactory(map));
        SL.get(EntityAssembler.class).injectFactory(new LavaFactory(map));
        SL.get(EntityAssembler.class).injectFactory(new MovingCloudLineFactory(map));
        SL.get(EntityAssembler.class).injectFactory(new SkyElevatorBasketFactory(map));

        //load the entities, assemble them
        HashMap<Entity.EntityData, Entity<?>> entityDataMap = new HashMap<>();
        for (Entity.EntityData d : parseResult.ed) {
            // At this point the map holds only entities assembled earlier in the list, so links
            // may only resolve backwards; the second loop covers the rest.
            d.incrementalLink(entityDataMap);
            Entity<?> e = SL.get(EntityAssembler.class).assemble(d);
            entityDataMap.put(d, e);
        }

        for (Entity.EntityData d : parseResult.ed)
            d.fullLink(entityDataMap);


        SL.get(EntityManager.class).tick(); //TODO make sure all destructors are removed and all constructors added

        SL.get(RailManager.class).harden(); //since all rails are here

        //set camera area
        c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
        c.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Each scriptable added here is offered the script objects the script manager processes;
        // control, curtain, camera and particles handle their own kinds.
        SL.get(ScriptManager.class).addScriptable(control);
        SL.get(ScriptManager.class).addScriptable(SL.get(Curtain.class));
        SL.get(ScriptManager.class).addScriptable(c);
        SL.get(ScriptManager.class).addScriptable(SL.get(ParticleManager.class));
        // Toggles the static Highlighter flag for all entities; it returns null like the spawn
        // handler below, so neither requests a script pause.
        SL.get(ScriptManager.class).addScriptable(new IScriptable() {
            @Override
            public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
                //highlighter
                if (so instanceof HighlightSO) {
                    HighlightSO hso = (HighlightSO) so;
                    Highlighter.globalEnabled = hso.enable;
                }
                return null;
            }
        });
        SL.get(ScriptManager.class).addScriptable(new IScriptable() {
            @Override
            public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {

                //spawning entities TODO this is not the way to do this, get the spawnpointManager, and spawn some entities
                if (so instanceof SpawnWormSO) {
                    SpawnWormSO swso = (SpawnWormSO) so;
                    Worm.WormData wd = new Worm.WormData(swso.position, swso.dir);
                    wormFactory.create(null, wd);
                }
                else if (so instanceof SpawnWispSO) {
                    SpawnWispSO swso = (SpawnWispSO) so;
                    Wisp.WispData wd = new Wisp.WispData(swso.position);
                    wispFactory.create(null, wd);
                }
                else if (so instanceof SpawnDummySO) {
                    SpawnDummySO sdso = (SpawnDummySO) so;
                    Dummy.DummyData dd = new Dummy.DummyData(sdso.position, sdso.facingRight, sdso.sid);
                    SL.get(EntityAssembler.class).assemble(dd);
                }
                else if (so instanceof  SpawnDumberSO) {
                    SpawnDumberSO sdso = (SpawnDumberSO) so;
                    Dumber.DumberData dd = new Dumber.DumberData(sdso.position, sdso.facingRight, sdso.sid);
                    SL.get(EntityAssembler.class).assemble(dd);
                }
                else if (so instanceof SpawnDummyShieldSO) {
                    SpawnDummyShieldSO sdso = (SpawnDummyShieldSO) so;
                    DummyShield.DummyShieldData dd = new DummyShield.DummyShieldData(sdso.position, sdso.facingRight, sdso.sid);
                    SL.get(EntityAssembler.class).assemble(dd);
                }
                else if (so instanceof SpawnDumberShieldSO) {
                    SpawnDumberShieldSO sdso = (SpawnDumberShieldSO) so;
                    DumberShield.DumberShieldData dd = new DumberShield.DumberShieldData(sdso.position, sdso.facingRight, sdso.sid);
                    SL.get(EntityAssembler.class).assemble(dd);
                }
                else if (so instanceof SpawnPeaSO) {
                    SpawnPeaSO spso = (SpawnPeaSO) so;
                    Pea.PeaData pd = new Pea.PeaData(spso.position, spso.dir);
                    SL.get(EntityAssembler.class).assemble(pd);
                }
                else if (so instanceof SpawnBoomerangSO) {
                    SpawnBoomerangSO sbso = (SpawnBoomerangSO) so;
                    // The spawn position is passed both as the start and as the third argument,
                    // with null for the last.
                    Boomerang.BoomerangData pd = new Boomerang.BoomerangData(sbso.position, sbso.target, sbso.position, null);
                    SL.get(EntityAssembler.class).assemble(pd);
                }
                else if (so instanceof SpawnBoomerangItemSO) {
                    SpawnBoomerangItemSO ssso = (SpawnBoomerangItemSO) so;
                    BoomerangItem.BoomerangItemData ssd = new BoomerangItem.BoomerangItemData(ssso.position, 12345L, ssso.script);
                    SL.get(EntityAssembler.class).assemble(ssd);
                }
                else if (so instanceof RemoveSO) {
                    RemoveSO rso = (RemoveSO) so;
                    // Removes the entity with the script's sid; the true flag is passed through
                    // unchanged to destroy_.
                    SL.get(EntityManager.class).destroy_(rso.sid, true);
                }
                return null;
            }
        });

        bgm.setBG(parseResult.bgc.bg);

        // Queues map loading to run later on the libGDX application thread, with the sprite batch
        // captured from the constructor argument; drawWorldSpace also calls map.load each frame
        // and runs finish() whenever it returns true.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                map.load(spriteBatch);
                map.finish();
            }
        });
    }

    @Override
    public void setup() {
        // Applies the debug settings for music and sounds each time this screen is set up.
        MusicManager.muteMusic(DSM.isMusicDisabled());
        MusicManager.muteSounds(DSM.areSoundsDisabled());
    }

    /**
     * Lets the brightness/contrast shader be created once, on the first frame, when a
     * MySpriteBatch is first available.
     */
    private boolean loadedShaders = false;


    protected void drawWorldSpace(MySpriteBatch spriteBatch, float deltaTime)
    {
        if (!loadedShaders) {
            ShaderManager.add(new BrightnessContrastShader(spriteBatch));
            loadedShaders = true;
        }

        //if the map needs to be loaded, then load the map
        if (map.load(spriteBatch))
            map.finish();

        // Scaled by the time manager rather than using the deltaTime parameter, so slowed or
        // sped-up time also affects entity and particle animation.
        float ingameDTime = tm.getDeltaTime() * tm.getTimeScale();
        // The stencil is set before the background and cleared only after all world layers and
        // debug overlays, so darkness masking applies to everything drawn in between.
        SL.get(Darkness.class).setStencilBuffer(spriteBatch, c);
        bgm.draw(spriteBatch, c, map);

        // Layer order back to front: background, back map tiles, entities, front map tiles, entity
        // front parts, particles, then lights.
        map.drawBack(spriteBatch, c);
        SL.get(EntityManager.class).draw(spriteBatch, ingameDTime, c);
        map.drawFront(spriteBatch, c);
        SL.get(EntityManager.class).drawFront(spriteBatch, c);
        SL.get(ParticleManager.class).draw(spriteBatch, c, ingameDTime);
        SL.get(Darkness.class).drawLights(spriteBatch, ingameDTime);

        if (DFM.isActive("attractors")) c.drawAttractors(spriteBatch);
        if (DFM.isActive("pushers")) c.drawPushers(spriteBatch);
        if (DFM.isActive("rails")) SL.get(RailManager.class).drawDebug(spriteBatch, c);

        SL.get(Darkness.class).clearStencilBuffer(spriteBatch);
        if (DFM.isActive("boundingBoxes")) {
            // The batch is ended around the physics debug draw and begun again, so the batch is
            // still active for screen-space drawing and the caller.
            spriteBatch.end();
            SL.get(Simulator.class).draw(c);
            spriteBatch.begin();
        }
    }

    protected void drawScreenSpace(MySpriteBatch spriteBatch, float deltaTime)
    {
        SL.get(Curtain.class).draw(spriteBatch);
    }

    @Override
    public void draw(MySpriteBatch spriteBatch, float deltaTime) {
        try {
            //we do the typical libGDX double-projection matrix technique here
            //which means we leave the sprite batch projection matrix equal to the combined camera matrix
            //this way no converting from world-space to screen-space has to be done by the entities
            spriteBatch.setProjectionMatrix(c.getCombinedMatrix());
            drawWorldSpace(spriteBatch, deltaTime);

            //when we are done with the world-space we set the sprite batch to the screen-space
            spriteBatch.setProjectionMatrix(c.getDefaultProjectionMatrix());
            drawScreenSpace(spriteBatch, deltaTime);
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Screen input() {
        // Only debug flags are polled; returning this keeps the game on the current screen.
        DFM.input();

        return this;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void resize(int width, int height) {
        // Keeps the camera viewport in sync with the window; the constructor does the same with
        // the initial graphics size.
        c.resize(width, height);
    }

    /**
     * Holds scaled time not yet consumed by fixed steps; it is carried across frames and may be
     * negative.
     */
    private float accumulator = 0;

    @Override
    public Screen update(float realDTime) {

        try {
            //entity manager needs to tick, because entities can be added via scriptmanager, which ticks independently
            //of the entitymanager. And the stuff from the scriptmanager needs to be set up as soon as possible!
            //for example, if two entities are created on the same frame, then the second entitys update() would be called
            //before its setup() method would be called by the entitymanager, if it were not instantly ticked
            //after spawning, then before their update method is called.
            SL.get(EntityManager.class).tick();

            tm.update(realDTime);
            float timeScale = tm.getTimeScale();

            // With time scale 0.5 and a real delta of 0.05, 0.025 is added to the accumulator.
            accumulator += realDTime * timeScale;

            //fixed time step of 0.01
            while (accumulator > 0) {
                try {
                    fixedDTUpdate(realDTime);
                } catch (Error e) {
                    e.printStackTrace();
                }
                accumulator -= 0.01f;
            }
            return this;
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The realDTime argument is not used here; every subsystem advances by exactly 0.01, in this
     * order: rails, entities, scripts, physics, curtain, background.
     */
    protected void fixedDTUpdate(float realDTime)
    {
        SL.get(RailManager.class).update(0.01f);
        SL.get(EntityManager.class).update(0.01f);
        SL.get(ScriptManager.class).update(0.01f);
        SL.get(Simulator.class).update(0.01f);
        SL.get(Curtain.class).update(0.01f);
        bgm.update(0.01f, c);
    }

    @Override
    public void cleanup() {
        // Unloading goes through SL, so it must happen before SL.clear() empties the registry.
        map.unload();
        SL.get(ParticleManager.class).unload();
        SL.get(Simulator.class).unload();
        //audio is not unloaded
        SL.clear();
    }
}
