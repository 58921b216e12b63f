/*
 * Handles the player events. Joining and leaving add and drop the player's PlayerData, moving
 * records when the player last moved, jumping, mining, attacking and drawing a bow cost stamina,
 * eating replenishes it and waking from a bed makes the player well rested. A player without
 * PlayerData is left alone.
 */
package com.yourname.stamina999;

import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;

public class StaminaListener implements Listener {

    private final Stamina999 plugin;

    public StaminaListener(Stamina999 plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.addPlayer(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.removePlayer(event.getPlayer());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Stamina999.PlayerData data = plugin.getPlayerData(event.getPlayer());
        // Turning the head alone leaves the position as it was and is no move. The update task
        // counts a player as moving while this time is under 250 ms old.
        if (data != null && event.getFrom().distanceSquared(event.getTo()) > 0) {
            data.lastMoveTime = System.currentTimeMillis();
        }
    }

    @EventHandler
    public void onPlayerJump(PlayerStatisticIncrementEvent event) {
        if (event.getStatistic() == Statistic.JUMP) {
            spendStamina(event, event.getPlayer(), plugin.jumpingStamina, plugin.getTooExhaustedToJump());
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        spendStamina(event, event.getPlayer(), plugin.miningStaminaPerBlock, plugin.getTooExhaustedToMine());
    }

    @EventHandler
    public void onPlayerAttack(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }
        Stamina999.PlayerData data = plugin.getPlayerData(player);
        // The damage is halved when the attack starts at low stamina.
        if (data != null && plugin.reduceAttackDamage && plugin.isStaminaLow(data)) {
            event.setDamage(event.getDamage() / 2);
        }
        spendStamina(event, player, plugin.attackingStamina, plugin.getTooExhaustedToAttack());
    }

    @EventHandler
    public void onBowShoot(EntityShootBowEvent event) {
        if (event.getEntity() instanceof Player player) {
            spendStamina(event, player, plugin.drawingBowStamina, plugin.getTooExhaustedToDrawBow());
        }
    }

    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent event) {
        Stamina999.PlayerData data = plugin.getPlayerData(event.getPlayer());
        if (data != null) {
            plugin.replenishStamina(data);
        }
    }

    @EventHandler
    public void onPlayerWakeUp(PlayerBedLeaveEvent event) {
        Stamina999.PlayerData data = plugin.getPlayerData(event.getPlayer());
        if (data != null) {
            // A System.currentTimeMillis timestamp, as regenerateStamina reads it.
            data.wellRestedEndTime = System.currentTimeMillis() + plugin.wellRestedDurationSeconds * 1000L;
            event.getPlayer().sendMessage(plugin.formatMessage(plugin.getFeelWellRested()));
        }
    }

    /**
     * With less stamina than the cost, the action is cancelled and the player told. Otherwise the
     * cost is taken, and the first exhaustion grows the max as consumeStamina does.
     */
    private void spendStamina(Cancellable event, Player player, double cost, String tooExhaustedMessage) {
        Stamina999.PlayerData data = plugin.getPlayerData(player);
        if (data == null) {
            return;
        }
        if (data.currentStamina < cost) {
            event.setCancelled(true);
            player.sendMessage(plugin.formatMessage(tooExhaustedMessage));
            return;
        }
        data.currentStamina -= cost;
        if (data.currentStamina <= 0 && !data.hasExhausted) {
            plugin.increaseMaxStamina(player, data);
        }
    }
}
