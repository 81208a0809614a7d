// Stand-in for Paper's PlayerInteractEvent: a player clicks, maybe on a block, maybe holding an item.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A click with separate block-use and item-use results; cancelled means block use is denied. */
public final class PlayerInteractEvent extends Event implements Cancellable {

    /**
     * The stub keeps no clicked block face, unlike Paper's event, which also offers getBlockFace.
     */
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final EquipmentSlot hand;
    private Result useBlock;
    private Result useItem;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clicked = clicked;
        this.hand = hand;
        this.useBlock = clicked == null ? Result.DENY : Result.ALLOW;
        // A null item starts item use at DENY in this stub, while Paper's event starts it at
        // DEFAULT whatever the item.
        this.useItem = item == null ? Result.DENY : Result.DEFAULT;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clicked;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Result useInteractedBlock() {
        return useBlock;
    }

    public Result useItemInHand() {
        return useItem;
    }

    public void setUseInteractedBlock(Result result) {
        this.useBlock = result;
    }

    public void setUseItemInHand(Result result) {
        this.useItem = result;
    }

    @Override
    public boolean isCancelled() {
        return useBlock == Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
        if (cancel) {
            useBlock = Result.DENY;
            useItem = Result.DENY;
        } else {
            if (useBlock == Result.DENY) {
                useBlock = Result.DEFAULT;
            }
            if (useItem == Result.DENY) {
                useItem = Result.DEFAULT;
            }
        }
    }
}
