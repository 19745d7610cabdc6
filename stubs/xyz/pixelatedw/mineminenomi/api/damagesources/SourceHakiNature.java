/* Stand-in for Mine Mine no Mi's Haki natures of a hit: UNKNOWN for hits without Haki. */
package xyz.pixelatedw.mineminenomi.api.damagesources;

public enum SourceHakiNature { UNKNOWN, HARDENING, IMBUING, SPECIAL }
