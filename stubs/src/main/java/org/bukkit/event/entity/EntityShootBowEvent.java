/*
 * Stand-in for Bukkit's EntityShootBowEvent: an entity shoots a bow.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityShootBowEvent extends Event implements Cancellable {

    private final Entity entity;
    private boolean cancelled;

    /**
     * Keeps only the shooter; Bukkit's also carries bow, projectile and force.
     */
    public EntityShootBowEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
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
