// Stand-in for Bukkit's EntityTargetEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityTargetEvent extends CancellableEvent {
    public enum TargetReason {
        FORGOT_TARGET, TARGET_DIED
    }

    private final Entity entity;
    private final TargetReason reason;

    public EntityTargetEvent(Entity entity, TargetReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public Entity getEntity() {
        return entity;
    }

    public TargetReason getReason() {
        return reason;
    }
}
