// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

/** Stand-in for the Paper API: a namespaced id such as minecraft:speed. */
public final class NamespacedKey {

    private final String namespace;
    private final String key;

    /**
     * Unlike Paper, any characters pass and no equals or hashCode is defined.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }
}
