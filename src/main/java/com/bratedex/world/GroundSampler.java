package com.bratedex.world;

import com.bratedex.player.PlayerData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Samples a handful of blocks around the player (instead of scanning the
 * whole volume) for a server-side ground reference and block context.
 */
public final class GroundSampler {

    private static final double HALF_WIDTH = 0.3;
    /**
     * The shallow depth catches the block directly under the feet. The deeper one catches ground a
     * bit further down, such as under partial blocks.
     */
    private static final double[] DEPTHS = { -0.02, -0.5 };

    private GroundSampler() {}

    /** Refresh ground / liquid / climbable / wall context on {@code data}. */
    public static void sample(Player player, PlayerData data) {
        Location loc = player.getLocation();
        World world = loc.getWorld();
        if (world == null) return;

        double x = loc.getX();
        double y = loc.getY();
        double z = loc.getZ();

        // Ground: probe a 3x3 lattice at two depths below the feet.
        boolean onGround = false;
        // 0.6 is the value used when no solid block is found.
        double slipperiness = 0.6;
        outer:
        for (double depth : DEPTHS) {
            int by = (int) Math.floor(y + depth);
            // dx and dz each take -0.3, 0 and 0.3, giving 9 columns per depth across a 0.6-wide
            // footprint.
            for (double dx = -HALF_WIDTH; dx <= HALF_WIDTH; dx += HALF_WIDTH) {
                for (double dz = -HALF_WIDTH; dz <= HALF_WIDTH; dz += HALF_WIDTH) {
                    Block block = world.getBlockAt(
                        (int) Math.floor(x + dx), by, (int) Math.floor(z + dz));
                    Material type = block.getType();
                    // The deeper probe counts only under a block standing in the column at the
                    // shallow depth, not through open air.
                    if (type.isSolid() && (depth == DEPTHS[0] || world.getBlockAt((int) Math.floor(x + dx),
                            (int) Math.floor(y + DEPTHS[0]), (int) Math.floor(z + dz)).getType() != Material.AIR)) {
                        onGround = true;
                        // The first solid block found sets the slipperiness. The search goes
                        // shallow depth first, then -x to +x and -z to +z, so on a mixed floor the
                        // block found first wins.
                        slipperiness = slipperinessOf(type);
                        break outer;
                    }
                }
            }
        }
        data.setServerOnGround(onGround);
        data.setGroundSlipperiness(slipperiness);

        // Block context at the feet.
        Block feet = world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        Material feetType = feet.getType();
        // The player counts as in liquid if the feet block or the block 0.1 below it is liquid.
        data.setInLiquid(isLiquid(feetType) || isLiquid(
            world.getBlockAt((int) Math.floor(x), (int) Math.floor(y - 0.1), (int) Math.floor(z)).getType()));
        data.setOnClimbable(isClimbable(feetType));

        // Wall: any solid block horizontally adjacent at body level.
        boolean againstWall = false;
        // 0.31 reaches just past a 0.3 half-width, so a block touching a side of the hitbox is
        // found. Corners are not probed.
        double[][] offsets = { {0.31, 0}, {-0.31, 0}, {0, 0.31}, {0, -0.31} };
        wall:
        for (double[] off : offsets) {
            // yo 0 and 1 probe the block at the feet and the block one above.
            for (int yo = 0; yo <= 1; yo++) {
                Block w = world.getBlockAt(
                    (int) Math.floor(x + off[0]), (int) Math.floor(y + yo),
                    (int) Math.floor(z + off[1]));
                if (w.getType().isSolid()) { againstWall = true; break wall; }
            }
        }
        data.setAgainstWall(againstWall);

        // Submersion: is the block 1.5 above the feet a liquid?
        Material headType = world.getBlockAt(
            (int) Math.floor(x), (int) Math.floor(y + 1.5), (int) Math.floor(z)).getType();
        data.setSubmerged(isLiquid(headType));
        data.setSwimming(player.isSwimming());

        // Item-use tracking: stamp the start time on the rising edge of a
        // raised hand.
        boolean raised = player.isHandRaised();
        // The start time is stamped only when the hand goes up. It stays fixed while the hand is
        // held, and lowering the hand lets the next raise stamp it again.
        if (raised && !data.isUsingItem()) {
            data.setUseStartMillis(System.currentTimeMillis());
        }
        data.setUsingItem(raised);
    }

    /**
     * Kelp, seagrass and bubble columns always sit in water, so they count as liquid.
     */
    private static boolean isLiquid(Material type) {
        return type == Material.WATER || type == Material.LAVA
            || type == Material.BUBBLE_COLUMN || type == Material.KELP
            || type == Material.KELP_PLANT || type == Material.SEAGRASS
            || type == Material.TALL_SEAGRASS;
    }

    private static boolean isClimbable(Material type) {
        switch (type) {
            case LADDER:
            case VINE:
            case SCAFFOLDING:
            case WEEPING_VINES:
            case WEEPING_VINES_PLANT:
            case TWISTING_VINES:
            case TWISTING_VINES_PLANT:
                return true;
            default:
                return false;
        }
    }

    private static double slipperinessOf(Material type) {
        switch (type) {
            case ICE:
            case PACKED_ICE:
            case FROSTED_ICE:
                return 0.98;
            case BLUE_ICE:
                return 0.989;
            case SLIME_BLOCK:
                return 0.8;
            default:
                return 0.6;
        }
    }
}
