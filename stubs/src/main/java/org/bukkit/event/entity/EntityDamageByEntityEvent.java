/*
 * Stand-in for Bukkit's EntityDamageByEntityEvent: one entity hits another.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event implements Cancellable {

    private final Entity damager;
    private double damage;
    private boolean cancelled;

    /**
     * Holds no damaged entity or cause, unlike Bukkit, where getEntity gives the one hit.
     */
    public EntityDamageByEntityEvent(Entity damager, double damage) {
        this.damager = damager;
        this.damage = damage;
    }

    public Entity getDamager() {
        return damager;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
