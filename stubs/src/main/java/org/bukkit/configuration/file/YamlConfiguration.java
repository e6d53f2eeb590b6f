// Stand-in for the Paper API: settings kept in a YAML file, over SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** An unreadable or missing file gives empty settings, as on Paper. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration y = new YamlConfiguration();
        if (file.exists()) {
            try {
                y.load(file);
            } catch (IOException | RuntimeException e) {
                Bukkit.getServer().print("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return y;
    }

    public void load(File file) throws IOException {
        // A document whose top level is not a map throws ClassCastException here, where Paper
        // throws InvalidConfigurationException.
        Map<String, Object> m = new Yaml().load(Files.readString(file.toPath()));
        root = m == null ? new LinkedHashMap<>() : m;
    }

    public void save(File file) throws IOException {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(o).dump(root));
    }
}
