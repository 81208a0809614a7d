// Stand-in for Paper's Player: a named player with permissions, an inventory and a view direction.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** An online player; what it is sent is printed as {@code [name] text}. */
public final class Player extends Entity implements CommandSender, InventoryHolder {

    private final Server server;
    private final String name;
    private final Locale locale;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private final Inventory inventory = new Inventory(this, 36);
    private boolean sneaking;

    public Player(Server server, String name, Locale locale, int id, Location location) {
        super(EntityType.PLAYER, id, location);
        this.server = server;
        this.name = name;
        this.locale = locale;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    /** True only for nodes granted with {@link #addPermission(String)}. */
    @Override
    public boolean hasPermission(String node) {
        // Operators and permissions whose declared default grants them do not count here, as they
        // do on Paper.
        return permissions.contains(node);
    }

    /** Stand-in: grants a permission node. */
    public void addPermission(String node) {
        permissions.add(node);
    }

    public Locale locale() {
        return locale;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        // The cause is ignored in this stub, while Paper passes it to the PlayerTeleportEvent it
        // fires.
        return super.teleport(location);
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void sendActionBar(Component message) {
        server.print("[" + name + " action bar] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** The first non-air block along the view ray from the eyes, within the distance, or null. */
    public Block getTargetBlockExact(int maxDistance, FluidCollisionMode mode) {
        // The fluid collision mode is ignored here.
        Location at = getLocation();
        World world = at.getWorld();
        double yaw = Math.toRadians(at.getYaw());
        double pitch = Math.toRadians(at.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        double step = 0.05;
        for (double d = 0; d <= maxDistance; d += step) {
            int x = (int) Math.floor(at.getX() + dx * d);
            int y = (int) Math.floor(at.getY() + 1.62 + dy * d);
            int z = (int) Math.floor(at.getZ() + dz * d);
            if (!world.typeAt(x, y, z).isAir()) {
                return world.getBlockAt(x, y, z);
            }
        }
        return null;
    }
}
