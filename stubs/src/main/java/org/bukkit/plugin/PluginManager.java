/*
 * Stand-in for Bukkit's PluginManager: the enabled plug-ins by name, and their listeners, which get
 * each fired event that their EventHandler methods take. Disabling a plug-in drops its listeners
 * and tasks.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also finds non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Throws and skips the remaining listeners, unlike Bukkit, which logs the
                    // error and goes on to the next one.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                            + " to " + handler.plugin().getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        handlers.removeIf(handler -> handler.plugin() == plugin);
        BukkitRunnable.cancelTasks(plugin);
        plugins.remove(plugin.getName());
    }
}
