// Stand-in for the Paper server's entities (no registry here serves the server): an id, a type, a
// place and a persistent data container; the kinds below are the ones the console lines create.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.projectiles.ProjectileSource;

class StandInEntity implements Entity, PersistentDataContainer {
    private final UUID id;
    private final EntityType type;
    Location location;
    private final Map<NamespacedKey, Object> data = new ConcurrentHashMap<>();

    StandInEntity(UUID id, EntityType type, Location location) {
        this.id = id;
        this.type = type;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return this;
    }

    /**
     * The data type is ignored both when storing and when reading, and get casts whatever is
     * stored. A real persistent data container converts the value through the type and throws
     * IllegalArgumentException when the stored type does not match.
     */
    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> dataType, C value) {
        data.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> dataType) {
        return (C) data.get(key);
    }

    static final class Crystal extends StandInEntity implements EnderCrystal {
        Crystal(Location location) {
            super(UUID.randomUUID(), EntityType.END_CRYSTAL, location);
        }
    }

    static final class Arrow extends StandInEntity implements Projectile {
        private final ProjectileSource shooter;

        Arrow(Player shooter) {
            super(UUID.randomUUID(), EntityType.ARROW, shooter.getLocation());
            this.shooter = shooter;
        }

        @Override
        public ProjectileSource getShooter() {
            return shooter;
        }
    }

    static final class Tnt extends StandInEntity implements TNTPrimed {
        private final Entity source;

        Tnt(Entity source) {
            super(UUID.randomUUID(), EntityType.TNT, source.getLocation());
            this.source = source;
        }

        @Override
        public Entity getSource() {
            return source;
        }
    }

    /** A mob slain by a player. */
    static final class Mob extends StandInEntity implements LivingEntity {
        private final Player killer;

        Mob(EntityType type, Player killer) {
            super(UUID.randomUUID(), type, killer.getLocation());
            this.killer = killer;
        }

        @Override
        public Player getKiller() {
            return killer;
        }
    }
}
