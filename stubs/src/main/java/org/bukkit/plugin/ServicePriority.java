// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
