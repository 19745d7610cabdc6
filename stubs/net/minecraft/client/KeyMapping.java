/* Stand-in for Minecraft's KeyMapping: a named key binding in a category, held down or not. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name, category;
    private final int keyCode;
    private boolean down;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name; this.keyCode = keyCode; this.category = category;
    }

    public boolean m_90857_() { return down; }
    public void setDown(boolean down) { this.down = down; }

    /** The key's name: the letter or digit for codes 65-90 and 48-57, otherwise "Key <code>". */
    public Component m_90863_() {
        boolean plain = keyCode >= 65 && keyCode <= 90 || keyCode >= 48 && keyCode <= 57;
        return Component.m_237113_(plain ? String.valueOf((char) keyCode) : "Key " + keyCode);
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
}
