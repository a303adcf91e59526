// Stand-in for the Paper API, written for this project; see README.md.
package io.papermc.paper.plugin.configuration;

/** Stand-in for the Paper API: what a plugin's plugin.yml says of it. */
public class PluginMeta {

    private final String name;
    private final String version;
    private final String mainClass;

    public PluginMeta(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.mainClass = mainClass;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMainClass() { return mainClass; }
}
