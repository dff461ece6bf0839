/*
 * Deletes whatever the entity manager finds at the unsnapped mouse position on each left click, is
 * bound to key R, and never switches screens.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import servicelocator.SL;

import utils.Screen;

public class RemoveMode extends MapeditorMode {

    @Override
    public String getKey() {
        return "R";
    }

    @Override
    public Screen handleClick(Camera c) {
        final Vector2 SICoords = c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.None, Camera.ConstraintSettings.None);
        SL.get(EntityManager.class).destroyAt_(SICoords);
        return null;
    }

}
