/* Stand-in for Forge's RegisterGuiOverlaysEvent: a mod's HUD overlays, named in its namespace, join the end of the
 * client's overlay list. */
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final String modId;

    public RegisterGuiOverlaysEvent(String modId) { this.modId = modId; }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        Minecraft.m_91087_().gui.overlays().add(new NamedGuiOverlay(new ResourceLocation(modId, id), overlay));
    }
}
