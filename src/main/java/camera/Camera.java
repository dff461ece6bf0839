/*
 * Drives a libGDX orthographic camera that follows a center of attention, with eased zoom,
 * look-ahead, attractors, pushers, screen shake and region clamping. Each update picks a target
 * from a script override or the current center and offsets it by the follow style. It then moves
 * the camera part of the way toward that target, shakes, clamps and rounds the position, and
 * rebuilds the matrices. World positions are multiplied by 8 to get camera coordinates, and the
 * screen conversions undo this. resize sets the base zoom that every other zoom derives from;
 * shake state is static, so all instances share it.
 */
package camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import music.MusicChoice;

import persistence.sectors.CameraContainer;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.CameraFreezeSO;
import script.objects.CameraPositionSO;
import script.objects.CameraShakeSO;
import script.objects.CameraZoomSO;

import utils.DrawUtils;
import utils.MathUtils;
import utils.ShapeDrawer;
import utils.Timer;

public class Camera implements IScriptable {
    /**
     * Visible area in world units: screen size / 8 / zoomfactor, so a 1280-wide screen at zoom 4
     * gives 40.
     */
    private final Vector2 sizeSI = new Vector2();
    /**
     * Shake state is static, so shakeCamera affects every Camera instance at once.
     */
    private static float shakeIntensity;
    private final Vector2 bottomRight = new Vector2();
    /**
     * Replaced by a fresh instance in resize; the old position is carried over there.
     */
    private OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    /**
     * Never moved or zoomed here, so its projection keeps a screen-sized view at zoom 1.
     */
    private OrthographicCamera defaultCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

    /**
     * Copy of the combined matrix scaled by 8 so it takes world units; refreshed only at the end
     * of update when there is a target.
     */
    private final Matrix4 physicsCombinedMatrix=new Matrix4();
    private final Vector2 topLeft = new Vector2();
    /**
     * Current effective zoom; camera.zoom is kept at its reciprocal and update eases it toward the
     * desired value.
     */
    private float zoomfactor = 1;
    private int baseZoomfactor=1;

    private ICenterOfAttention coa = null;
    /**
     * Lead offset for the VelocityBased style; it carries over between frames.
     */
    private final Vector2 vbVel =new Vector2();
    private static Timer shakeTimer = null;
    /**
     * Fractions of the shake timer: intensity ramps up until shakeRisePercentage and fades out
     * after shakeFallPercentage.
     */
    private static float shakeRisePercentage=0f;
    private static float shakeFallPercentage=1f;
    private ScriptedPosition scriptedPosition = null;
    private ScriptedZoom scriptedZoom = null;

    /**
     * Working set read by update; it includes the permanent ones, and HashSet ignores duplicate
     * registrations.
     */
    private Set<IAttractor> attractors=new HashSet<>();
    /**
     * Subset that load and registerPermanentAttractor add to, the only ones removeAttractorAt_ can
     * delete.
     */
    private Set<Attractor> permanentAttractors=new HashSet<>();
    private Set<Pusher> pushers=new HashSet<>();

    /**
     * Two gray circles per attractor, at its far and near radius, with center and radii scaled by
     * 8 into camera coordinates.
     */
    public void  drawAttractors(SpriteBatch sb){
        ShapeDrawer.begin(getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GRAY);
        for(IAttractor a:attractors){
            ShapeDrawer.circle(a.getPosition().x*8f,a.getPosition().y*8f,a.getFar()*8f);
            ShapeDrawer.circle(a.getPosition().x*8f,a.getPosition().y*8f,a.getNear()*8f);
        }
        ShapeDrawer.end(sb);
    }

    /**
     * Two pill outlines per pusher along its segment, one at the near and one at the far distance.
     */
    public void  drawPushers(SpriteBatch sb){
        ShapeDrawer.begin(getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GRAY);
        for(Pusher p:pushers){
            DrawUtils.drawPillForm(p.start,p.end,p.near);
            DrawUtils.drawPillForm(p.start,p.end,p.far);
        }
        ShapeDrawer.end(sb);
    }

    // keeps the visible area inside the region set by setRegion
    private void clamp() {
        // Half the screen in camera units; with a 1280 screen at zoom 4 this is 160, so x stays
        // between topLeft.x*8+161 and bottomRight.x*8-161. If the region is narrower than the
        // view, Math.min wins and the right or top bound applies.
        float dx = (Gdx.graphics.getWidth() / 2) / zoomfactor;
        float dy = (Gdx.graphics.getHeight() / 2) / zoomfactor;

        camera.position.x = Math.min(bottomRight.x * 8f - dx - 1, Math.max(camera.position.x, (topLeft.x * 8f) + dx + 1));
        // The y axis points up, so topLeft.y is the upper bound and bottomRight.y the lower.
        camera.position.y = Math.min(topLeft.y * 8f - dy - 1, Math.max(camera.position.y, (bottomRight.y * 8f) + dy + 1));
    }

    public Matrix4 getCombinedMatrix() {
        return camera.combined;
    }

    public Matrix4 getDefaultProjectionMatrix() {
        return defaultCamera.projection;
    }

    public Matrix4 getPhysicsCombinedMatrix() {
        return physicsCombinedMatrix;
    }

    public Vector3 getPosition() {
        return camera.position;
    }

    public float getZoomfactor() {
        return zoomfactor;
    }

    public int getBaseZoomfactor() {
        return baseZoomfactor;
    }

    /**
     * Offsets from the current center (or from the origin without one), then replaces the center
     * with that fixed point instantly; from (10,5), move_(1,0) puts the camera at (88,40).
     */
    public void move_(float dx, float dy) {
        float x=0,y=0;
        if(coa!=null){
            x=coa.getCenterPosition().x;
            y=coa.getCenterPosition().y;
        }
        x+=dx;
        y+=dy;
        setCenter(new Vector2(x,y),true);
    }

    /**
     * Snapping modes for getLocationInWorldCoords: none, whole units, or half units.
     */
    public enum ConstraintSettings {
        None, ToGrid, ToHalfGrid
    }



    /**
     * Reads the size from Gdx.graphics, not from the parameters. A width of 1280 gives
     * floor(1364/360 + 1.4) = 5 and 800 gives 3. The zoom resets to this base and update eases it
     * back toward any center multiplier.
     */
    public void resize(int width, int height) {
        // base zoom grows in steps with the window width
        baseZoomfactor =(int) Math.floor((Gdx.graphics.getWidth() + 84) / 360f + 1.4f);
        // The new camera starts elsewhere, so the old position is saved and restored, then clamped
        // to the region.
        float oldX=getPosition().x;
        float oldY=getPosition().y;
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        zoomfactor = baseZoomfactor;
        camera.zoom=1.f/ baseZoomfactor;
        camera.position.x = oldX;
        camera.position.y = oldY;
        clamp();
        camera.update();

        defaultCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sizeSI.set(Gdx.graphics.getWidth()/ 8f/zoomfactor, Gdx.graphics.getHeight()/8f/zoomfactor);
    }

    /**
     * Goes into both sets so update uses it and removeAttractorAt_ can find it.
     */
    public void registerPermanentAttractor(Attractor a){
        attractors.add(a);
        permanentAttractors.add(a);
    }

    /**
     * Only in the working set, so getPermanentAttractors and removeAttractorAt_ never see it.
     */
    public void registerAttractor(IAttractor a){
        attractors.add(a);
    }

    public void registerPusher(Pusher p){
        pushers.add(p);
    }

    /**
     * Without instantly, this only stores the target and update moves toward it gradually. With
     * it, position and zoom jump at once, and the zoom here is not rounded as in update.
     */
    public void setCenter(ICenterOfAttention coa,boolean instantly){
        this.coa = coa;
        if(instantly){
            camera.position.x = coa.getCenterPosition().x * 8f;
            camera.position.y = coa.getCenterPosition().y * 8f;
            zoomfactor= baseZoomfactor *coa.getZoomMultiplicator()+coa.getZoomOffset();
            camera.zoom=1.f/zoomfactor;
            camera.update();
        }
    }

    /**
     * Wraps a fixed point as a Simple-style center with zero velocity and neutral zoom. The vector
     * is held by reference, so later changes to it move the target.
     */
    public void setCenter(final Vector2 position,boolean instantly){
        final ICenterOfAttention coa=new ICenterOfAttention() {
            @Override
            public Vector2 getCenterPosition() {
                return position;
            }

            @Override
            public Vector2 getVelocity() {
                return new Vector2();
            }

            @Override
            public CameraStyle getCameraStyle() {
                return CameraStyle.Simple;
            }

            @Override
            public float getZoomOffset() {
                return 0;
            }

            @Override
            public float getZoomMultiplicator() {
                return 1;
            }

            @Override
            public boolean isDead() {
                return false;
            }

            @Override
            public MusicChoice getMusicChoice() {
                return null;
            }

            @Override
            public float getTimeScale() {
                return 1;
            }

            @Override
            public float getTimeScaleSpeed() {
                return 1;
            }

            @Override
            public float getZoomSpeed() {
                return 1;
            }
        };
        setCenter(coa,instantly);
    }

    /**
     * Copies the corners; clamp reads them in world units scaled by 8.
     */
    public void setRegion(Vector2 topLeft, Vector2 bottomRight) {
        this.topLeft.set(topLeft);
        this.bottomRight.set(bottomRight);
    }

    public Vector2 getSizeSI() {
        return sizeSI;
    }

    /**
     * Platformer look-ahead, built up from velocity times in-game time and capped at ±3 x and ±4
     * y; only y shifts the target, and it is zeroed whenever the style is not Platformer.
     */
    private final Vector2 platformVel=new Vector2();

    /**
     * Returns the live set, not a copy.
     */
    public Collection<Attractor> getPermanentAttractors() {
        return permanentAttractors;
    }

    /**
     * realDTime drives the velocity lead; ingameDTime drives shake, zoom easing and platformer
     * look-ahead. Without a target, position, camera.zoom and both matrices are left unchanged.
     */
    public void update(float realDTime, float ingameDTime, boolean clamp) {
        // A dead center is dropped, and the camera then stays put unless a scripted position
        // exists.
        if(coa!=null&&coa.isDead()) {
            coa = null;
        }
        if(shakeTimer!=null){
            // Advanced with in-game time, so shakes follow the game's time scale.
            shakeTimer.update(ingameDTime);
            if(shakeTimer.isFinished()){
                shakeTimer=null;
            }
        }


        float zoomMultiplicator=1;
        float zoomOffset=0;
        boolean instantZoomChange=false;
        float zoomSpeed=1;

        // A scripted zoom overrides the center's settings, and only a script can request an
        // instant zoom change.
        if(scriptedZoom!=null){
            zoomMultiplicator=scriptedZoom.multiplicator;
            zoomOffset=scriptedZoom.offset;
            instantZoomChange=scriptedZoom.zoom;
            zoomSpeed=scriptedZoom.speed;

        }else if(coa!=null){
            zoomMultiplicator=coa.getZoomMultiplicator();
            zoomSpeed=coa.getZoomSpeed();
            zoomOffset=coa.getZoomOffset();
        }
        // Rounded to a whole number: base 5 with multiplier 1.5 gives 7.5, which becomes 8.
        float desiredZoomfactor =(float)Math.round(baseZoomfactor * zoomMultiplicator + zoomOffset);


        if (zoomfactor!= desiredZoomfactor) {
            float diff = desiredZoomfactor - zoomfactor;
            // Snaps within 0.05 and otherwise steps by 5*zoomSpeed*dt without overshooting; from 5
            // to 8 at speed 1 and dt 0.016, each frame adds 0.08.
            if (Math.abs(diff)<=0.05f||instantZoomChange) {
                zoomfactor = desiredZoomfactor;
            } else {
                zoomfactor+= Math.signum(diff)*Math.min(Math.abs(diff),5*zoomSpeed*ingameDTime);
            }
        }

        sizeSI.set(Gdx.graphics.getWidth() / 8f / zoomfactor, Gdx.graphics.getHeight() / 8f / zoomfactor);
        Vector2 coaPos=null;
        ICenterOfAttention.CameraStyle cs= ICenterOfAttention.CameraStyle.Simple;
        // A scripted position keeps the style Simple, so no look-ahead, attractors or pushers
        // apply to it.
        if(scriptedPosition!=null){
            coaPos=scriptedPosition.position;
        }else {
            coaPos = coa == null ? null : coa.getCenterPosition();
            if (coa != null) {
                cs = coa.getCameraStyle();
            }
        }
        if (coaPos != null) {
            float finalPosX=coaPos.x;
            float finalPosY=coaPos.y;

            // coa is non-null here because the style is only taken from it.
            if (cs == ICenterOfAttention.CameraStyle.Platformer) {
                platformVel.add(coa.getVelocity().x * ingameDTime, coa.getVelocity().y * ingameDTime);
                platformVel.x = Math.copySign(Math.min(3f, Math.abs(platformVel.x)), platformVel.x);
                platformVel.y = Math.copySign(Math.min(4f, Math.abs(platformVel.y)), platformVel.y);
                finalPosY += platformVel.y;

                // Each active attractor pulls the target: inside near it snaps onto it, between
                // near and far it blends linearly. With near 2, far 6 and dst 4, ratio is 0.5 and
                // the target lands halfway. Each step acts on the previous result, in unspecified
                // HashSet order.
                for(IAttractor a:attractors){
                    if(a.isActive()){
                        float dst=(float)Math.sqrt(Math.pow(finalPosX-a.getPosition().x,2)+Math.pow(finalPosY-a.getPosition().y,2));
                        if(dst<a.getFar()){
                            if(dst<a.getNear()){
                                finalPosX=a.getPosition().x;
                                finalPosY=a.getPosition().y;
                            }else {
                                float ratio=(dst-a.getNear())/(a.getFar()-a.getNear());
                                finalPosX=finalPosX*ratio+a.getPosition().x*(1-ratio);
                                finalPosY=finalPosY*ratio+a.getPosition().y*(1-ratio);

                            }
                        }
                    }
                }

                // Pushers have no active check. Inside near they add full strength along direction
                // (radians); the push fades to zero at far, so near 1, far 3 and dst 2 give half
                // strength.
                for(Pusher p:pushers){
                    float dst=MathUtils.getDistanceToSegment(p.start,p.end,finalPosX,finalPosY);
                    if(dst<p.far){
                        float ratio=0;
                        if(dst>p.near){
                            ratio=(dst-p.near)/(p.far-p.near);
                        }
                        finalPosX+= (float)Math.cos(p.direction)*p.strength*(1-ratio);
                        finalPosY+= (float)Math.sin(p.direction)*p.strength*(1-ratio);

                    }
                }


            } else {
                platformVel.set(0,0);
            }
            if (cs == ICenterOfAttention.CameraStyle.VelocityBased) {
                Vector2 coaVel=coa.getVelocity();
                // The lead grows with velocity and shrinks as the center's zoom multiplier rises.
                vbVel.add(coaVel.x  * realDTime*1.1f/coa.getZoomMultiplicator(),coaVel.y  * realDTime*1.1f/coa.getZoomMultiplicator());
                float len=vbVel.len();
                if(len>0) {
                    // The length is capped at 5 and the stored vector is then scaled by 0.55, so
                    // it decays each frame and the lead stays at most 2.75 world units.
                    vbVel.scl(1f/len);
                    len = Math.min(5f, len);
                    vbVel.scl(len);
                    vbVel.scl(0.55f);
                    finalPosX+=vbVel.x;
                    finalPosY+=vbVel.y;
                    for(IAttractor a:attractors){
                        if(a.isActive()){
                            float dst=(float)Math.sqrt(Math.pow(finalPosX-a.getPosition().x,2)+Math.pow(finalPosY-a.getPosition().y,2));
                            if(dst<a.getFar()){
                                if(dst<a.getNear()){
                                    finalPosX=a.getPosition().x;
                                    finalPosY=a.getPosition().y;
                                }else {
                                    float ratio=(dst-a.getNear())/(a.getFar()-a.getNear());
                                    finalPosX=finalPosX*ratio+a.getPosition().x*(1-ratio);
                                    finalPosY=finalPosY*ratio+a.getPosition().y*(1-ratio);

                                }
                            }
                        }
                    }
                }
            }
            // From world units to camera coordinates.
            finalPosX*=8f;
            finalPosY*=8f;
            // dead zone around the camera in platformer mode
            float windowX=cs == ICenterOfAttention.CameraStyle.Platformer?20:0;
            float windowY=cs == ICenterOfAttention.CameraStyle.Platformer?30:0;
            // Only the part of the gap beyond the dead zone counts, with its sign kept: a target
            // 50 to the right with a window of 20 gives 30.
            float dx = Math.copySign(Math.max(0, Math.abs(finalPosX- camera.position.x)-windowX),finalPosX- camera.position.x);
            float dy = Math.copySign(Math.max(0, Math.abs(finalPosY- camera.position.y)-windowY),finalPosY- camera.position.y);
            if (Math.abs(dx) > 0) {
                // The divisor is 10 up to |vx| 10 and 100/|vx| above, never below 1; at vx 25 the
                // camera covers a quarter of the gap, and from 100 all of it. Other styles cover
                // 1/20 of the gap per call whatever the frame time.
                if(cs == ICenterOfAttention.CameraStyle.Platformer) {
                    float len = Math.abs(coa.getVelocity().x);
                    float ratio = 10;
                    if (len > 10) {
                        ratio = 100f / len;
                    }
                    ratio = Math.max(1, ratio);
                    dx /= ratio;
                }else{
                    dx/=20;
                }
                camera.position.x += dx;
            }
            if (Math.abs(dy) > 0) {
                if(cs == ICenterOfAttention.CameraStyle.Platformer) {
                    float len = Math.abs(coa.getVelocity().y);
                    float ratio = 10;
                    if (len > 10) {
                        ratio = 100f / len;
                    }
                    ratio = Math.max(1, ratio);
                    dy /= ratio;
                }else{
                    dy/=20;
                }
                camera.position.y += dy;
            }
            // An instant scripted position overrides the smoothing on every frame it stays set.
            if(scriptedPosition!=null&&scriptedPosition.instant){
                camera.position.x=scriptedPosition.position.x*8f;
                camera.position.y=scriptedPosition.position.y*8f;
            }
            if(shakeTimer!=null){
                float intensity=shakeIntensity;
                // Envelope example: intensity 4 with rise 0.2 and fall 0.8 gives 2 at 10% and
                // again at 90%; a fall of 1 means no fade-out.
                if(shakeTimer.percentageFinished()<shakeRisePercentage) {
                    intensity*=shakeTimer.percentageFinished()/shakeRisePercentage;
                }else if(shakeTimer.percentageFinished()>shakeFallPercentage) {
                    intensity *= 1-(shakeTimer.percentageFinished()-shakeFallPercentage)/(1-shakeFallPercentage);
                }
                // The random offset stays in camera.position, and only later frames' smoothing
                // pulls it back.
                camera.position.x+= MathUtils.randomFloat(-intensity,intensity);
                camera.position.y+=MathUtils.randomFloat(-intensity,intensity);
            }
            // Clamping comes after shake, so shake cannot push the view outside the region.
            if (clamp) {
                clamp();
            }

            // Rounds to hundredths of a camera unit, so 123.456 becomes 123.46.
            camera.position.x = Math.round(camera.position.x * 100) / 100.f;
            camera.position.y = Math.round(camera.position.y * 100) / 100.f;

            camera.zoom = 1.f / zoomfactor;
            camera.update();
            physicsCombinedMatrix.set(camera.combined);
            // Scaling by 8 lets callers pass world units directly.
            physicsCombinedMatrix.scale(8f, 8f, 1);
        }
    }

    public Vector2 getMouseLocationInWorldCoords(ConstraintSettings csX, ConstraintSettings csY) {
        return getLocationInWorldCoords(Gdx.input.getX(), Gdx.input.getY(), csX, csY);
    }

    /**
     * Screen y points down, so it is flipped. The offset from the screen center is divided by
     * zoom, added to the camera position and scaled by 1/8. On a 1280x720 screen at zoom 4, camera
     * (800,400) and mouse (680,360) give (101.25, 50); ToHalfGrid makes x 101.5 and ToGrid makes
     * it 101.
     */
    private Vector2 getLocationInWorldCoords(float sx, float sy, ConstraintSettings csX, ConstraintSettings csY) {
        float mx = sx;
        float my = Gdx.graphics.getHeight() - sy;
        Vector3 cp = getPosition();
        Vector2 position = new Vector2(cp.x + (mx - (Gdx.graphics.getWidth() / 2)) / zoomfactor,
                cp.y + (my - (Gdx.graphics.getHeight() / 2)) / zoomfactor);
        position.x /= 8f;
        position.y /= 8f;
        if (csX==ConstraintSettings.ToGrid) {
            position.x = Math.round(position.x);
        } else if(csX==ConstraintSettings.ToHalfGrid){
            position.x = Math.round(position.x * 2) / 2f;
        }

        if (csY==ConstraintSettings.ToGrid) {
            position.y = Math.round(position.y);
        }else if(csY==ConstraintSettings.ToHalfGrid){
            position.y = Math.round(position.y * 2) / 2f;
        }
        return position;
    }

    public Vector2 getScreenLocationInWorldCoords(float sx,float sy) {
        return getLocationInWorldCoords(sx,sy,ConstraintSettings.None,ConstraintSettings.None);
    }

    /**
     * Inverse of the x conversion: (101.25*8 - 800) * 4 + 640 = 680.
     */
    public float getLocationInScreenCoordsX(float worldX){
        float sx=(worldX*8f-getPosition().x)*zoomfactor+Gdx.graphics.getWidth()/2;
        return sx;
    }

    public float getLocationInScreenCoordsY(float worldY){
        // Returns a top-down y like Gdx.input, undoing the flip in getLocationInWorldCoords.
        float sy=Gdx.graphics.getHeight()/2-(worldY*8f-getPosition().y)*zoomfactor;
        return sy;
    }

    /**
     * The container's attractors become permanent, so they are also removable; sets skip
     * duplicates.
     */
    public void load(CameraContainer cc){
        attractors.addAll(cc.getAttractors());
        permanentAttractors.addAll(cc.getAttractors());
        pushers.addAll(cc.getPushers());
    }

    /**
     * Removes at most one permanent attractor within 1 world unit. The break is needed because
     * going on iterating a HashSet after remove throws ConcurrentModificationException.
     */
    public void removeAttractorAt_(Vector2 pos) {
        for(IAttractor a:permanentAttractors){
            if(pos.dst(a.getPosition())<1){
                permanentAttractors.remove(a);
                attractors.remove(a);
                break;
            }
        }
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if(so instanceof CameraPositionSO){
            CameraPositionSO coaSO=(CameraPositionSO)so;
            // A null position drops the override, and the camera goes back to following the
            // center.
            if(coaSO.position!=null){
                scriptedPosition=new ScriptedPosition(coaSO.position,coaSO.instant);
            }else{
                scriptedPosition=null;
            }
        }else if(so instanceof CameraZoomSO){
            CameraZoomSO czso=(CameraZoomSO)so;
            // A multiplier of 0 clears the zoom override.
            if(czso.multiplicator==0){
                scriptedZoom=null;
            }else{
                scriptedZoom=new ScriptedZoom(czso.offset,czso.multiplicator,czso.instant,czso.speed);
            }

        }else if(so instanceof CameraFreezeSO){
            CameraFreezeSO cfso=(CameraFreezeSO)so;
            if(cfso.enable){
                // Pins the target to the current spot, any shake offset included. It is not
                // instant, so the smoothing holds the camera there.
                Vector2 cp=new Vector2(camera.position.x/8f, camera.position.y/8f);
                scriptedPosition=new ScriptedPosition(cp,false);
            }else{
                scriptedPosition=null;
            }
        }else if(so instanceof CameraShakeSO){
            CameraShakeSO csso=(CameraShakeSO)so;
            // A missing fall fraction becomes 1, which means the shake never fades out.
            float fallPercentage = csso.fallPercentage != null ? csso.fallPercentage : 1;
            shakeCamera(csso.time, csso.intensity, csso.risePercentage, fallPercentage);
        }
        return null;
    }

    /**
     * Snapshot of a zoom script; zoom is the instant-change flag.
     */
    private class ScriptedZoom{
        public ScriptedZoom(float offset, float multiplicator, boolean zoom, float speed) {
            this.offset=offset;
            this.multiplicator=multiplicator;
            this.zoom=zoom;
            this.speed=speed;
        }

        private final float speed;
        private final float offset;
        private final float multiplicator;

        private final boolean zoom;
    }

    /**
     * Copies the vector, so later changes to the script object's position do not move the target.
     */
    private class ScriptedPosition{
        public ScriptedPosition(Vector2 position, boolean instant) {
            this.position.set(position);
            this.instant=instant;
        }

        private final Vector2 position=new Vector2();
        private final boolean instant;
    }

    /**
     * Replaces any running shake; the timer advances with in-game time in update.
     */
    public static void shakeCamera(float time, float intensity, float risePercentage, float fallPercentage) {
        shakeTimer = new Timer(time);
        shakeIntensity = intensity;
        shakeRisePercentage = risePercentage;
        shakeFallPercentage = fallPercentage;
    }

    /**
     * Stops the shake at once, without the fade.
     */
    public static void calmCamera() {
        shakeTimer = null;
    }

    /**
     * Live set; removing from it affects the camera.
     */
    public Collection<Pusher> getPushers_() {
        return pushers;
    }

    /**
     * Removes at most one pusher whose segment lies within 1 unit; the break avoids a
     * ConcurrentModificationException.
     */
    public void removePusherAt_(Vector2 curPos) {
        for(Pusher p:pushers){
            if(MathUtils.getDistanceToSegment(p.start,p.end,curPos)<1){
                pushers.remove(p);
                break;
            }
        }
    }
}
