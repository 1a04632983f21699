// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}
