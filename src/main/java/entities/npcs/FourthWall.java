/*
 * Defines a non-player character built on the shared NPC setup. It passes a collision size of 0.88
 * by 1.99 and two tuning numbers to the base class. Its representation loops the "fourthWallIdle"
 * animation, flipped to match the facing direction. Behind the character it draws a glow whose
 * opacity follows how highlighted atch is, as a percentage.
 */
package entities.npcs;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalker;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Animator;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class FourthWall extends NPC<FourthWall.FourthWallData> {

    public static class FourthWallData extends NPCData {

        public FourthWallData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script") String script, @Attribute(name = "sid") long sid) {
            super(position, facingRight, script, sid);
        }

    }

    public FourthWall(FourthWallData d) {
        // Same collision size and numbers as Gunther and Hank.
        super(d, new Vector2(0.88f, 1.99f), -0.89f, 7.6f);
        setRepresentation(new FourthWallRepresentation());
    }

    private class FourthWallRepresentation extends AdvancedWalker<FourthWallData>.AdvancedWalkerRepresentation {

        private final Animator animator = new Animator();
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "fourthWallGlow");

        public FourthWallRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 0.98f, 1.8f);
        }


        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // The glow's offset is specific to this sprite and differs from the other characters'
            // glow offsets.
            Vector2 pp = this.getPixelPositionTMP(d.position, -6, -12.3f, false);

            if (atch.isHighlighted()) {
                // The glow's alpha follows the highlight percentage, so it fades in and out.
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                DrawUtils.draw(sb, glow, pp.x, pp.y, !d.facingRight);
                // The colour goes back to white so the character drawn next is not made
                // see-through.
                sb.setColor(Color.WHITE);
            }

            pp = this.getPixelPositionTMP(d.position, 0, 7.6f, false);

            // The sprite is flipped when the character faces left.
            animator.draw(sb, pp.x, pp.y, !d.facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // The idle clip is set again every frame, which keeps this character on the idle
            // animation.
            animator.set("fourthWallIdle");
            animator.update(dTime);
        }
    }
}
