/*
 * Turns the minimap into a picker for beaming between sectors whose beamer consoles are enabled.
 * The constructor starts the selection on the current sector and records, for each beamer sector,
 * its nearest enabled beamer in each of four directions. Keys or taps move the selection through
 * findAdjacentSectorWithBeamer or by hit testing. Confirming calls the beam callback with the
 * chosen sector, or closes when it is still the current one. draw adds open links, beamer icons
 * and the selected beamer's name, and on desktop update glides the camera toward the selection.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import persistence.player.SaveManager;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.InputUtils;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

import world.World;
import world.World.SectorData;

public class TargetBeamerMinimap extends Minimap {
    public static interface ITargetBeamerCB {
        public void onBeam(SectorData targetSector);
    }
    private SectorData selectedSector;
    /**
     * Set by resize, which the super constructor already calls; the field has no initializer, so
     * that value survives this class's own field setup.
     */
    private BitmapFont labelFont;
    private TextureRegion labelBG = TextureLoader.loadPacked("minimap", "labelBG");
    private TextureRegion connection = TextureLoader.loadPacked("minimap", "connection");
    private final ITargetBeamerCB beamCB;
    /**
     * Camera target eased toward the selected sector on desktop; it starts at the current sector's
     * centre, where the camera starts as well.
     */
    private final Vector2 curPos = new Vector2();

    /**
     * open is computed once at construction and is true only while both ends have their beamer
     * enabled; s1 must have a beamerConsole.
     */
    private class Connection {
        public final boolean open;
        public final SectorData s1;
        public final SectorData s2;
        public Connection(SectorData s1, SectorData s2) {
            this.s1 = s1;
            this.s2 = s2;
            open = SaveManager.isBeamerEnabled(s1.beamerConsole.sid) &&
                    SaveManager.isBeamerEnabled(s2.beamerConsole.sid);
        }
    }

    private final List<Connection> connections = new ArrayList<Connection>();

    /**
     * Draws beamerIcon at the sector centre when the beamer is enabled and unfoundBeamer
     * otherwise, and makes only the selected sector blink.
     */
    public class MySectorRep extends SectorRep {

        private TextureRegion beamer = TextureLoader.loadPacked("minimap", "beamerIcon");
        private TextureRegion unfoundBeamer = TextureLoader.loadPacked("minimap", "unfoundBeamer");

        public MySectorRep(SectorData sd) {
            super(sd);
        }

        @Override
        public void draw(MySpriteBatch sb) {
            super.draw(sb);
            if (sd.beamerConsole != null) {
                if (SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) {
                    DrawUtils.draw(sb, beamer,
                            (sd.x + (float)sd.w / 2) * PIXEL_PER_SECTOR - 5,
                            (sd.y + (float)sd.h / 2) * PIXEL_PER_SECTOR - 5);
                } else {
                    DrawUtils.draw(sb, unfoundBeamer,
                            (sd.x + (float)sd.w / 2) * PIXEL_PER_SECTOR - 5,
                            (sd.y + (float)sd.h / 2) * PIXEL_PER_SECTOR - 5);
                }
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        @Override
        protected float getBlinkUpdateAmount() {
            // Rate 1.5 blinks the selected sector; 0 resets every other sector to steady.
            return (sd == selectedSector ? 1.5f : 0f);
        }
    }

    public TargetBeamerMinimap(SectorData currentSector, ICloseCallback closeCB, ITargetBeamerCB beamCB, boolean isMobile) {
        super(currentSector, closeCB, isMobile, false);
        this.selectedSector = currentSector;
        this.beamCB = beamCB;
        this.curPos.set(
                (float)(currentSector.x + (float)currentSector.w / 2) * PIXEL_PER_SECTOR,
                (float)(currentSector.y + (float)currentSector.h / 2) * PIXEL_PER_SECTOR
        );

        // create connection list
        list = World.getSectorList();
        // A pair can be added from both ends, and draw offsets the two copies to opposite sides. A
        // direction with no match returns sd itself and adds nothing.
        for (SectorData sd : list) {
            if (sd.beamerConsole != null) {
                SectorData right = findAdjacentSectorWithBeamer(sd, 0);
                SectorData left = findAdjacentSectorWithBeamer(sd, MathUtils.PI);
                SectorData up = findAdjacentSectorWithBeamer(sd, 1.5707964f);
                SectorData down = findAdjacentSectorWithBeamer(sd, -1.5707964f);
                if (right != sd) {
                    connections.add(new Connection(sd, right));
                }
                if (left != sd) {
                    connections.add(new Connection(sd, left));
                }
                if (up != sd) {
                    connections.add(new Connection(sd, up));
                }
                if (down != sd) {
                    connections.add(new Connection(sd, down));
                }
            }
        }
    }

    @Override
    protected SectorRep createSectorRep(SectorData sd) {
        return new MySectorRep(sd);
    }

    /**
     * Returns the enabled-beamer sector nearest to cur within a cone around dir, or cur when none
     * qualifies; dir is in radians, with 0 right and π/2 up, matching the minimap's y-up axes.
     */
    private SectorData findAdjacentSectorWithBeamer(final SectorData cur, float dir) {
        List<SectorData> candidates = new ArrayList<SectorData>();
        for (SectorData sd : list) {
            if (sd != cur && sd.beamerConsole != null && SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) {
                // Angles run between sector origins, not centres. Example: cur at (2, 3) and sd at
                // (5, 4) give atan2(1, 3) ≈ 0.32, inside the cone of a little over π/4 around 0,
                // so sd qualifies for RIGHT.
                float d = (float)Math.atan2(sd.y - cur.y, sd.x - cur.x);
                float dist = MathUtils.getSignedAngleDist(d, dir);
                if (Math.abs(dist) <= 0.7863982f) {
                    candidates.add(sd);
                }
            }
        }
        // use closest
        Collections.sort(candidates, new Comparator<SectorData>() {
            @Override
            public int compare(SectorData t, SectorData t1) {
                // Squared distance between origins, truncated to int; ties keep list order because
                // Collections.sort is stable.
                int d1 = (int)(Math.pow(t.x - cur.x, 2) + Math.pow(t.y - cur.y, 2));
                int d2 = (int)(Math.pow(t1.x - cur.x, 2) + Math.pow(t1.y - cur.y, 2));
                return d1 - d2;
            }
        });
        if (candidates.isEmpty()) {
            return cur;
        } else {
            return candidates.get(0);
        }
    }

    private int clickX = 0;
    private int clickY = 0;
    private boolean isPressed = false;
    @Override
    public void input() {
        // Arrow releases step the selection, which stays put when nothing lies that way; X
        // confirms.
        if (!isMobile) {
            if (InputUtils.isKeyReleased(Input.Keys.RIGHT)) {
                selectedSector = findAdjacentSectorWithBeamer(selectedSector, 0);
            } else if (InputUtils.isKeyReleased(Input.Keys.LEFT)) {
                selectedSector = findAdjacentSectorWithBeamer(selectedSector, MathUtils.PI);
            } else if (InputUtils.isKeyReleased(Input.Keys.UP)) {
                selectedSector = findAdjacentSectorWithBeamer(selectedSector, 1.5707964f);
            } else if (InputUtils.isKeyReleased(Input.Keys.DOWN)) {
                selectedSector = findAdjacentSectorWithBeamer(selectedSector, -1.5707964f);
            }
            if (InputUtils.isKeyReleased(Input.Keys.X)) {
                if (selectedSector == currentSector) {
                    close();
                } else {
                    beamCB.onBeam(selectedSector);
                }
            }
        } else {
            // super.input handles dragging and the close button; the tap logic below runs in the
            // same frame.
            super.input();

            // tap
            if (Gdx.input.isTouched()) {
                // Only the first touched frame records the press point.
                if (!isPressed) {
                    clickX = Gdx.input.getX();
                    clickY = Gdx.input.getY();
                    isPressed = true;
                }
            } else {
                if (isPressed) {
                    int releaseX = Gdx.input.getX();
                    int releaseY = Gdx.input.getY();
                    // Press and release under 30 pixels apart count as a tap; anything farther is
                    // a drag, already handled by super.input.
                    if (Math.abs(Math.sqrt(Math.pow(clickX - releaseX, 2) + Math.pow(clickY - releaseY, 2))) < 30) {
                        // tap is close to earlier -> not dragging
                        Vector3 wp = minimapCamera.unproject(
                                new Vector3(releaseX, releaseY, 0)
                        );
                        // The release point is unprojected into minimap units; a tap inside the
                        // selected sector's box confirms it, as X does on desktop.
                        if (wp.x >= selectedSector.x * PIXEL_PER_SECTOR && wp.x <= (selectedSector.x + selectedSector.w) * PIXEL_PER_SECTOR &&
                                wp.y >= selectedSector.y * PIXEL_PER_SECTOR && wp.y <= (selectedSector.y + selectedSector.h) * PIXEL_PER_SECTOR) {
                            // pressed selected sector
                            if (selectedSector == currentSector) {
                                close();
                            } else {
                                beamCB.onBeam(selectedSector);
                            }
                        } else {
                            // Otherwise the first sector in list order with an enabled beamer
                            // whose box holds the point becomes selected; sectors without one
                            // cannot be tapped.
                            loop:
                            for (SectorData sd : list) {
                                if (sd.beamerConsole != null && SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) {
                                    // only tappable if activated
                                    if (wp.x >= sd.x * PIXEL_PER_SECTOR && wp.x <= (sd.x + sd.w) * PIXEL_PER_SECTOR &&
                                            wp.y >= sd.y * PIXEL_PER_SECTOR && wp.y <= (sd.y + sd.h) * PIXEL_PER_SECTOR) {
                                        // pressed new sector
                                        selectedSector = sd;
                                        break loop;
                                    }
                                }
                            }
                        }
                    }
                }
                // Cleared on every untouched frame, so the next touch records a fresh press point.
                isPressed = false;
            }
        }
    }

    @Override
    public void draw(MySpriteBatch sb, float buttonSize) {
        super.draw(sb, buttonSize);
        // Links are drawn only on desktop, and only open ones.
        if (!isMobile) {
            sb.setProjectionMatrix(minimapCamera.combined);
            for (Connection c : connections) {
                if (c.open) {
                    float x1 = (float) c.s1.x + (float) c.s1.w / 2f;
                    float x2 = (float) c.s2.x + (float) c.s2.w / 2f;
                    float y1 = (float) c.s1.y + (float) c.s1.h / 2f;
                    float y2 = (float) c.s2.y + (float) c.s2.h / 2f;
                    float dir = (float) Math.atan2(y2 - y1, x2 - x1);
                    // The start is shifted 1.5 units at right angles to the link direction, so A
                    // to B and B to A land on opposite sides of the line between centres; dst is
                    // the centre-to-centre length in minimap units.
                    float px = x1 * (float) PIXEL_PER_SECTOR - (float) Math.cos(dir + 1.5707964f) * 1.5f;
                    float py = y1 * (float) PIXEL_PER_SECTOR - (float) Math.sin(dir + 1.5707964f) * 1.5f;
                    float dx = x1 - x2;
                    float dy = y1 - y2;
                    float dst = (float) Math.sqrt(dx * dx + dy * dy) * (float) PIXEL_PER_SECTOR;
                    // Translucent blue tint for the strip, reset to white afterwards so later
                    // draws are not tinted.
                    sb.setColor(0.5f, 0.5f, 1f, 0.5f);
                    DrawUtils.drawStretched(sb,
                            connection,
                            px, py, dst, 4f, dir
                    );
                    sb.setColor(Color.WHITE);
                }
            }
        }
        sb.setProjectionMatrix(normalCamera.combined);
        // A label bar 1.8 line heights tall across the bottom of the screen, with the selected
        // beamer's name centred in it when one is set.
        DrawUtils.drawStretched(sb, labelBG, 0f, 0f, Gdx.graphics.getWidth(), labelFont.getLineHeight() * 1.8f);
        if (selectedSector.beamer.name != null) {
            DrawUtils.drawText(sb, labelFont, selectedSector.beamer.name,
                    Gdx.graphics.getWidth() / 2, labelFont.getLineHeight() / 4f, Align.center);
        }
    }

    /**
     * super.resize recentres the cameras; the font is then reloaded at a size scaled from 48.
     */
    @Override
    public void resize(float w, float h) {
        super.resize(w, h);
        labelFont = FontLoader.load("trebuchet.ttf", FontUtils.scaleFontSize(48));
    }

    /**
     * Runs after super.update, so on desktop the camera ends each frame at curPos and the base
     * class's bounds clamp is overwritten. The step passed to MathUtils.move is dist / 15, at
     * least 1 / 15: 150 units away gives 10.
     */
    @Override
    public void update(float dTime) {
        super.update(dTime);
        if (!isMobile) {
            float tx = (float) (selectedSector.x + (float) selectedSector.w / 2f) * PIXEL_PER_SECTOR;
            float ty = (float) (selectedSector.y + (float) selectedSector.h / 2f) * PIXEL_PER_SECTOR;
            float dist = curPos.dst(tx, ty);
            float speed = Math.max(1, dist);
            MathUtils.move(curPos, tx, ty, speed / 15f);
            minimapCamera.position.set(curPos.x, curPos.y, 0);
            minimapCamera.update();
        }
    }
}
