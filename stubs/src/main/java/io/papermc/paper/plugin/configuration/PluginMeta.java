// Stand-in for Paper's PluginMeta: name, version and main class from plugin.yml.
package io.papermc.paper.plugin.configuration;

/** A plug-in's description. */
public final class PluginMeta {

    private final String name;
    private final String version;
    private final String main;

    public PluginMeta(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMainClass() {
        return main;
    }
}
