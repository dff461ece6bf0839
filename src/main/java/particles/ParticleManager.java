/*
 * Creates, tracks and draws particle effects at world positions. Each effect file is parsed once
 * into a cached master and copied for every spawn, using a Box2D-colliding effect when the first
 * emitter is not drawn behind and particle physics is on. Spawned effects sit in containers with
 * optional remove and pause checkers; draw first applies pausing and removal, then draws only
 * effects near the camera. Script objects of type SpawnParticleSO spawn effects through the same
 * add path.
 */
package particles;

import camera.Camera;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import physics.Simulator;
import physics.userdata.GroundUserData;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.SpawnParticleSO;

import servicelocator.SL;

import utils.FileUtils;
import utils.ParticleUtils;
import utils.TextureLoader;

public class ParticleManager implements IScriptable {

    private class ParticleContainer {
        private final ParticleEffect pe;
        private final RemoveChecker rc;
        private final PauseChecker pc;

        // PauseChecker stuf
        private ParticleEmitter.ScaledNumericValue tmpEmission = null;

        public ParticleContainer(ParticleEffect pe, RemoveChecker rc,
                PauseChecker pc) {
            this.pe = pe;
            this.rc = rc;
            this.pc = pc;
        }
    }

    private final List<ParticleContainer> entities = new ArrayList<ParticleManager.ParticleContainer>();

    /**
     * Parsed effects keyed by file name; only copies are ever started or drawn.
     */
    private final Map<String, ParticleEffect> masters = new HashMap<String, ParticleEffect>();

    private final boolean particlePhysics;

    public ParticleManager(boolean particlePhysics) {
        this.particlePhysics = particlePhysics;
    }

    public static interface RemoveChecker {
        boolean shouldRemove();
    }

    public ParticleEffect add(String particleFile, float x, float y, float rot) {
        // The overloads below all fill in defaults for the full add: no checkers, no fast-forward,
        // rotation 0, no color.
        return add(particleFile, x, y, null, null, false, rot, null);
    }

    public ParticleEffect add(String particleFile, float x, float y,
            RemoveChecker rc, Color color) {
        return add(particleFile, x, y, rc, null, false, 0, color);
    }

    public ParticleEffect add(String particleFile, float x, float y, Color color) {
        return add(particleFile, x, y, null, null, false, 0, color);
    }

    public ParticleEffect add(String particleFile, float x, float y) {
        return add(particleFile, x, y, null, null, false, 0, null);
    }

    public ParticleEffect add(String particleFile, float x, float y,
            boolean fastForwardBegin) {
        return add(particleFile, x, y, null, null, fastForwardBegin, 0, null);
    }

    public ParticleEffect add(String particleFile, float x, float y,
            RemoveChecker rc, PauseChecker pc) {
        return add(particleFile, x, y, rc, pc, false, 0, null);
    }

    public ParticleEffect add(String particleFile, float x, float y,
            RemoveChecker rc, PauseChecker pc, boolean fastForwardBegin,
            float rot, Color color) {
        if (!masters.containsKey(particleFile)) {
            ParticleEffect master = new ParticleEffect();
            FileHandle fh = FileUtils.internal("particles/" + particleFile
                    + ".particle");
            master.load(fh, TextureLoader.getEntityAtlas(), "");

            masters.put(particleFile, master);
        }
        ParticleEffect master = masters.get(particleFile);
        // Emitters drawn behind the scene do not collide; only the first emitter is checked.
        boolean collideWithGround = !master.getEmitters().get(0).isBehind();

        ParticleEffect effect = null;
        if (collideWithGround && particlePhysics) {
            World world = SL.get(Simulator.class).getWorld();
            // Fixtures are filtered by cwc, so only ground fixtures stop particles.
            effect = new MyParticleEffectBox2D(world, cwc, master);
        } else {
            effect = new ParticleEffect(master);
        }
        // World units are scaled by 8 into effect coordinates; the colliding emitter divides by 8
        // again.
        effect.setPosition(x * 8f, y * 8f);

        // Rotation 0 and a null color both leave the copy as loaded.
        if (rot != 0) {
            ParticleUtils.rotate(effect, rot);
        }
        if (color != null) {
            ParticleUtils.color(effect, color);
        }

        effect.start();
        // One short step right after start, so the effect begins emitting before its first draw.
        effect.update(0.01f);
        if (fastForwardBegin) {
            // Simulates 100 steps of 0.5 to 1 s each, 50 to 100 s in total, so the effect appears
            // already running.
            for (int i = 0; i < 100; i++) {
                effect.update(MathUtils.random(0.5f, 1));
            }
        }

        entities.add(new ParticleContainer(effect, rc, pc));
        return effect;
    }

    public void unload() {
        // Only drops references; nothing is disposed here.
        masters.clear();
        entities.clear();
    }

    public void draw(SpriteBatch sb, Camera c, float dTime) {
        Vector3 cp = c.getPosition();
        Vector2 cs = c.getSizeSI();
        int l = entities.size();
        for (int i = 0; i < l; i++) {
            ParticleContainer e = entities.get(i);
            ParticleEmitter peFirst = e.pe.getEmitters().get(0);
            float x = peFirst.getX();
            float y = peFirst.getY();
            
            if (e.pc != null) {
                // Pausing sets the first emitter's emission to zero and keeps a copy; unpausing
                // loads the copy back, so each transition happens once.
                if (e.pc.isPaused() && e.tmpEmission == null) {
                    e.tmpEmission = new ParticleEmitter.ScaledNumericValue();
                    e.tmpEmission.load(peFirst.getEmission());
                    peFirst.getEmission().setHigh(0);
                    peFirst.getEmission().setLow(0);
                    peFirst.reset();
                } else if (!e.pc.isPaused() && e.tmpEmission != null) {
                    peFirst.getEmission().load(e.tmpEmission);
                    e.tmpEmission = null;
                    peFirst.reset();
                }
            }            
            
            // Lifecycle runs only for effects within the view plus a margin of 100: finished
            // effects are dropped, and a remove checker that fires lets a continuous effect finish
            // instead of cutting it off.
            if (pointInAABB(x, y, 100, cp, cs)) {
                if (e.pe.isComplete()) {
                    entities.remove(i);
                    // Index and length step back together so the element moved into slot i is not
                    // skipped.
                    --i;
                    --l;
                } else if (e.rc != null) {
                    if (e.rc.shouldRemove()) {
                        e.pe.allowCompletion();
                    }
                }

            } else if (!peFirst.isContinuous()) {
                // Off-screen one-shot effects are dropped at once; continuous ones stay and resume
                // when back in view.
                entities.remove(i);
                --i;
                --l;
            }
        }

        l = entities.size();
        for (int i = 0; i < l; i++) {
            ParticleContainer e = entities.get(i);
            float x = e.pe.getEmitters().get(0).getX();
            float y = e.pe.getEmitters().get(0).getY();
            if (pointInAABB(x, y, 100, c.getPosition(),
                    c.getSizeSI())) {
                // ParticleEffect.draw with a delta also advances the effect, so off-screen effects
                // are frozen, not simulated.
                e.pe.draw(sb, dTime);
            }
        }
    }

    public void update(float dTime, Camera c) {

    }

    /**
     * Camera position is the box centre and its SI size times 8 gives the full extent; with camera
     * at (400, 300) and size 100 by 60, x passes from -100 to 900 with threshold 100.
     */
    private boolean pointInAABB(float x, float y, float threshold, Vector3 bp,
            Vector2 bs) {
        if (x - threshold > bp.x + bs.x * 8f / 2) {
            return false;
        }
        if (x + threshold < bp.x - bs.x * 8f / 2) {
            return false;
        }
        if (y - threshold > bp.y + bs.y * 8f / 2) {
            return false;
        }
        if (y + threshold < bp.y - bs.y * 8f / 2) {
            return false;
        }

        return true;
    }

    private final CollideWithCallback cwc = new CollideWithCallback() {
        @Override
        public boolean collide(Fixture f) {
            if (f.getUserData() instanceof GroundUserData) {
                return true;
            }

            return false;
        }
    };

    public static interface PauseChecker {
        boolean isPaused();
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        // Other script object types are ignored, and null is returned in every case.
        if (so instanceof SpawnParticleSO) {
            SpawnParticleSO spso = (SpawnParticleSO)so;
            add(spso.name, spso.position.x, spso.position.y, spso.fastForwardBegin);   
        }

        return null;
    }
}
