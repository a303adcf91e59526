// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

/** Stand-in for the Paper API: a world rule with its default value. */
public final class GameRule<T> {

    public static final GameRule<Boolean> FALL_DAMAGE = new GameRule<>("fallDamage", true);

    private final String name;
    private final T defaultValue;

    private GameRule(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }
    public T getDefaultValue() { return defaultValue; }
}
