/* Stand-in for Mine Mine no Mi's server config: the doriki and Busoshoku experience ceilings (defaults 10000 and 100). */
package xyz.pixelatedw.mineminenomi.config;

public final class ServerConfig {
    private static double dorikiLimit = 10000, hakiExpLimit = 100;

    public static double getDorikiLimit() { return dorikiLimit; }

    public static void setDorikiLimit(double limit) { dorikiLimit = limit; }

    public static double getHakiExpLimit() { return hakiExpLimit; }

    public static void setHakiExpLimit(double limit) { hakiExpLimit = limit; }

    private ServerConfig() {}
}
