/* Stand-in for the Mine Mine no Mi mod's entry class. Its constructor registers the attributes, effects and the network
 * channel, and listens on the game bus: at the end of each server tick every logged-in player recovers Haki: exhaustion
 * falls by 1, and overuse falls by max overuse / 2000 rounded up (at least 1; 1% of the maximum per second), never below
 * 0, only while he is not exhausted (an emptied bar stays empty while exhaustion lasts). When overuse or exhaustion
 * changed, SSyncHakiDataPacket brings the Haki data to the player's client. The mod's own
 * hurt handling, which calls AttributesHandler.handleHurtMath, is not rebuilt here. */
package xyz.pixelatedw.mineminenomi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;
import xyz.pixelatedw.mineminenomi.init.ModAttributes;
import xyz.pixelatedw.mineminenomi.init.ModEffects;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncHakiDataPacket;

@Mod("mineminenomi")
public final class MineMineNoMiMod {
    public static final int RECOVERY_DIVISOR = 2000;

    public MineMineNoMiMod() {
        ModAttributes.init();
        ModEffects.init();
        ModNetwork.init();
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        for (ServerPlayer p : e.getServer().m_6846_().m_11314_()) {
            IHakiData h = HakiCapability.get(p).get();
            int overuse = h.getHakiOveruse(), exhaustion = h.getExhaustion();
            if (exhaustion > 0) h.setExhaustion(exhaustion - 1);
            if (overuse > 0 && exhaustion <= 0) h.setHakiOveruse(Math.max(0, overuse - Math.max(1, (h.getMaxOveruse() + RECOVERY_DIVISOR - 1) / RECOVERY_DIVISOR)));
            if (h.getHakiOveruse() != overuse || h.getExhaustion() != exhaustion) ModNetwork.sendTo(new SSyncHakiDataPacket(p), p);
        }
    }
}
