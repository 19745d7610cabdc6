/* Stand-in for HakiBar's client config: where the bar (its top-left corner) and the overuse text are drawn, in GUI pixels. */
package me.drqonic.hakibar.config;

public final class ClientConfig {
    public static final ClientConfig INSTANCE = new ClientConfig();

    private int hudX = 10, hudY = 10, overuseHudX = 10, overuseHudY = 18;

    public int getHudX() { return hudX; }
    public int getHudY() { return hudY; }
    public int getOveruseHudX() { return overuseHudX; }
    public int getOveruseHudY() { return overuseHudY; }

    public void setHud(int x, int y) { hudX = x; hudY = y; }

    public void setOveruseHud(int x, int y) { overuseHudX = x; overuseHudY = y; }

    private ClientConfig() {}
}
