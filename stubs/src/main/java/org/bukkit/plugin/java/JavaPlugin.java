/*
 * Stand-in for Bukkit's JavaPlugin: a plug-in's name, logger, data folder, config.yml, resources
 * from its jar and the commands that its plugin.yml declares. The host calls init before enabling it.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, Command> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private YamlConfiguration config;

    public final void init(String name, File dataFolder, Map<?, ?> description) {
        this.name = name;
        this.dataFolder = dataFolder;
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) {
                commands.put(command.toString().toLowerCase(), new Command());
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // No defaults from the jar's config.yml are attached, unlike Bukkit, so a key missing from
        // the file gives the getter's own default.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /**
     * Copies a file from the plug-in's jar into the data folder, unless it is there and replace is
     * false.
     */
    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(dataFolder, resourcePath);
        // Returns silently here; Bukkit logs a warning that the file already exists.
        if (file.exists() && !replace) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
