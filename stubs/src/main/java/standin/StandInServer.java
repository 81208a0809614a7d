// Stand-in for a Paper server's start: boots the stand-in server with plug-ins and runs console lines.
package standin;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.listener.RegionProtectionListener;
import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Boots a stand-in server (three worlds, WorldGuard, the plug-ins) and runs console lines against it.
 * Tests use {@link #start}, {@link #run} and {@link #stop}; {@link #main} reads lines from stdin.
 */
public final class StandInServer {

    private record Source(ClassLoader loader, URL pluginYml, String origin) {
    }

    /** A plug-in jar's loader: its own resources, and classes from its own jar, then from the other plug-in jars. */
    private static final class JarLoader extends URLClassLoader {
        private final List<JarLoader> jars;

        JarLoader(File jar, List<JarLoader> jars) throws IOException {
            super(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            this.jars = jars;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return own(name);
            } catch (ClassNotFoundException missing) {
                for (JarLoader jar : jars) {
                    try {
                        return jar.own(name);
                    } catch (ClassNotFoundException notThere) {
                        // the next jar
                    }
                }
                throw missing;
            }
        }

        private Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    /** A line that cannot run; its message is printed. */
    private static final class Problem extends RuntimeException {
        Problem(String message) {
            super(message);
        }
    }

    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("join", "join <player> [locale]"),
            Map.entry("quit", "quit <player>"),
            Map.entry("perm", "perm <player> <node>"),
            Map.entry("tp", "tp <player> <world> <x> <y> <z> [yaw pitch]"),
            Map.entry("hold", "hold <player> <MATERIAL>"),
            Map.entry("sneak", "sneak <player> on|off"),
            Map.entry("as", "as <player> <command line>"),
            Map.entry("tab", "tab <player|console> <partial command line>"),
            Map.entry("setblock", "setblock <world> <x> <y> <z> <MATERIAL> [top]"),
            Map.entry("click", "click <player> left|right <x> <y> <z>"),
            Map.entry("glide", "glide <player>"),
            Map.entry("spawn", "spawn <world> <x> <y> <z> <ENTITY> <REASON> [tamed]"),
            Map.entry("ride", "ride <player> <id>"),
            Map.entry("use", "use <player> <id>"),
            Map.entry("unload", "unload <world>"));

    private final File folder;
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final Map<JavaPlugin, List<String>> depends = new HashMap<>();
    private List<String> capture;
    private boolean stopped;

    private StandInServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.server = new Server(line -> {
            if (capture != null) {
                capture.add(line);
            }
            out.accept(line);
        });
    }

    /** Boots with the one plug-in whose plugin.yml the given class loader holds. */
    public static StandInServer start(File folder, ClassLoader pluginLoader, Consumer<String> out) {
        StandInServer standIn = new StandInServer(folder, out);
        standIn.boot(List.of(new Source(pluginLoader, pluginLoader.getResource("plugin.yml"), "the class path")));
        return standIn;
    }

    /** Runs the server on {@code args[0]} (default "."), loading every jar in its plugins folder. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : ".");
        List<Source> sources = new ArrayList<>();
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            List<JarLoader> loaders = new ArrayList<>();
            for (File jar : jars) {
                JarLoader loader = new JarLoader(jar, loaders);
                loaders.add(loader);
                sources.add(new Source(loader, loader.findResource("plugin.yml"), jar.getName()));
            }
        }
        StandInServer standIn = new StandInServer(folder, System.out::println);
        standIn.boot(sources);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!standIn.stopped && (line = in.readLine()) != null) {
            standIn.run(line);
        }
        standIn.stop();
    }

    public Server server() {
        return server;
    }

    private void boot(List<Source> sources) {
        Bukkit.setServer(server);
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            server.addWorld(new World(name));
        }
        WorldGuard.start(folder);
        for (Source source : sources) {
            try {
                load(source);
            } catch (Exception | LinkageError e) {
                server.print("Could not load a plug-in from " + source.origin() + ": " + e);
            }
        }
        List<JavaPlugin> ordered = new ArrayList<>();
        Set<JavaPlugin> seen = new HashSet<>();
        plugins.forEach(plugin -> order(plugin, ordered, seen));
        plugins.clear();
        plugins.addAll(ordered);
        List<JavaPlugin> loaded = new ArrayList<>();
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.onLoad();
                loaded.add(plugin);
            } catch (Exception | LinkageError e) {
                fail(plugin, "loading", e);
            }
        }
        WorldGuard.getInstance().getFlagRegistry().close();
        for (World world : server.getWorlds()) {
            WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
        }
        server.getPluginManager().registerEvents(new RegionProtectionListener(), null);
        for (JavaPlugin plugin : loaded) {
            try {
                plugin.onEnable();
                enabled.add(plugin);
            } catch (Exception | LinkageError e) {
                fail(plugin, "enabling", e);
            }
        }
        server.print("Done. Type a command, or 'stop'.");
    }

    /** Adds the plug-in to ordered after the loaded plug-ins it names in depend; a cycle is cut. */
    private void order(JavaPlugin plugin, List<JavaPlugin> ordered, Set<JavaPlugin> seen) {
        if (!seen.add(plugin)) {
            return;
        }
        // A name in depend that no loaded plug-in has is passed over here, while Paper does not
        // load a plug-in whose hard dependency is missing.
        for (String name : depends.get(plugin)) {
            plugins.stream().filter(other -> other.getName().equals(name))
                    .forEach(other -> order(other, ordered, seen));
        }
        ordered.add(plugin);
    }

    private void fail(JavaPlugin plugin, String stage, Throwable failure) {
        server.print("Error " + stage + " " + plugin.getName() + ": " + failure);
        failure.printStackTrace();
    }

    private void load(Source source) throws Exception {
        if (source.pluginYml() == null) {
            throw new IllegalArgumentException("no plugin.yml");
        }
        Map<?, ?> yml;
        try (InputStream in = source.pluginYml().openStream()) {
            yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        }
        String name = String.valueOf(yml.get("name"));
        PluginMeta meta = new PluginMeta(name, String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, entry) -> {
                Map<String, Object> fields = new LinkedHashMap<>();
                if (entry instanceof Map<?, ?> map) {
                    map.forEach((key, value) -> fields.put(String.valueOf(key), value));
                }
                commands.put(String.valueOf(command), fields);
            });
        }
        Class<?> main = Class.forName(meta.getMainClass(), true, source.loader());
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(server, meta, new File(new File(folder, "plugins"), name), commands);
        // Two plug-ins with the same name are both kept here, while Paper loads only one of them.
        plugins.add(plugin);
        // Only depend is read here; softdepend and loadbefore, which Paper also uses to order
        // plug-ins, are not.
        List<String> depend = new ArrayList<>();
        if (yml.get("depend") instanceof List<?> names) {
            names.forEach(dependency -> depend.add(String.valueOf(dependency)));
        }
        depends.put(plugin, depend);
    }

    /** Disables the plug-ins and prints {@code Stopped.}; only the first call does anything. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (JavaPlugin plugin : enabled.reversed()) {
            try {
                plugin.onDisable();
            } catch (Exception | LinkageError e) {
                fail(plugin, "disabling", e);
            }
        }
        enabled.clear();
        server.print("Stopped.");
    }

    /** Runs one console line and returns exactly the lines it printed. */
    public List<String> run(String line) {
        List<String> lines = new ArrayList<>();
        List<String> outer = capture;
        capture = lines;
        try {
            execute(line);
        } catch (Problem problem) {
            server.print(problem.getMessage());
        } catch (RuntimeException | LinkageError e) {
            server.print("error: " + e);
            e.printStackTrace();
        } finally {
            capture = outer;
        }
        if (outer != null) {
            outer.addAll(lines);
        }
        return lines;
    }

    private void execute(String line) {
        String text = line.stripLeading();
        if (text.isBlank() || text.startsWith("#")) {
            return;
        }
        if (text.startsWith("/")) {
            text = text.substring(1);
        }
        String[] w = text.strip().split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        switch (verb) {
            case "stop" -> stop();
            case "join" -> join(w);
            case "quit" -> {
                Player player = player(w, 2, 2, 1);
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                server.removePlayer(player);
                server.print(player.getName() + " left");
            }
            case "perm" -> {
                Player player = player(w, 3, 3, 1);
                player.addPermission(w[2]);
                server.print(player.getName() + " now has " + w[2]);
            }
            case "tp" -> teleport(w);
            case "hold" -> hold(w);
            case "sneak" -> {
                Player player = player(w, 3, 3, 1);
                if (!w[2].equalsIgnoreCase("on") && !w[2].equalsIgnoreCase("off")) {
                    throw usage(verb);
                }
                player.setSneaking(w[2].equalsIgnoreCase("on"));
                server.print(player.getName() + (player.isSneaking() ? " is sneaking" : " is not sneaking"));
            }
            case "as" -> {
                String command = rest(text, 2);
                if (command == null || command.isBlank()) {
                    throw usage(verb);
                }
                dispatch(player(w, 3, Integer.MAX_VALUE, 1), command);
            }
            case "tab" -> tab(w, rest(text, 2));
            case "setblock" -> setBlock(w);
            case "click" -> click(w);
            case "glide" -> {
                EntityToggleGlideEvent event = new EntityToggleGlideEvent(player(w, 2, 2, 1), true);
                server.getPluginManager().callEvent(event);
                server.print("glide: " + (event.isCancelled() ? "cancelled" : "allowed"));
            }
            case "spawn" -> spawn(w);
            case "ride" -> {
                Player player = player(w, 3, 3, 1);
                VehicleEnterEvent event = new VehicleEnterEvent(entity(w, 2), player);
                server.getPluginManager().callEvent(event);
                server.print("ride: " + (event.isCancelled() ? "cancelled" : "allowed"));
            }
            case "use" -> {
                Player player = player(w, 3, 3, 1);
                PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity(w, 2));
                server.getPluginManager().callEvent(event);
                server.print("use: " + (event.isCancelled() ? "cancelled" : "allowed"));
            }
            case "unload" -> {
                World world = world(w, 2, 2, 1);
                server.getPluginManager().callEvent(new WorldUnloadEvent(world));
                // The world is removed even if a listener cancels the event, while on Paper a
                // cancelled WorldUnloadEvent keeps the world loaded.
                server.removeWorld(world);
                server.print("unloaded " + world.getName());
            }
            default -> dispatch(server.getConsoleSender(), text);
        }
    }

    private void join(String[] w) {
        if (w.length < 2 || w.length > 3) {
            throw usage("join");
        }
        if (server.getPlayer(w[1]) != null) {
            throw new Problem(w[1] + " is already online");
        }
        World world = server.getWorld("world");
        if (world == null) {
            throw new Problem("no such world world");
        }
        String[] tag = (w.length == 3 ? w[2] : "en_US").split("[_-]");
        Locale locale = Locale.of(tag[0], tag.length > 1 ? tag[1] : "");
        Player player = new Player(server, w[1], locale, server.nextEntityId(), new Location(world, 0, 64, 0, 0f, 0f));
        // No join event is fired here, while Paper calls PlayerJoinEvent when a player comes
        // online; the player starts at 0, 64, 0 of the world named world.
        server.addPlayer(player);
        server.print(player.getName() + " joined");
    }

    private void teleport(String[] w) {
        if (w.length != 6 && w.length != 8) {
            throw usage("tp");
        }
        Player player = player(w, 6, 8, 1);
        World world = world(w, 6, 8, 2);
        double x = number(w, 3, "tp");
        double y = number(w, 4, "tp");
        double z = number(w, 5, "tp");
        float yaw = w.length == 8 ? (float) number(w, 6, "tp") : 0f;
        float pitch = w.length == 8 ? (float) number(w, 7, "tp") : 0f;
        player.teleport(new Location(world, x, y, z, yaw, pitch), PlayerTeleportEvent.TeleportCause.COMMAND);
        server.print(player.getName() + " is at " + world.getName() + " " + format(x) + " " + format(y) + " "
                + format(z));
    }

    private void hold(String[] w) {
        Player player = player(w, 3, 3, 1);
        Material material = Material.matchMaterial(w[2]);
        if (material == null) {
            throw new Problem("no such material " + w[2]);
        }
        player.getInventory().setItem(0, material.isAir() ? null : new ItemStack(material));
        server.print(player.getName() + " holds " + material.name());
    }

    private void setBlock(String[] w) {
        World world = world(w, 6, 7, 1);
        if (w.length == 7 && !w[6].equalsIgnoreCase("top")) {
            throw usage("setblock");
        }
        int x = integer(w, 2, "setblock");
        int y = integer(w, 3, "setblock");
        int z = integer(w, 4, "setblock");
        Material material = Material.matchMaterial(w[5]);
        if (material == null || !material.isBlock()) {
            throw new Problem("no such block " + w[5]);
        }
        Block block = world.getBlockAt(x, y, z);
        if (w.length == 7) {
            block.setType(material, true);
        } else {
            block.setType(material);
        }
        server.print("set " + world.getName() + " " + x + " " + y + " " + z + " to " + material.name());
    }

    private void click(String[] w) {
        Player player = player(w, 6, 6, 1);
        Action action = switch (w[2].toLowerCase(Locale.ROOT)) {
            case "left" -> Action.LEFT_CLICK_BLOCK;
            case "right" -> Action.RIGHT_CLICK_BLOCK;
            default -> throw usage("click");
        };
        Block block = player.getWorld().getBlockAt(integer(w, 3, "click"), integer(w, 4, "click"),
                integer(w, 5, "click"));
        PlayerInteractEvent event = new PlayerInteractEvent(player, action,
                player.getInventory().getItemInMainHand(), block, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        server.print("block use: " + verdict(event.useInteractedBlock()) + ", item use: "
                + verdict(event.useItemInHand()));
    }

    private static String verdict(Event.Result result) {
        return result == Event.Result.DENY ? "denied" : "allowed";
    }

    private void spawn(String[] w) {
        World world = world(w, 7, 8, 1);
        if (w.length == 8 && !w[7].equalsIgnoreCase("tamed")) {
            throw usage("spawn");
        }
        Location location = new Location(world, number(w, 2, "spawn"), number(w, 3, "spawn"), number(w, 4, "spawn"));
        EntityType type;
        CreatureSpawnEvent.SpawnReason reason;
        try {
            type = EntityType.valueOf(w[5].toUpperCase(Locale.ROOT));
            reason = CreatureSpawnEvent.SpawnReason.valueOf(w[6].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw usage("spawn");
        }
        if (type == EntityType.PLAYER) {
            throw usage("spawn");
        }
        int id = server.nextEntityId();
        if (type.isVehicle()) {
            server.addEntity(new Entity(type, id, location));
            server.print("spawned " + type.name() + " " + id);
            return;
        }
        Entity creature = type == EntityType.WOLF ? new Wolf(id, location, w.length == 8)
                : new Entity(type, id, location);
        CreatureSpawnEvent event = new CreatureSpawnEvent(creature, reason);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("spawn cancelled");
            return;
        }
        server.addEntity(creature);
        server.print("spawned " + type.name() + " " + id);
    }

    private void tab(String[] w, String partial) {
        if (w.length < 2 || partial == null) {
            throw usage("tab");
        }
        CommandSender sender = w[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(w, 2,
                Integer.MAX_VALUE, 1);
        String[] words = partial.stripLeading().split(" ", -1);
        List<String> completions = new ArrayList<>();
        if (words.length == 1) {
            // Every command name and alias of the enabled plug-ins is offered here whatever the
            // sender's permissions, while Paper leaves out commands the sender may not use.
            TreeSet<String> names = new TreeSet<>();
            for (JavaPlugin plugin : enabled) {
                for (PluginCommand command : plugin.commands().values()) {
                    names.add(command.getName());
                    names.addAll(command.getAliases());
                }
            }
            String start = words[0].toLowerCase(Locale.ROOT);
            names.stream().filter(name -> name.toLowerCase(Locale.ROOT).startsWith(start)).forEach(completions::add);
        } else {
            PluginCommand command = command(words[0]);
            // Without a completer, or when it returns null, nothing is offered here; Paper's
            // PluginCommand then falls back to the names of online players that match the last
            // word.
            if (command != null && command.getTabCompleter() != null) {
                List<String> result = command.getTabCompleter().onTabComplete(sender, command, words[0],
                        Arrays.copyOfRange(words, 1, words.length));
                if (result != null) {
                    completions.addAll(result);
                }
            }
        }
        server.print(completions.isEmpty() ? "(none)" : String.join(", ", completions));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.strip();
        if (line.startsWith("/")) {
            line = line.substring(1);
        }
        String[] words = line.split("\\s+");
        PluginCommand command = command(words[0]);
        if (command == null || command.getExecutor() == null) {
            server.print("Unknown command: " + words[0]);
            return;
        }
        // No command permission is tested and the result of onCommand is ignored here; Paper's
        // PluginCommand first tests the permission declared for the command and sends the declared
        // usage when onCommand returns false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Only names and aliases match here; a label prefixed with a plug-in name and a colon, which
     * Paper also accepts, counts as unknown.
     */
    private PluginCommand command(String label) {
        for (JavaPlugin plugin : enabled) {
            for (PluginCommand command : plugin.commands().values()) {
                if (command.getName().equalsIgnoreCase(label)
                        || command.getAliases().stream().anyMatch(alias -> alias.equalsIgnoreCase(label))) {
                    return command;
                }
            }
        }
        return null;
    }

    // --- argument helpers: a wrong count or number prints the line's usage --------------------------

    /** The text after the first n words and one separator, or null when there are fewer words. */
    private static String rest(String text, int n) {
        int i = 0;
        for (int k = 0; k < n; k++) {
            while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i == text.length()) {
                return null;
            }
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
        }
        return i < text.length() ? text.substring(i + 1) : "";
    }

    private static Problem usage(String verb) {
        return new Problem("usage: " + USAGE.get(verb));
    }

    private static void count(String[] w, int min, int max) {
        if (w.length < min || w.length > max) {
            throw usage(w[0].toLowerCase(Locale.ROOT));
        }
    }

    private Player player(String[] w, int min, int max, int index) {
        count(w, min, max);
        Player player = server.getPlayer(w[index]);
        if (player == null) {
            throw new Problem("no such player " + w[index]);
        }
        return player;
    }

    private World world(String[] w, int min, int max, int index) {
        count(w, min, max);
        World world = server.getWorld(w[index]);
        if (world == null) {
            throw new Problem("no such world " + w[index]);
        }
        return world;
    }

    private Entity entity(String[] w, int index) {
        int id = integer(w, index, w[0].toLowerCase(Locale.ROOT));
        Entity entity = server.getEntity(id);
        if (entity == null) {
            throw new Problem("no such entity " + id);
        }
        return entity;
    }

    private static double number(String[] w, int index, String verb) {
        try {
            return Double.parseDouble(w[index]);
        } catch (NumberFormatException e) {
            throw usage(verb);
        }
    }

    private static int integer(String[] w, int index, String verb) {
        try {
            return Integer.parseInt(w[index]);
        } catch (NumberFormatException e) {
            throw usage(verb);
        }
    }

    private static String format(double value) {
        return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value)
                : String.valueOf(value);
    }
}
