/*
 * Stand-in for Bukkit's YamlConfiguration: a file read through SnakeYAML. A missing file reads as
 * empty; one that does not parse is logged and reads as empty.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object values = new Yaml().load(reader);
            if (values instanceof Map<?, ?> map) {
                return new YamlConfiguration(map);
            }
        } catch (YAMLException e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e.getMessage());
        } catch (IOException e) {
            // A missing or unreadable file gives an empty configuration.
        }
        return new YamlConfiguration(new HashMap<>());
    }
}
