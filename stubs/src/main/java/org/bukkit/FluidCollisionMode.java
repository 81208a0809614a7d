// Stand-in for Paper's FluidCollisionMode: how a ray trace treats fluids.
package org.bukkit;

/** Fluid handling for ray traces (the stand-in has no fluids). */
public enum FluidCollisionMode { NEVER, SOURCE_ONLY, ALWAYS }
