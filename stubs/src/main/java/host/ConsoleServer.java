/*
 * The host stand-in: a console server standing in for a Minecraft server. It loads a plug-in from
 * its jar (or classes folder) through plugin.yml, with PlaceholderAPI present, gives it
 * plugins/<name>/ as data folder and enables it, then runs 20 ticks a second and takes console
 * lines onto that tick thread. Every line it prints goes to output.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.block.Biome;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer {

    /** Damage of a bare-handed hit. */
    private static final double HIT_DAMAGE = 1.0;

    public Consumer<String> output = System.out::println;
    private final File pluginPath;
    private final File pluginsFolder;
    private final Set<Player> moving = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private URLClassLoader loader;
    private JavaPlugin plugin;
    private boolean running = true;

    public ConsoleServer(File pluginPath, File pluginsFolder) {
        this.pluginPath = pluginPath;
        this.pluginsFolder = pluginsFolder;
        Bukkit.players.clear();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /**
     * Enables PlaceholderAPI, here a plug-in that holds nothing but its name, and then the plug-in.
     */
    public void start() throws IOException, ReflectiveOperationException {
        JavaPlugin placeholderApi = new JavaPlugin() {
        };
        placeholderApi.init("PlaceholderAPI", new File(pluginsFolder, "PlaceholderAPI"), Map.of());
        Bukkit.getPluginManager().enablePlugin(placeholderApi);
        load();
    }

    private void load() throws IOException, ReflectiveOperationException {
        loader = new URLClassLoader(new URL[] {pluginPath.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), description);
        Bukkit.getPluginManager().enablePlugin(plugin);
    }

    private void unload() throws IOException {
        Bukkit.getPluginManager().disablePlugin(plugin);
        // PlaceholderAPI drops the expansions of a plug-in that is disabled.
        PlaceholderAPI.unregisterAll(plugin.getClass().getClassLoader());
        loader.close();
        plugin = null;
    }

    /**
     * One tick: each moving player moves a step, then the tasks that are due run.
     */
    public void tick() {
        for (Player player : moving) {
            Location from = player.getLocation();
            // Every moving player steps a fixed 0.2 blocks along x each tick, whether walking,
            // sprinting or swimming, unlike a real server, where the player's own client sends the
            // movement.
            player.x += 0.2;
            fire(new PlayerMoveEvent(player, from, player.getLocation()), player.getName() + " moves");
        }
        BukkitRunnable.tickAll();
    }

    /**
     * Carries out one console line. An error is printed and the server goes on.
     */
    public void line(String text) {
        String line = text.trim();
        if (line.isEmpty()) {
            return;
        }
        String[] words = line.split(" +", 3);
        Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : null;
        try {
            if (player == null && words.length > 1 && words[0].matches(
                    "quit|op|walk|sprint|swim|halt|jump|mine|attack|shoot|eat|sleep|biome|as|look")) {
                print("No player " + words[1] + " is online.");
                return;
            }
            switch (words[0]) {
                case "join":
                    if (player == null) {
                        player = new Player(words[1], this::print);
                        Bukkit.players.put(words[1].toLowerCase(), player);
                        fire(new PlayerJoinEvent(player), words[1] + " joins");
                    }
                    break;
                case "quit":
                    fire(new PlayerQuitEvent(player), player.getName() + " quits");
                    moving.remove(player);
                    Bukkit.players.remove(player.getName().toLowerCase());
                    break;
                case "op":
                    player.op = true;
                    print("Made " + player.getName() + " a server operator");
                    break;
                case "walk":
                case "sprint":
                case "swim":
                    moving.add(player);
                    player.sprinting = !words[0].equals("walk");
                    player.swimming = words[0].equals("swim");
                    break;
                case "halt":
                    moving.remove(player);
                    player.sprinting = false;
                    player.swimming = false;
                    break;
                case "jump":
                    fire(new PlayerStatisticIncrementEvent(player, Statistic.JUMP), player.getName() + " jumps");
                    break;
                case "mine":
                    fire(new BlockBreakEvent(player), player.getName() + " breaks a block");
                    break;
                case "attack":
                    attack(player, words[2]);
                    break;
                case "shoot":
                    fire(new EntityShootBowEvent(player), player.getName() + " shoots a bow");
                    break;
                case "eat":
                    fire(new PlayerItemConsumeEvent(player), player.getName() + " eats");
                    break;
                case "sleep":
                    fire(new PlayerBedLeaveEvent(player), player.getName() + " wakes up");
                    break;
                case "biome":
                    player.biome = Biome.valueOf(words[2].toUpperCase());
                    break;
                case "as":
                    dispatch(player, words[2]);
                    break;
                case "papi":
                    String[] parse = line.split(" +", 4);
                    print(PlaceholderAPI.setPlaceholders(Bukkit.getPlayer(parse[2]), parse[3]));
                    break;
                case "look":
                    look(player);
                    break;
                case "reload":
                    unload();
                    load();
                    break;
                case "stop":
                    unload();
                    running = false;
                    break;
                default:
                    dispatch(console, line);
                    break;
            }
        } catch (Exception e) {
            print("Error: " + e);
            e.printStackTrace();
        }
    }

    private void attack(Player player, String victimName) {
        // Every hit deals the fixed bare-hand damage, and the victim is only a name, with no
        // entity behind it, unlike a real server's damage event.
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, HIT_DAMAGE);
        if (!fire(event, player.getName() + " hits " + victimName)) {
            print(player.getName() + " hits " + victimName + " for " + event.getDamage() + " damage");
        }
    }

    /**
     * Fires an event and prints it as cancelled where it was. Gives whether it was.
     */
    private boolean fire(Event event, String what) {
        Bukkit.getPluginManager().callEvent(event);
        boolean cancelled = event instanceof Cancellable cancellable && cancellable.isCancelled();
        if (cancelled) {
            print(what + ": cancelled");
        }
        return cancelled;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" +");
        Command command = plugin == null ? null : plugin.getCommand(words[0]);
        if (command == null) {
            print("Unknown command: " + words[0]);
            return;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        command.execute(sender, words[0], args);
    }

    private void look(Player player) {
        StringBuilder bars = new StringBuilder();
        for (BossBar bar : player.bossBars) {
            bars.append(" [").append(bar.getTitle()).append(' ').append(bar.getProgress()).append(']');
        }
        print(player.getName() + ": exp " + player.exp + ", level " + player.level + ", action bar '"
                + player.actionBar + "', boss bars" + (bars.length() == 0 ? " none" : bars) + ", effects "
                + player.effects.keySet() + ", sprinting " + player.isSprinting());
    }

    /**
     * Prints a line, without its colour codes.
     */
    private void print(String text) {
        output.accept(text.replaceAll("\u00A7.", ""));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        ConsoleServer server = new ConsoleServer(new File(args[0]), new File("plugins"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.start();
        server.print("Started; type join, look, stamina ... or stop.");
        long next = System.nanoTime();
        while (server.running) {
            for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
                server.line(line);
            }
            server.tick();
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }
}
