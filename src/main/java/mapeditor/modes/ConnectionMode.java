package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Entity;
import entities.EntityManager;
import entities.factories.EntityAssembler;
import entities.trigger.Connection;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.List;

import servicelocator.SL;

import utils.Screen;

/**
 * This is the connection mode for the map editor. This mode will create a
 * {@link Connection} between a {@link ITrigger} and a {@link ITriggerable}
 * entity. The first click selects the trigger, the second click selects the
 * triggerable and places the connection at the cursor position.
 * 
 */
public class ConnectionMode extends DefaultPlacingMode {

    private ITriggerData trigger;
    private ITriggerableData triggerable;

    public ConnectionMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    public Screen handleClick(final Camera camera) {
        // The first click takes the first ITrigger under the cursor. If there is none, nothing is
        // kept and the next click tries again.
        if (trigger == null) {
            final List<Entity<?>> l = SL.get(EntityManager.class).getAt_(curPos);
            for (final Entity<?> e : l) {
                if (e instanceof ITrigger) {
                    // Only the entity's data is kept, so the connection links data objects rather
                    // than entities.
                    trigger = (ITriggerData) e.getData();
                    break;
                }
            }
        } else {
            // On the second click, the connection is created only if a triggerable is found. Both
            // selections are cleared either way.
            final List<Entity<?>> l = SL.get(EntityManager.class).getAt_(curPos);
            for (final Entity<?> e : l) {
                if (e instanceof ITriggerable) {
                    triggerable = (ITriggerableData) e.getData();
                    break;
                }
            }
            if (triggerable != null) {
                create();
            }
            trigger = null;
            triggerable = null;
        }
        return null;
    }

    @Override
    public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Trigger", trigger);
        text(sb, "Triggerable", triggerable);
    }

    @Override
    protected void create() {
        // The connection is placed at the cursor position of the second click.
        SL.get(EntityAssembler.class).assemble(
                new Connection.ConnectionData(curPos, triggerable, trigger, 0L));
    }
}
