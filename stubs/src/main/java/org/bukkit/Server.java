// Stand-in for Paper's Server: worlds, players, entities, plug-ins and the one output channel.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

/** The stand-in server; every output line goes through {@link #print(String)}. */
public final class Server {

    private final Consumer<String> out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private int lastEntityId;

    public Server(Consumer<String> out) {
        this.out = out;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public World getWorld(String name) {
        // A null name gives null in this stub, unlike Paper, which rejects a null world name.
        return name == null ? null : worlds.get(name.toLowerCase(Locale.ROOT));
    }

    public void addWorld(World world) {
        worlds.put(world.getName().toLowerCase(Locale.ROOT), world);
    }

    public void removeWorld(World world) {
        worlds.remove(world.getName().toLowerCase(Locale.ROOT), world);
    }

    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found here; Paper's getPlayer also falls back to
        // the online player whose name best matches the given text as a prefix.
        return name == null ? null : players.get(name.toLowerCase(Locale.ROOT));
    }

    public void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(Locale.ROOT), player);
    }

    public void removePlayer(Player player) {
        players.remove(player.getName().toLowerCase(Locale.ROOT), player);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getEntityId(), entity);
    }

    public int nextEntityId() {
        return ++lastEntityId;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Stand-in: writes one output line. */
    public void print(String line) {
        out.accept(line);
    }
}
