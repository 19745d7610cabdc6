/* Stand-in for Minecraft's KeyBindsScreen: lists every registered key mapping under its category, each with its
 * English name and its key, and a Done button back to the screen it was opened from. Names come from
 * assets/<namespace>/lang/en_us.json on the class path, trying each word of the translation key as the namespace (so
 * "key.psi.guard" is looked up in the psi file); a key found nowhere is shown as it is. */
package net.minecraft.client.gui.screens.controls;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends Screen {
    private static final Map<String, JsonObject> LANGS = new HashMap<>();
    private final Screen parent;
    private final Options options;

    public KeyBindsScreen(Screen parent, Options options) {
        super(Component.m_237113_("Key Binds"));
        this.parent = parent; this.options = options;
    }

    @Override protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_()).m_252987_(f_96543_ / 2 - 100, f_96544_ - 27, 200, 20).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFFFF);
        Map<String, List<KeyMapping>> byCategory = new LinkedHashMap<>();
        for (KeyMapping k : options.keyMappings) byCategory.computeIfAbsent(k.getCategory(), c -> new ArrayList<>()).add(k);
        int y = 26;
        for (Map.Entry<String, List<KeyMapping>> e : byCategory.entrySet()) {
            g.m_280137_(f_96547_, translate(e.getKey()), f_96543_ / 2, y, 0xFFFFFF55);
            y += 14;
            for (KeyMapping k : e.getValue()) {
                g.m_280488_(f_96547_, translate(k.getName()), f_96543_ / 2 - 150, y, 0xFFFFFFFF);
                g.m_280488_(f_96547_, k.m_90863_().getString(), f_96543_ / 2 + 60, y, 0xFFFFFFFF);
                y += 12;
            }
            y += 6;
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public void m_7379_() { f_96541_.m_91152_(parent); }

    /** The English text for a translation key, or the key itself. */
    public static String translate(String key) {
        for (String ns : key.split("[._]")) {
            JsonObject lang = LANGS.computeIfAbsent(ns, KeyBindsScreen::load);
            if (lang.has(key)) return lang.get(key).getAsString();
        }
        return key;
    }

    private static JsonObject load(String namespace) {
        try (InputStream in = KeyBindsScreen.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
