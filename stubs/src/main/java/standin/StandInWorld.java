// Stand-in for the Paper server's worlds and blocks (no registry here serves the server): a world is
// a name and an environment; the one block the console lines need is a charged respawn anchor.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.RespawnAnchor;

final class StandInWorld implements World {
    private final String name;
    private final Environment environment;

    StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    /** A respawn anchor with {@code charges} glowstone charges at x, y, z. */
    Block anchorAt(double x, double y, double z, int charges) {
        Location location = new Location(this, x, y, z);
        RespawnAnchor data = () -> charges;
        return new Block() {
            @Override
            public Material getType() {
                return Material.RESPAWN_ANCHOR;
            }

            @Override
            public World getWorld() {
                return StandInWorld.this;
            }

            @Override
            public Location getLocation() {
                return location.clone();
            }

            @Override
            public BlockData getBlockData() {
                return data;
            }
        };
    }
}
