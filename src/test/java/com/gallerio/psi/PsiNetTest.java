package com.gallerio.psi;

import static org.junit.jupiter.api.Assertions.*;

import com.gallerio.psi.data.DamageData;
import com.gallerio.psi.data.HostRun;
import com.gallerio.psi.data.Recorder;

import java.nio.file.Path;

import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client asks for the table 100 ticks after joining; the gzip payload lands in PsiNet.clientData. */
class PsiNetTest {
    @Test
    void theTableReachesTheClient(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            h.run("hit Player1 Bandit iron_fist 10", "tick 99");
            assertNull(PsiNet.clientData);
            h.run("tick 1");
            DamageData c = PsiNet.clientData;
            assertNotSame(Recorder.data, c);
            assertEquals(DamageData.GSON.toJson(Recorder.data), DamageData.GSON.toJson(c));
            // a payload that is not gzip leaves the table as it was
            PsiNet.CH.send(PacketDistributor.PLAYER.with(() -> h.host.player1), new PsiNet.Payload(new byte[] {1, 2, 3}));
            assertSame(c, PsiNet.clientData);
        }
    }
}
