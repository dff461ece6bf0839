/*
 * Draws a pannable overview of the world's sectors and lets the player close it. The constructor
 * first builds two cameras through resize. It then asks the subclass for one SectorRep per visible
 * sector via createSectorRep, and derives pan limits from those reps. Each frame, input moves the
 * minimap camera by keys or drag, update advances each rep's blink phase and clamps the camera to
 * the limits, and draw paints a full-screen background with the screen camera, then the reps with
 * the minimap camera. On mobile, draw also adds a close button, and input hit-tests against the
 * size that draw stored.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import debug.DSM;

import entities.Diamond;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;

import java.util.LinkedList;
import java.util.List;

import persistence.player.SaveManager;

import utils.Direction4;
import utils.DrawUtils;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

import world.World;
import world.World.SectorData;

/**
 * Subclasses supply createSectorRep, which runs inside this constructor before any subclass field
 * initializers, so a rep must not rely on subclass fields being set while it is built.
 */
public abstract class Minimap {
    /**
     * Called by close(); the constructor accepts null here, and closing then does nothing.
     */
    public static interface ICloseCallback {
        public void onClose();
    }

    /**
     * Draws one sector as a nine-patch box with exit arrows, an elevator marker and a progress
     * star, and keeps a blink phase whose rate the subclass chooses.
     */
    protected abstract class SectorRep {
        final SectorData sd;
        private final NinePatch sector;
        private final TextureRegion sectorChanger;
        private final TextureRegion sectorLeaver;
        private final TextureRegion sectorLink = TextureLoader.loadPacked("minimap", "sectorLink");
        private final TextureRegion hero = TextureLoader.loadPacked("minimap", "heroPosition");
        private final TextureRegion starFilled = TextureLoader.loadPacked("minimap", "starFilled");
        private final TextureRegion starEmpty = TextureLoader.loadPacked("minimap", "starEmpty");
        private final boolean heroPresent;
        /**
         * Grows by getBlinkUpdateAmount() per second in update; its half-unit steps drive the
         * highlight in draw.
         */
        private float blink = 0;

        public SectorRep(SectorData sd) {
            this.sd = sd;
            this.heroPresent = (sd == currentSector);
            // Tileset 2 picks cloud textures, 3 cave textures, and 0 or any other value the green
            // ones; every nine-patch keeps 6-pixel borders unscaled.
            switch (sd.mapInfo.tileset) {
                case 0:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorGreen"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerGreen");
                    sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaverGreen");
                    break;
                case 2:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorCloud"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerCloud");
                    sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaverCloud");
                    break;
                case 3:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorCave"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerCave");
                    sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaverCave");
                    break;
                default:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorGreen"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerGreen");
                    sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaverGreen");
                    break;
            }
        }

        /**
         * Works in two batch phases, box and arrows inside beginWith and then the star in a plain
         * begin, and leaves the batch begun as it found it. Positions are in minimap units, sector
         * coordinates times PIXEL_PER_SECTOR.
         */
        public void draw(MySpriteBatch sb) {
            sb.end();
            // draw bg
            float brightness = 0f;
            // The highlight alternates every half unit of blink: blink 0.6 gives (int)1.2 = 1,
            // odd, so brightness 0.5; blink 1.1 gives 2, even, so 0. At rate 1.5 it flips every
            // third of a second.
            if ((int)(blink * 2) % 2 == 1) {
                brightness = 0.5f;
            }
            sb.beginWith(brightness, 1f);
            sector.draw(sb, sd.x * PIXEL_PER_SECTOR, sd.y * PIXEL_PER_SECTOR, sd.w * PIXEL_PER_SECTOR, sd.h * PIXEL_PER_SECTOR);

            // draw arrows
            for (SectorChanger.SectorChangerData scd : sd.sectorChangers) {
                if (scd.direction == Direction4.Right) {
                    // Right-hand changer arrows sit 6 units inside the right edge. The height
                    // ratio divides position.y by sd.h * 63: with sd.y 2, sd.h 2 and position.y 63
                    // the ratio is 0.5, so y = (2 + 1) * 36 - 3 = 105.
                    float x = (sd.x + sd.w) * PIXEL_PER_SECTOR - 6;
                    float yRatio = ((float)scd.position.y / (float)(sd.h * 63));
                    float y = (sd.y + (yRatio * sd.h)) * (PIXEL_PER_SECTOR) - 3;
                    DrawUtils.draw(sb, sectorChanger,
                            (int)x, (int)y
                    );
                } else if (scd.direction == Direction4.Left) {
                    // Left changer arrows start on the left edge itself and are drawn mirrored.
                    float x = sd.x * PIXEL_PER_SECTOR;
                    float yRatio = ((float)scd.position.y / (float)(sd.h * 63));
                    float y = (sd.y + (yRatio * sd.h)) * (PIXEL_PER_SECTOR) - 3;
                    DrawUtils.draw(sb, sectorChanger,
                            (int)x, (int)y,
                            true // flip
                    );
                }
            }
            for (SectorLeaver.SectorLeaverData sld : sd.sectorLeavers) {
                if (sld.direction == Direction4.Right) {
                    float x = (sd.x + sd.w) * PIXEL_PER_SECTOR - 6;
                    float yRatio = ((float)sld.position.y / (float)(sd.h * 63));
                    float y = (sd.y + (yRatio * sd.h)) * (PIXEL_PER_SECTOR) - 3;
                    DrawUtils.draw(sb, sectorLeaver,
                            (int)x, (int)y
                    );
                } else if (sld.direction == Direction4.Left) {
                    // Unlike left changer arrows, left leaver arrows start 6 units outside the
                    // box.
                    float x = sd.x * PIXEL_PER_SECTOR - 6;
                    float yRatio = ((float)sld.position.y / (float)(sd.h * 63));
                    float y = (sd.y + (yRatio * sd.h)) * (PIXEL_PER_SECTOR) - 3;
                    DrawUtils.draw(sb, sectorLeaver,
                            (int)x, (int)y,
                            true // flip
                    );
                } else if (sld.direction == Direction4.Down) {
                    // Down and up leavers map position.x the same way and are turned a quarter
                    // turn; the min keeps the arrow from starting past 6 units before the right
                    // edge.
                    float xRatio = ((float)sld.position.x / (float)(sd.w * 63));
                    float x = (sd.x + (xRatio * sd.w)) * (PIXEL_PER_SECTOR) + 3;
                    x = Math.min((sd.x + sd.w) * PIXEL_PER_SECTOR - 6, x);
                    float y = sd.y * PIXEL_PER_SECTOR;
                    DrawUtils.draw(sb, sectorLeaver,
                            (int)x, (int)y,
                            -1.5707964f // rotate
                    );
                } else if (sld.direction == Direction4.Up) {
                    float xRatio = ((float)sld.position.x / (float)(sd.w * 63));
                    float x = (sd.x + (xRatio * sd.w)) * (PIXEL_PER_SECTOR) + 3;
                    x = Math.min((sd.x + sd.w) * PIXEL_PER_SECTOR - 6, x);
                    float y = (sd.y + sd.h) * PIXEL_PER_SECTOR;
                    DrawUtils.draw(sb, sectorLeaver,
                            (int)x, (int)y,
                            1.5707964f // rotate
                    );
                }
            }
            // The main sky elevator station gets a rotated changer arrow near the bottom edge,
            // plus a link strip whose length is 36 units per sector of distToBasket beyond the
            // first, plus 8.
            if (sd.skyElevatorMainData != null) {
                float xRatio = ((float)sd.skyElevatorMainData.position.x / (float)(sd.w * 63));
                float x = (sd.x + (xRatio * sd.w)) * (PIXEL_PER_SECTOR) - 5;
                float y = sd.y * PIXEL_PER_SECTOR + 3;
                DrawUtils.draw(sb, sectorChanger,
                        x - 0.3f, y + 4,
                        -1.5707964f // rotate
                );
                DrawUtils.drawStretched(sb, sectorLink,
                        (int)x, (int)y - 163,
                        (sd.skyElevatorMainData.distToBasket - 1) * PIXEL_PER_SECTOR + 8, 8f,
                        -1.5707964f // rotate
                );
            }
            if (sd.skyElevatorBasketData != null) {
                float xRatio = ((float)sd.skyElevatorBasketData.position.x / (float)(sd.w * 63));
                float x = (sd.x + (xRatio * sd.w)) * (PIXEL_PER_SECTOR) + 4;
                float y = (sd.y + sd.h) * PIXEL_PER_SECTOR - 3;
            }

            // draw objects
            sb.endWith();
            // The star is drawn in a plain begin, outside the beginWith phase that carries the
            // brightness value.
            sb.begin();

            // star if the sector holds diamonds or a beamer
            if (!sd.diamonds.isEmpty() || sd.beamerConsole != null) {
                // Filled only when every diamond here is collected and, if there is a beamer
                // console, it is enabled; with no diamonds the result rests on the console alone.
                boolean everythingCollected = true;
                for (Diamond.DiamondData dd : sd.diamonds) {
                    if (!SaveManager.isDiamondCollected(dd.sid)) {
                        everythingCollected = false;
                    }
                }
                if (sd.beamerConsole != null && !SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) {
                    everythingCollected = false;
                }
                // Anchored 18 units left of the right edge and 17 below the top edge.
                float x = (sd.x + sd.w) * PIXEL_PER_SECTOR - 18;
                float y = (sd.y + sd.h) * PIXEL_PER_SECTOR - 17;
                if (everythingCollected) {
                    DrawUtils.draw(sb, starFilled, x, y);
                } else {
                    DrawUtils.draw(sb, starEmpty, x, y);
                }
            }
        }
        /**
         * A rate of zero or less resets blink, so a sector that stops blinking drops straight back
         * to the unlit phase.
         */
        public void update(float dTime) {
            // update blinking
            float bu = getBlinkUpdateAmount();
            if (bu <= 0) {
                blink = 0;
            } else {
                blink += bu * dTime;
            }
        }

        protected abstract float getBlinkUpdateAmount();
    }

    /**
     * Minimap units per sector coordinate unit; every drawn position and the camera limits are
     * scaled by it.
     */
    protected static final int PIXEL_PER_SECTOR = 36;

    private final TextureRegion bg = TextureLoader.loadPacked("minimap", "bg");
    private final TextureRegion mobileCloseMinimap = TextureLoader.loadPacked("hud", "mobileButtonCloseMinimap");
    protected final OrthographicCamera normalCamera = new OrthographicCamera();
    protected final OrthographicCamera minimapCamera = new OrthographicCamera();
    /**
     * Filled by setup from World.getSectorList(); subclasses read it as well.
     */
    protected List<SectorData> list;
    private List<SectorRep> reps = new LinkedList<SectorRep>();
    private ICloseCallback closeCB;
    /**
     * Set in setupCameras; the minimap camera's zoom is its reciprocal.
     */
    protected int zoomfactor;
    protected final SectorData currentSector;
    /**
     * Pan limits in sector units, fixed in the constructor; rx and ty lie one unit past the far
     * edges of the reps.
     */
    private final int lx;
    private final int rx;
    private final int by;
    private final int ty;
    protected final boolean isMobile;
    private final boolean allSectorVisible;

    /**
     * Order matters: resize centres the cameras on currentSector, which must already be assigned,
     * and setup must fill reps before the limit loop reads them.
     */
    public Minimap(SectorData currentSector, ICloseCallback closeCB, boolean isMobile, boolean allSectorVisible) {
        this.allSectorVisible = allSectorVisible;
        this.closeCB = closeCB;
        this.currentSector = currentSector;
        this.isMobile = isMobile;
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setup();

        // update limits
        int tlx = 9999;
        int trx = 0;
        int tby = 9999;
        int tty = 0;
        for (SectorRep r : reps) {
            if (r.sd.y >= 99) {
                continue;
            }
            if (r.sd.x < tlx) {
                tlx = r.sd.x;
            }
            if (r.sd.x + r.sd.w + 1> trx) {
                trx = r.sd.x + r.sd.w + 1;
            }
            if (r.sd.y < tby) {
                tby = r.sd.y;
            }
            if (r.sd.y + r.sd.h + 1 > tty) {
                tty = r.sd.y + r.sd.h + 1;
            }
        }
        lx = tlx;
        rx = trx;
        by = tby;
        ty = tty;
    }

    public void draw(MySpriteBatch sb, float buttonSize) {
        // The background uses the screen camera, so it fills the window whatever the minimap zoom
        // or pan.
        sb.setProjectionMatrix(normalCamera.combined);
        DrawUtils.drawStretched(sb, bg, 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sb.setProjectionMatrix(minimapCamera.combined);
        for (SectorRep r : reps) {
            r.draw(sb);
        }
        if (isMobile) {
            sb.setProjectionMatrix(normalCamera.combined);
            float rightEdge = Gdx.graphics.getWidth();
            float top = Gdx.graphics.getHeight();
            // The button is drawn no larger than its texture width, 20 pixels in from the top and
            // right edges.
            float drawnButtonSize = Math.min(buttonSize, mobileCloseMinimap.getRegionWidth());
            DrawUtils.drawStretched(sb,
                    mobileCloseMinimap,
                    rightEdge - drawnButtonSize - 20,
                    top - 20 - drawnButtonSize,
                    drawnButtonSize
            );
            // Stored for input: the tap area is a square of this size, margin included, in the
            // top-right corner; until the first mobile draw it is 0 and no tap closes.
            closeButtonSize = drawnButtonSize + 20;
        }
    }
    public void close() {
        if (closeCB != null) {
            closeCB.onClose();
        }
    }

    private Integer startDragX = null;
    private Integer startDragY = null;
    private boolean touched = false;
    private float closeButtonSize = 0;
    public void input() {
        // On desktop, arrow keys pan 2 units per frame, with at most one vertical and one
        // horizontal key acting at a time, and releasing TAB closes.
        if (!isMobile) {
            if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
                minimapCamera.position.y += 2;
                minimapCamera.update();
            } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
                minimapCamera.position.y -= 2;
                minimapCamera.update();
            }
            if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                minimapCamera.position.x -= 2;
                minimapCamera.update();
            } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                minimapCamera.position.x += 2;
                minimapCamera.update();
            }
            if (InputUtils.isKeyReleased(Input.Keys.TAB)) {
                close();
            }
        } else {
            if (Gdx.input.isTouched()) {
                touched = true;
                // The drag start is taken on the first touched frame and cleared after each move,
                // so the next touched frame re-reads it and measures the following move from
                // there.
                if (startDragX == null) {
                    startDragX = Gdx.input.getX();
                }
                if (startDragY == null) {
                    startDragY = Gdx.input.getY();
                }
                int diffX = Gdx.input.getX() - startDragX;
                int diffY = Gdx.input.getY() - startDragY;
                if (diffX != 0) {
                    minimapCamera.position.x -= diffX;
                    startDragX = null;
                }
                if (diffY != 0) {
                    // Screen y grows downward while the camera's y grows upward, hence the
                    // opposite sign to x.
                    minimapCamera.position.y += diffY;
                    startDragY = null;
                }
            } else {
                startDragY = null;
                startDragX = null;
                // On the first untouched frame after a touch, the last pointer position is tested
                // against the close-button square; getY counts from the top, so a small y means
                // near the top edge.
                if (touched) {
                    if (Gdx.input.getX() > Gdx.graphics.getWidth() - closeButtonSize
                            && Gdx.input.getY() < closeButtonSize) {
                        close();
                    }
                    touched = false;
                }
            }
        }
    }
    /**
     * After the reps' blink update, the camera centre is clamped to the limits in minimap units;
     * with rx 8 the centre x never exceeds 288.
     */
    public void update(float dTime) {
        for (SectorRep r : reps) {
            r.update(dTime);
        }

        if (minimapCamera.position.x > rx * PIXEL_PER_SECTOR) {
            minimapCamera.position.x = rx * PIXEL_PER_SECTOR;
        }
        if (minimapCamera.position.x < lx * PIXEL_PER_SECTOR) {
            minimapCamera.position.x = lx * PIXEL_PER_SECTOR;
        }
        if (minimapCamera.position.y < by * PIXEL_PER_SECTOR) {
            minimapCamera.position.y = by * PIXEL_PER_SECTOR;
        }
        if (minimapCamera.position.y > ty * PIXEL_PER_SECTOR) {
            minimapCamera.position.y = ty * PIXEL_PER_SECTOR;
        }
        minimapCamera.update();
    }

    /**
     * Rebuilds reps from the world's sector list, keeping only visited sectors unless
     * DSM.isAllSectorsVisited() or allSectorVisible is true; each rep comes from the subclass.
     */
    private void setup() {
        list = World.getSectorList();

        // generate reps
        reps.clear();
        for (SectorData sd : list) {
            // check if sector is visited
            if (!DSM.isAllSectorsVisited() && !SaveManager.isSectorVisited(sd.x, sd.y) && !allSectorVisible) {
                continue; // skipping invisible sectors
            }
            // this sector is not hidden -> add it
            reps.add(
                    createSectorRep(sd)
            );
        }
    }

    private void setupCameras() {
        normalCamera.setToOrtho(false);
        normalCamera.position.set(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0);
        normalCamera.update();

        minimapCamera.setToOrtho(false);

        // Width 1920: 2004 / 480 = 4.175, plus 1.4 floors to 5, halved to 2.5, rounds to 3, so
        // zoom is 1/3 and sectors appear three times larger. Width 800 gives 2, and width 480
        // gives 1.
        zoomfactor = (int)Math.round(Math.floor((float)(Gdx.graphics.getWidth() + 84) / (float)480 + 1.4f) / 2);
        // Centres the view on the middle of the current sector.
        minimapCamera.position.set(
                (float)(currentSector.x + (float)currentSector.w / 2) * PIXEL_PER_SECTOR,
                (float)(currentSector.y + (float)currentSector.h / 2) * PIXEL_PER_SECTOR,
                0
        );
        minimapCamera.zoom = (1f / (float)(zoomfactor));
        minimapCamera.update();
    }

    protected abstract SectorRep createSectorRep(SectorData sd);

    /**
     * Ignores w and h and reads the size from Gdx.graphics; it also recentres the minimap camera
     * on currentSector, discarding any panning.
     */
    public void resize(float w, float h) {
        setupCameras();
    }
}
