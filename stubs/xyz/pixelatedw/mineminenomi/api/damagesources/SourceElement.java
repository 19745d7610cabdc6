/* Stand-in for Mine Mine no Mi's damage source elements: only NONE is needed. */
package xyz.pixelatedw.mineminenomi.api.damagesources;

public enum SourceElement { NONE }
