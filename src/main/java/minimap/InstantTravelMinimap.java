/*
 * Minimap whose left click maps the pointer position to sector coordinates and, if that sector
 * exists, passes its data to a callback. Its sector representations return zero from
 * getBlinkUpdateAmount.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import world.World;

public class InstantTravelMinimap extends Minimap
{
	public static interface IClickSectorCallback
	{
		public void onClick(World.SectorData sd);
	}

	private final IClickSectorCallback csCB;

	protected class MySectorRep extends SectorRep
	{
		public MySectorRep(World.SectorData sd)
		{
			super(sd);
		}

		@Override
		protected float getBlinkUpdateAmount()
		{
			return 0;
		}
	}

	public InstantTravelMinimap(World.SectorData currentSector, ICloseCallback closeCB, IClickSectorCallback csCB, boolean isMobile)
	{
		super(currentSector, closeCB, isMobile, true);
		this.csCB = csCB;
	}

	@Override
	public void input()
	{
		super.input();
		if (Gdx.input.isButtonPressed(Buttons.LEFT))
		{
			float mx = Gdx.input.getX();
			// Input y counts from the top of the screen, so it is flipped to count from the
			// bottom.
			float my = Gdx.graphics.getHeight() - Gdx.input.getY();
			Vector3 cp = new Vector3(minimapCamera.position);
			// The pointer's offset from screen center, divided by the zoom, is added to the camera
			// position to get minimap coordinates.
			Vector2 position = new Vector2(cp.x + (mx - Gdx.graphics.getWidth() / 2) / zoomfactor,
					cp.y + (my - Gdx.graphics.getHeight() / 2) / zoomfactor);
			// Distance between sector origins on the minimap
			position.x /= 36f;
			position.y /= 36f;
			// The int cast truncates toward zero: x 100 gives 100 / 36 = 2.78 and sector 2, while
			// x -10 gives -0.28 and sector 0.
			int sx = (int) position.x;
			int sy = (int) position.y;
			// The button check runs every frame, so the callback is called again on each frame the
			// left button stays held over an existing sector.
			if (csCB != null && World.sectorExists(sx, sy))
			{
				World.SectorData sd = World.getSectorData(sx, sy);
				csCB.onClick(sd);
			}
		}
	}

	@Override
	protected SectorRep createSectorRep(World.SectorData sd)
	{
		return new MySectorRep(sd);
	}



}
