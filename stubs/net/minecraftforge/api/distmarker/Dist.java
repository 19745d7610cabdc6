/* Stand-in for Forge's Dist: which kind of program runs the mod. */
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
