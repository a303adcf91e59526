// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

/** Stand-in for the Paper API: the block and item types that the plugin, its settings GUI and the host name. */
public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), COBBLESTONE(true), OAK_PLANKS(true),
    STONE_STAIRS(true), ICE(true), PACKED_ICE(true), BLUE_ICE(true), FROSTED_ICE(true),
    SLIME_BLOCK(true), HONEY_BLOCK(true), HAY_BLOCK(true),
    WATER(false), LAVA(false), BUBBLE_COLUMN(false), KELP(false), KELP_PLANT(false), SEAGRASS(false),
    TALL_SEAGRASS(false), LADDER(false), VINE(false), SCAFFOLDING(false), WEEPING_VINES(false),
    WEEPING_VINES_PLANT(false), TWISTING_VINES(false), TWISTING_VINES_PLANT(false), COBWEB(false),
    POWDER_SNOW(false),
    DIAMOND_SWORD(false), IRON_SWORD(false), DIAMOND_BOOTS(false), NETHERITE_BOOTS(false), SPYGLASS(false),
    COMPARATOR(false), FISHING_ROD(false), SLIME_BALL(false), SHIELD(false), COOKED_CHICKEN(false),
    COOKED_BEEF(false), BREAD(false), BOW(false), ARROW(false), SUGAR(false), FEATHER(false),
    WATER_BUCKET(false), COMPASS(false), REPEATER(false), CLOCK(false), BELL(false), WRITABLE_BOOK(false),
    LIME_DYE(false), GRAY_DYE(false), NAME_TAG(false), PAPER(false), BARRIER(false),
    GRAY_STAINED_GLASS_PANE(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() { return solid; }

    /** The material of that name, ignoring case, or null. */
    public static Material matchMaterial(String name) {
        try {
            // Only letter case is ignored here; Bukkit's matchMaterial also drops a minecraft:
            // prefix and turns spaces into underscores.
            return valueOf(name.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
