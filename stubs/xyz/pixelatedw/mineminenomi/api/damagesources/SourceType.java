/* Stand-in for Mine Mine no Mi's damage source types: how a hit lands. */
package xyz.pixelatedw.mineminenomi.api.damagesources;

public enum SourceType { FIST, SLASH, BLUNT, INTERNAL }
