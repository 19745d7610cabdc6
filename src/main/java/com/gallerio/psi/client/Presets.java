/*
 * Stores simulator builds as JSON files in the config folder, one file per slot. save serializes
 * the attacker and defender list with Gson, and load copies them back into the caller's existing
 * objects. Both swallow file and parse errors: save ignores them and load returns false.
 */
package com.gallerio.psi.client;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * A few local build slots in the config folder, so a simulator setup does not have to be
 * rebuilt by hand every time the screen is reopened.
 */
final class Presets {
    private static final Gson GSON = new Gson();

    private static final class Saved {
        Calc.Attacker attacker;
        List<Calc.Defender> defenders;
    }

    private static Path file(int slot) {
        return FMLPaths.CONFIGDIR.get().resolve("psi_builds_" + slot + ".json");
    }

    static void save(int slot, Calc.Attacker attacker, List<Calc.Defender> defenders) {
        var s = new Saved();
        s.attacker = attacker;
        s.defenders = defenders;
        // The attacker key is serialized too, but load never copies it back.
        try { Files.writeString(file(slot), GSON.toJson(s)); } catch (Exception ignored) {}
    }

    /**
     * Fills the given instances in place, so anything bound to them sees the loaded values.
     * The attacker key is not restored.
     */
    static boolean load(int slot, Calc.Attacker attacker, List<Calc.Defender> defenders) {
        try {
            var s = GSON.fromJson(Files.readString(file(slot)), Saved.class);
            // An empty file makes Gson return null, which is handled like a missing attacker.
            if (s == null || s.attacker == null) return false;
            var a = s.attacker;
            attacker.doriki = a.doriki; attacker.hakiExp = a.hakiExp;
            attacker.punch = a.punch; attacker.weapon = a.weapon; attacker.mult = a.mult;
            attacker.basicBuso = a.basicBuso; attacker.advancedBuso = a.advancedBuso;
            // A missing hold falls back to FIST.
            attacker.infusion = a.infusion; attacker.hold = a.hold == null ? Calc.Hold.FIST : a.hold;
            defenders.clear();
            defenders.addAll(s.defenders == null ? new ArrayList<>() : s.defenders);
            // The loaded Defender objects replace the list's old entries, and the list is never
            // left empty.
            if (defenders.isEmpty()) defenders.add(new Calc.Defender());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Presets() {}
}
