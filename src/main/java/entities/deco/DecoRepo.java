/*
 * A static catalogue of four decoration types, indexed 0 to 3 in the order they are added in
 * setup. It is built lazily on first use by probing the texture atlas for how many numbered
 * variants each type has. Every public method calls setup first, so callers can use any of them
 * first without preparing anything. createData maps a type index and variant index to the matching
 * data class, and createRandomData picks the variant for the caller.
 */
package entities.deco;

import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import java.util.ArrayList;

import map.Map;

import rail.RailCart;

import utils.MathUtils;
import utils.TextureLoader;

public class DecoRepo {
    /**
     * types and amounts are parallel: amounts.get(i) is the variant count for types.get(i).
     */
    private static final ArrayList<String> types = new ArrayList<>();
    private static final ArrayList<Integer> amounts = new ArrayList<>();
    private static boolean isSetup = false;
    private static void setup() {
        if (!isSetup) {
            types.add("flower");
            types.add("stone");
            types.add("walkingCritter");
            types.add("girder");
            // count the numbered textures available for each type
            for (String t : types) {
                // Counting stops at the first missing number. If flower1 to flower3 exist but
                // flower4 does not, the count is 3, and any texture after a gap is never counted.
                int n = 0;
                while (TextureLoader.loadPacked("entities", (t + (n + 1))) != null) n++;
                amounts.add(n);
            }
            isSetup = true;
        }
    }
    public static int getNumTypes() {
        setup();
        return types.size();
    }
    public static int getNum(int type) {
        setup();
        return amounts.get(type);
    }
    public static String getType(int t) {
        setup();
        return types.get(t);
    }
    public static Entity.EntityData createRandomData(int type, Vector2 position, Map map) {
        setup();
        // Variant indexes are zero-based. The deco classes load the texture named with index + 1,
        // so index 0 means, for example, "girder1".
        int index = MathUtils.randomInteger(amounts.get(type) - 1);
        return createData(type, index, position, map);
    }
    /**
     * Any type outside 0 to 3 returns null. Every object created here gets sid 0.
     */
    public static Entity.EntityData createData(int type, int index, Vector2 position, Map map) {
        setup();
        if (type == 0) {
            return new Flower.FlowerData(position, index, 0);
        } else if (type == 1) {
            return new Stone.StoneData(position, index, 0);
        } else if (type == 2) {
            RailCart.GroundType gt = RailCart.GroundType.Even;
            // Samples the map cell slightly right of and below the position. For position (10.9,
            // 4.1) it reads cell (11, 3). A value of 2 means a left slope, 5 a right slope, and
            // anything else even ground.
            int solid = map.getSolid_((int)(position.x + 0.25f), (int)(position.y - 0.25f));
            if (solid == 2) {
                gt = RailCart.GroundType.LeftSlope;
            } else if (solid == 5) {
                gt = RailCart.GroundType.RightSlope;
            }
            return new WalkingCritter.WalkingCritterData(position, index, 0, gt);
        } else if (type == 3) {
            return new Girder.GirderData(position, index, 0);
        }
        return null;
    }
}
