// Stand-in for the Paper API: what plugin.yml says of the plugin.
package io.papermc.paper.plugin.configuration;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class PluginMeta {

    private final Map<String, Object> yml;

    public PluginMeta(Map<String, Object> yml) {
        this.yml = yml;
    }

    /**
     * A missing key gives the text "null" here; Paper refuses a plugin.yml without name, version
     * or main.
     */
    public String getName() {
        return String.valueOf(yml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getMainClass() {
        return String.valueOf(yml.get("main"));
    }

    public Set<String> getCommands() {
        return yml.get("commands") instanceof Map<?, ?> m
                ? m.keySet().stream().map(String::valueOf).collect(Collectors.toSet()) : Set.of();
    }
}
