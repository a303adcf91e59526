/*
 * Holds the whole settings layout as fixed data: navigation categories, the sections under them
 * with their numeric and boolean fields, and the free-text fields, all built once with List.of and
 * Set.of. The data is linked only by matching strings. Each Section's category equals a Category
 * name. Each TextField's sectionKey equals a Section key, and ACTIONABLE lists Section keys.
 * Nothing checks these links, so a misspelled key quietly drops a section from inCategory, textsIn
 * or hasAction. The lookup methods scan the lists in order and keep no state of their own.
 */
package com.bratedex.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Declarative schema describing every module's settings: sections, their numeric and boolean
 * fields, free-text fields and the navigation categories that group them.
 */
public final class SettingsSchema {

    /**
     * The private constructor stops anyone creating an instance, because the class exposes only
     * static data and static lookups.
     */
    private SettingsSchema() {}

    /** A numeric field. {@code integer} marks whole-number values. */
    public record Numeric(String key, String label, boolean integer, double step, double bigStep,
                          double min, double max) {}

    /**
     * One settings page. key is the identifier that byKey, hasAction and textsIn match exactly and
     * case-sensitively, and it is unique across SECTIONS. category must equal a Category name for
     * inCategory to place the section. numerics may be empty, as for InvalidRotation and Latency.
     * booleans holds bare keys with no label, such as "broadcast" under Punishments. For every
     * Numeric in SECTIONS, min is below max and step is at most bigStep; for example, maxReach
     * spans 2 to 6 with steps of 0.05 and 0.5.
     */
    public record Section(String key, String title, String category, String icon, String description,
                          List<Numeric> numerics, List<String> booleans) {}

    /** A top-level navigation category grouping several sections. */
    public record Category(String name, String icon, String blurb) {}

    /** A free-text field belonging to a section. */
    public record TextField(String sectionKey, String key, String label) {}

    /** Every free-text setting, keyed to the section that uses it. */
    public static final List<TextField> TEXT_FIELDS = List.of(
            new TextField("Alerts", "format", "Alert format"),
            new TextField("Alerts", "discordWebhook", "Discord webhook URL"),
            new TextField("Punishments", "kickMessage", "Kick message"),
            new TextField("Punishments", "banKickMessage", "Ban disconnect message"),
            new TextField("Punishments", "banScreenMessage", "Ban screen (on rejoin)"),
            new TextField("Punishments", "banReason", "Ban reason"),
            new TextField("Punishments", "banCommand", "Ban command"),
            new TextField("Punishments", "broadcastKickMessage", "Broadcast: kick"),
            new TextField("Punishments", "broadcastBanMessage", "Broadcast: ban"));

    /** @return the text fields that belong in the given section. */
    public static List<TextField> textsIn(String sectionKey) {
        // Builds a new list on each call, so a caller can change the result without touching the
        // unmodifiable TEXT_FIELDS.
        List<TextField> out = new ArrayList<>();
        // Scans in TEXT_FIELDS order. For example, "Alerts" yields format and then discordWebhook,
        // and "Punishments" yields its seven fields in declaration order.
        for (TextField t : TEXT_FIELDS) {
            // The comparison is made on the stored key, so a null argument simply matches nothing
            // instead of throwing. The match is exact, so "alerts" finds no fields.
            if (t.sectionKey().equals(sectionKey)) {
                out.add(t);
            }
        }
        // A section without text fields, such as "Reach", gets an empty list, never null.
        // isConfigurable depends on this when it calls isEmpty on the result.
        return out;
    }

    /** Navigation categories, in display order. */
    public static final List<Category> CATEGORIES = List.of(
            new Category("Combat", "DIAMOND_SWORD", "Reach, KillAura"),
            new Category("Movement", "DIAMOND_BOOTS", "Speed, Fly, Jesus, Ground"),
            new Category("Packet", "SPYGLASS", "Packet validation"),
            new Category("System", "COMPARATOR", "Alerts, punishments, tuning"));

    /** All sections, in display order, each tagged with its category. */
    public static final List<Section> SECTIONS = List.of(
            // Combat
            new Section("Reach", "Reach", "Combat", "FISHING_ROD", "Flags attacks from beyond legal range (latency-rewound).",
                    List.of(
                            new Numeric("maxReach", "Max reach (blocks)", false, 0.05, 0.5, 2, 6),
                            new Numeric("tolerance", "Tolerance (blocks)", false, 0.05, 0.5, 0, 2),
                            new Numeric("rewindCapMillis", "Rewind cap (ms)", true, 50, 200, 0, 2000),
                            new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("KillAura", "KillAura", "Combat", "DIAMOND_SWORD", "Flags aim-snaps and attacks on entities you aren't facing.",
                    List.of(
                            new Numeric("maxAngle", "Max angle (degrees)", false, 1, 10, 10, 180),
                            new Numeric("yawSnap", "Yaw snap (deg/tick)", false, 5, 10, 10, 180),
                            new Numeric("pitchSnap", "Pitch snap (deg/tick)", false, 5, 10, 5, 90),
                            new Numeric("rewindCapMillis", "Rewind cap (ms)", true, 50, 200, 0, 2000),
                            new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("AntiKnockback", "Anti Knockback", "Combat", "SLIME_BALL", "Flags players who cancel or reduce server knockback.",
                    List.of(
                            new Numeric("minVelocity", "Min knockback to verify", false, 0.05, 0.1, 0, 1),
                            new Numeric("minRatio", "Min knockback taken (ratio)", false, 0.05, 0.1, 0, 1),
                            new Numeric("windowMillis", "Verify window (ms)", true, 50, 100, 50, 1000),
                            new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("AutoBlock", "Auto Block", "Combat", "SHIELD", "Flags attacking while a shield or item is raised.",
                    List.of(new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("FastUse", "Fast Use", "Combat", "COOKED_CHICKEN", "Flags eating/drinking faster than vanilla allows.",
                    List.of(new Numeric("minUseMillis", "Min use time (ms)", true, 50, 200, 0, 5000)),
                    List.of()),
            new Section("FastBow", "Fast Bow", "Combat", "BOW", "Flags full-power bow shots with too little draw time.",
                    List.of(
                            new Numeric("fullForce", "Full-force threshold", false, 0.05, 0.1, 0, 1),
                            new Numeric("minDrawMillis", "Min draw time (ms)", true, 50, 200, 0, 3000)),
                    List.of()),

            // Movement
            new Section("Speed", "Speed", "Movement", "SUGAR", "Bounds horizontal speed by the vanilla friction model.",
                    List.of(
                            new Numeric("tolerance", "Tolerance (blocks)", false, 0.005, 0.05, 0, 1),
                            new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50),
                            new Numeric("baseSpeed", "Base walk speed", false, 0.005, 0.05, 0, 1),
                            new Numeric("sprintMultiplier", "Sprint multiplier", false, 0.05, 0.1, 1, 2),
                            new Numeric("airSpeed", "Air control", false, 0.002, 0.02, 0, 0.5),
                            new Numeric("iceAllowance", "Ice headroom", false, 0.1, 0.5, 0, 5),
                            new Numeric("minTps", "Min TPS to judge", false, 0.5, 2, 0, 20),
                            new Numeric("maxPacketGapMillis", "Max packet gap (ms)", true, 5, 50, 10, 500)),
                    List.of()),
            new Section("Fly", "Fly", "Movement", "FEATHER", "Flags staying airborne without falling (hover/fly).",
                    List.of(
                            new Numeric("fallEpsilon", "Fall epsilon", false, 0.005, 0.05, 0, 1),
                            new Numeric("ascentBudget", "Ascent budget (ticks)", true, 1, 5, 1, 60),
                            new Numeric("velocityExemptMillis", "Velocity exempt (ms)", true, 100, 500, 0, 10000),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("Jesus", "Jesus", "Movement", "WATER_BUCKET", "Flags walking on top of liquid (water-walk).",
                    List.of(
                            new Numeric("moveEpsilon", "Move epsilon", false, 0.005, 0.05, 0, 1),
                            new Numeric("sinkEpsilon", "Sink epsilon", false, 0.005, 0.02, 0, 1),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("GroundSpoof", "Ground Spoof", "Movement", "GRASS_BLOCK", "Flags clients claiming onGround with no block under them.",
                    List.of(new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("NoSlow", "No Slow", "Movement", "COOKED_BEEF", "Flags full speed while eating/drinking/blocking.",
                    List.of(
                            new Numeric("cap", "Speed cap (blocks)", false, 0.01, 0.05, 0, 0.5),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("NoFall", "No Fall", "Movement", "NETHERITE_BOOTS", "Flags onGround spoof mid-fall (fall-damage cheat).",
                    List.of(
                            new Numeric("minFallDistance", "Min fall distance", false, 0.5, 1, 0, 50),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("Step", "Step", "Movement", "STONE_STAIRS", "Flags stepping up higher than the legal 0.6 blocks.",
                    List.of(
                            new Numeric("maxStep", "Max step (blocks)", false, 0.05, 0.1, 0.5, 2),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("FastClimb", "Fast Climb", "Movement", "LADDER", "Flags climbing ladders/vines faster than vanilla.",
                    List.of(
                            new Numeric("cap", "Max climb speed", false, 0.01, 0.05, 0, 1),
                            new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("Spider", "Spider", "Movement", "COBWEB", "Flags climbing up vertical walls like a ladder.",
                    List.of(new Numeric("maxRise", "Max wall rise (blocks)", false, 0.1, 0.5, 0.5, 5)),
                    List.of()),
            new Section("Scaffold", "Scaffold", "Movement", "SCAFFOLDING", "Flags auto-bridging (placing support blocks while moving).",
                    List.of(new Numeric("buffer", "Buffer (flags to act)", true, 1, 5, 1, 50)),
                    List.of()),
            new Section("MovementAnomaly", "Movement Anomaly", "Movement", "COMPASS", "Learns your normal speed and flags statistical outliers.",
                    List.of(
                            new Numeric("minSamples", "Min samples", true, 10, 100, 10, 10000),
                            new Numeric("zThreshold", "Z threshold", false, 0.25, 1, 1, 12),
                            new Numeric("learnMaxSpeed", "Learn max speed", false, 0.05, 0.5, 0, 5),
                            new Numeric("buffer", "Buffer", true, 1, 5, 1, 50)),
                    List.of()),

            // Packet
            new Section("InvalidRotation", "Invalid Rotation", "Packet", "SPYGLASS", "Flags impossible rotation values (pitch out of range).",
                    List.of(),
                    List.of()),
            new Section("Timer", "Timer", "Packet", "REPEATER", "Flags clients running ahead of real time (game-speed).",
                    List.of(
                            new Numeric("flagMillis", "Flag at ahead (ms)", true, 25, 100, 50, 2000),
                            new Numeric("clampMillis", "Balance clamp (ms)", true, 100, 500, 100, 5000)),
                    List.of()),

            // System
            new Section("Ground", "Ground Sampler", "System", "DIRT", "Server-authoritative ground + slipperiness sampling.",
                    List.of(new Numeric("sampleEveryTicks", "Sample every N ticks", true, 1, 5, 1, 40)),
                    List.of()),
            new Section("Latency", "Latency", "System", "CLOCK", "Transaction (ping/pong) lag compensation.",
                    List.of(),
                    List.of()),
            new Section("Punishments", "Punishments", "System", "IRON_SWORD", "Kick/ban ladder for 'flag' actions. 0 = disabled.",
                    List.of(
                            new Numeric("kickAfterFlags", "Kick after flags", true, 1, 5, 0, 200),
                            new Numeric("banAfterFlags", "Ban after flags (0=off)", true, 1, 10, 0, 500),
                            new Numeric("banAfterKicks", "Ban after kicks (0=off)", true, 1, 1, 0, 50)),
                    List.of("broadcast")),
            new Section("Alerts", "Alerts", "System", "BELL", "Staff alert formatting, chat cooldown + Discord relay.",
                    List.of(new Numeric("cooldownMillis", "Chat cooldown (ms)", true, 250, 1000, 0, 10000)),
                    List.of("clickToTeleport", "public", "discordEnabled")),
            new Section("Evidence", "Evidence", "System", "WRITABLE_BOOK", "Per-ban console-log evidence reports.",
                    List.of(new Numeric("consoleLines", "Console lines kept", true, 10, 50, 10, 1000)),
                    List.of()));

    /** Sections that carry an action trigger. */
    private static final Set<String> ACTIONABLE = Set.of(
            "Speed", "MovementAnomaly", "GroundSpoof", "Jesus", "Fly", "NoSlow", "NoFall", "Step", "InvalidRotation",
            "Reach", "KillAura", "AntiKnockback", "AutoBlock", "FastUse", "FastBow", "Timer",
            "FastClimb", "Spider", "Scaffold");

    /**
     * Finds a section by its key with a linear scan of SECTIONS. Because keys are unique, the
     * first match is the only match.
     */
    public static Section byKey(String key) {
        for (Section s : SECTIONS) {
            // The comparison is made on the section's own key, so a null argument matches nothing
            // and falls through to the null return without throwing.
            if (s.key().equals(key)) return s;
        }
        // Unknown, misspelled or null keys end here, so callers must check for null before using
        // the result.
        return null;
    }

    /** @return the sections in a top-level navigation category, in display order. */
    public static List<Section> inCategory(String category) {
        // Returns a fresh, modifiable list of matching sections that keeps the order of SECTIONS.
        // For example, "Packet" gives InvalidRotation and then Timer, and "System" gives Ground,
        // Latency, Punishments, Alerts and Evidence.
        List<Section> out = new ArrayList<>();
        for (Section s : SECTIONS) {
            // The category names on sections are matched exactly against the argument. An unknown
            // name, or the wrong case such as "combat", gives an empty list.
            if (s.category().equals(category)) out.add(s);
        }
        return out;
    }

    /** @return whether a section has an action trigger. */
    public static boolean hasAction(Section s) {
        // Answers only from membership in ACTIONABLE. That set covers every Combat, Movement and
        // Packet section and no System section, so a new section gets an action trigger only if
        // its key is also added there. Set.of has no defined order, which is fine because the set
        // is used only for this membership test.
        return ACTIONABLE.contains(s.key());
    }

    /** @return whether a section exposes any settings of its own (numeric/boolean/action/text). */
    public static boolean isConfigurable(Section s) {
        // The checks run in order and stop at the first that succeeds, so textsIn, the only one
        // that builds a list, runs only when the other three fail. InvalidRotation has no numerics
        // or booleans but is in ACTIONABLE, so it is configurable. Latency has no numerics, no
        // booleans, no action and no text fields, so it is the one section that returns false.
        // Ground qualifies through its single numeric field.
        return !s.numerics().isEmpty() || !s.booleans().isEmpty() || hasAction(s) || !textsIn(s.key()).isEmpty();
    }
}
