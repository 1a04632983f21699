// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.projectiles;

/** Whatever can shoot a projectile. */
public interface ProjectileSource {
}
