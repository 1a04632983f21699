// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.persistence;

/** How a value of complex type C is stored as primitive type P. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() { };
}
