/* The example host: a short console program that does the game's part, outside the mod jar. It loads the mods as Forge
 * would on a client with its integrated server, builds a small world (Player1 with this client, Player2 without one, a
 * mob), registers example abilities, starts the server under one run folder, logs Player1 in, then reads lines and prints
 * what the game would show. At the end of input it logs out and stops the server, which saves. */
package host;

import com.mojang.authlib.GameProfile;
import com.gallerio.psi.combat.CombatNet;
import com.gallerio.psi.combat.client.CombatClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.FightingStyle;
import xyz.pixelatedw.mineminenomi.api.Race;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModAbilityComponents;
import xyz.pixelatedw.mineminenomi.init.ModAttributes;
import xyz.pixelatedw.mineminenomi.init.ModDamageSources;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.ui.screens.PlayerStatsScreen;

public final class Host implements AutoCloseable {
    /**
     * Static, so the mod loading, client start and example registrations run only for the first
     * Host in a JVM; later hosts, as in tests that build several, skip them and reuse what the
     * first one registered.
     */
    private static boolean loaded;
    private final PrintStream out;
    public final MinecraftServer server;
    public final ServerPlayer player1, player2;
    public final Mob mob;
    /**
     * The client singleton, shared by every Host in the same JVM.
     */
    public final Minecraft mc = Minecraft.m_91087_();
    /**
     * True while Player2's guard key counts as held; tick resends GUARD for Player2 while it is
     * set.
     */
    private boolean player2Guard;
    /**
     * Ticks since Player2's key last changed, counted only while held; with the % 15 check a hold
     * sends GUARD again at its 15th, 30th, ... tick.
     */
    private long ticks;
    /**
     * The screen flush last reported, compared by identity so that only openings, closings and
     * switches get printed.
     */
    private Screen shownScreen;

    public Host(Path run, PrintStream out) {
        this.out = out;
        // First host only: loads the mods for the client side with their config under run/config,
        // starts the client, then registers the bandit type, four example abilities, two races and
        // one fighting style.
        if (!loaded) {
            loaded = true;
            ModLoader.load(Dist.CLIENT, run.resolve("config"));
            mc.start();
            ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("example", "bandit"), new EntityType<>(Mob::new, 1.8f));
            ability("iron_fist", "Iron Fist", SourceHakiNature.HARDENING, SourceType.FIST).addComponents(ModAbilityComponents.DAMAGE.get());
            ability("blade_rush", "Blade Rush", SourceHakiNature.IMBUING, SourceType.SLASH).addComponents(ModAbilityComponents.DASH.get());
            ability("charged_punch", "Charged Punch", SourceHakiNature.UNKNOWN, SourceType.BLUNT).addComponents(ModAbilityComponents.CHARGE.get(), ModAbilityComponents.DAMAGE.get());
            ability("iron_body", "Iron Body", SourceHakiNature.UNKNOWN).addComponents(ModAbilityComponents.CONTINUOUS.get());
            WyRegistry.RACES.get().register(new ResourceLocation("example", "human"), new Race("Human"));
            WyRegistry.RACES.get().register(new ResourceLocation("example", "fishman"), new Race("Fishman"));
            WyRegistry.FIGHTING_STYLES.get().register(new ResourceLocation("example", "brawler"), new FightingStyle("Brawler"));
            // Registers the class rather than this instance, so Forge subscribes its static
            // handlers such as knockback; those reach the live host through current.
            MinecraftForge.EVENT_BUS.register(this.getClass());
        }
        // Set before the server and players exist, so events fired while this host is built, such
        // as knockback, already print to this host's out.
        current = this;
        // World data lives under run/world; the server is only started after the entities and
        // their stats are set up below.
        server = new MinecraftServer(run.resolve("world"));
        var level = server.m_129783_();
        // Name-based UUIDs are the same on every run, so each player finds his own saved data
        // again in the same run folder.
        player1 = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Player1".getBytes()), "Player1"));
        player2 = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Player2".getBytes()), "Player2"));
        // Builds the bandit from the type registered in the first-host block; the cast to Mob
        // holds because that type's factory is Mob::new.
        mob = (Mob) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("example", "bandit")).m_20615_(level);
        mob.setName("Bandit");
        // Player1 stands at the origin, Player2 three blocks along +z turned to yaw 180 so he
        // faces back toward Player1, and the bandit three blocks along -z.
        player1.m_6034_(0, 64, 0);
        player2.m_6034_(0, 64, 3);
        player2.setRot(180, 0);
        mob.m_6034_(0, 64, -3);
        level.addEntity(mob);
        // Both players start as humans with 2000 max overuse; Player1 has 5000 doriki and 50 exp,
        // Player2 3000 and 40. Each registered ability is equipped, so that use and describe can
        // find it.
        for (ServerPlayer p : List.of(player1, player2)) {
            EntityStatsCapability.get(p).get().setRace(WyRegistry.RACES.get().getValue(new ResourceLocation("example", "human")));
            EntityStatsCapability.get(p).get().setDoriki(p == player1 ? 5000 : 3000);
            IHakiData h = HakiCapability.get(p).get();
            h.setBusoshokuHakiExp(p == player1 ? 50 : 40);
            h.setMaxOveruse(2000);
            for (AbilityCore<?> core : WyRegistry.ABILITIES.get()) AbilityCapability.get(p).get().equipAbility(core);
        }
        // After the start, Player1 joins over a connection pair that carries every registered
        // network channel, so the mod's packets reach this client.
        server.start();
        Connection[] link = Connection.pair(NetworkRegistry.CHANNELS.keySet());
        mc.join(link[1], player1.m_20148_(), "Player1");
        server.login(player1, link[0]);
        // Player2's pair carries no channels and so stands for a player without this client; only
        // the system chat reaching it is printed, tagged "[to Player2]".
        Connection[] nobody = Connection.pair(java.util.Set.of());
        nobody[1].inbound = m -> { if (m instanceof ClientboundSystemChatPacket c) out.println("  [to Player2] " + c.content().getString()); };
        server.login(player2, nobody[0]);
        // Pushes Player1's data to the client right after login, so the first render already shows
        // his stats; flush then prints what the join showed.
        ModNetwork.sync(player1);
        flush();
    }

    /**
     * The newest host, read by the static handlers; close clears it, so events after closing print
     * nothing.
     */
    private static Host current;

    /**
     * Builds the core as example:<id> with the given source types (none for iron_body) and nature,
     * registers it, and returns the registered core so that the caller can chain addComponents.
     */
    private static AbilityCore<Ability> ability(String id, String name, SourceHakiNature nature, SourceType... types) {
        AbilityCore<Ability> core = new AbilityCore<>(new ResourceLocation("example", id), name, Ability::new)
                .setSourceTypes(types).setSourceHakiNature(nature);
        return WyRegistry.ABILITIES.get().register(core.getId(), core);
    }

    /** Prints each push the game applies, as the knockback a player would see. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void knockback(LivingKnockBackEvent e) {
        // LOWEST priority with receiveCanceled means this runs after the other handlers and still
        // sees cancelled pushes; a strength of 0.4 prints as "0.40".
        if (current != null && !e.getEntity().m_9236_().m_5776_())
            current.out.println("  knockback " + e.getEntity().m_7755_().getString() + (e.isCanceled() ? " cancelled" : String.format(Locale.ROOT, " %.2f", e.getStrength())));
    }

    /**
     * The run folder comes from the first argument and defaults to "run"; each line from stdin
     * goes to run, and leaving the try block closes the host.
     */
    public static void main(String[] args) throws Exception {
        try (Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"), System.out);
             BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) host.run(line);
        }
    }

    /** Runs one input line and prints what it shows. */
    public void run(String line) {
        // Blank lines and lines starting with # are skipped without an echo; every other line is
        // echoed with "> " before it runs.
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        out.println("> " + line);
        // Splitting on a single space turns a double space into an empty token. A missing token
        // throws ArrayIndexOutOfBoundsException, which is a RuntimeException and so ends up as an
        // error line rather than ending the run.
        String[] a = line.split(" ");
        try {
            // Lines starting with / go to command with the slash removed; every other line is
            // dispatched on its first word.
            if (line.startsWith("/")) command(line.substring(1));
            else switch (a[0]) {
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "hit" -> hit(entity(a[1]), entity(a[2]), core(a[3]), Float.parseFloat(a[4]));
                case "hurt" -> hurt(entity(a[1]), new DamageSource(DamageTypes.key(a[2]), null, null), Float.parseFloat(a[3]));
                case "attack" -> attack((ServerPlayer) entity(a[1]), entity(a[2]));
                case "use" -> use((ServerPlayer) entity(a[1]), a[2]);
                case "set" -> set(entity(a[1]), a[2], Arrays.copyOfRange(a, 3, a.length));
                // a[1] names the key and is not read; a[2] equal to "down" presses it and any
                // other word releases it; the optional a[3] picks the player and defaults to
                // Player1.
                case "key" -> key(a[2].equals("down"), a.length > 3 ? (ServerPlayer) entity(a[3]) : player1);
                case "click" -> click(a);
                // Passes everything after "type " to the open screen; with no screen open this
                // throws, and the throw is reported as an error line.
                case "type" -> mc.f_91080_.type(line.substring(5));
                case "scroll" -> mc.f_91080_.m_6050_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                case "close" -> mc.f_91080_.m_7379_();
                case "render" -> render();
                // Only opens the stats screen; the flush after the line reports it as "[screen]".
                case "stats" -> mc.m_91152_(new PlayerStatsScreen());
                case "describe" -> core(a[1]).describe(mc.f_91074_).forEach(c -> out.println("  " + c.getString()));
                default -> out.println("  unknown line");
            }
        } catch (RuntimeException e) {
            // The line stops at the first exception, but the flush below still prints what the
            // client was shown before it.
            out.println("  error: " + e);
        }
        flush();
    }

    /**
     * Commands that the client knows run on the client at permission level 4, with their feedback
     * sent to mc.show; every other command runs on the server as Player1.
     */
    private void command(String cmd) {
        CommandSourceStack client = new CommandSourceStack(null, mc.f_91074_, 4, (m, failed) -> mc.show(m, false));
        // Every ? is removed before the lookup, so "/psi?" checks whether "psi" is a client
        // command.
        boolean local = mc.commands.has(cmd.replace("?", ""), client);
        if (cmd.endsWith("?")) {
            String typed = cmd.substring(0, cmd.length() - 1);
            // Suggestions come from the side that owns the command; the server-side source drops
            // all feedback, so only the suggestion list gets printed.
            List<String> s = local ? mc.commands.suggest(typed, client)
                    : server.commands.suggest(typed, new CommandSourceStack(server, player1, 4, (m, f) -> {}));
            out.println("  suggestions: " + String.join(", ", s));
        } else if (local) {
            // A failing client command is shown as chat in red, by the §c prefix, instead of being
            // thrown out of run.
            try { mc.commands.execute(cmd, client); } catch (Exception e) { mc.show(Component.m_237113_("§c" + e.getMessage()), false); }
        } else server.runCommand(player1, cmd, 4);
    }

    /**
     * Each step ticks the server, then resends Player2's held guard, then ticks the client. A
     * press followed by "tick 30" therefore sends GUARD at the press and again at ticks 15 and 30.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            if (player2Guard && ++ticks % 15 == 0) input(player2, CombatNet.Action.GUARD);
            mc.tick();
        }
    }

    /**
     * Makes an ability damage source with the attacker as both its direct and indirect entity,
     * records the amount together with the core's damage value in its handler, then hurts the
     * target.
     */
    private void hit(LivingEntity attacker, LivingEntity target, AbilityCore<?> core, float amount) {
        var source = ModDamageSources.getInstance().ability(attacker, attacker, core);
        IDamageSourceHandler.getHandler(source).addDamage(amount, core.getDamageValue());
        target.f_19802_ = 0; // ability hits in this host ignore the hurt cooldown
        hurt(target, source, amount);
    }

    /**
     * Prints the health before and after, and whether the hurt call returned true, e.g. "Bandit
     * was hurt: health 20.00 -> 14.00"; the snapshots let the client see the new health.
     */
    private void hurt(LivingEntity target, DamageSource source, float amount) {
        float before = target.m_21223_();
        boolean hit = target.m_6469_(source, amount);
        out.println(String.format(Locale.ROOT, "  %s %s: health %.2f -> %.2f", target.m_7755_().getString(),
                hit ? "was hurt" : "was not hurt", before, target.m_21223_()));
        server.sendSnapshots();
    }

    /**
     * A cancelled AttackEntityEvent stops the attack before any damage is dealt; otherwise the
     * hurt cooldown is reset as in hit, and the damage equals the attribute that "set <name>
     * attack" writes.
     */
    private void attack(ServerPlayer player, LivingEntity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) { out.println("  attack cancelled"); return; }
        target.f_19802_ = 0;
        hurt(target, new DamageSource(DamageTypes.key("player_attack"), player, player), (float) player.m_21133_(Attributes.f_22281_));
    }

    /**
     * "item" posts a right-click event and prints the held stack; any other word is an ability id,
     * resolved through core, and "uses" or "can't use" follows the return value of use.
     */
    private void use(ServerPlayer player, String what) {
        if (what.equals("item")) {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player));
            out.println("  " + player.m_7755_().getString() + " uses " + player.m_21205_());
            return;
        }
        var ability = AbilityCapability.get(player).get().getEquippedAbility(core(what));
        out.println("  " + player.m_7755_().getString() + (ability.use(player) ? " uses " : " can't use ") + ability.getCore().getLocalizedName().getString());
    }

    /**
     * Player1's guard goes through the client's real key, so the client code sends its own
     * packets; Player2 has no client here and is simulated.
     */
    private void key(boolean down, ServerPlayer who) {
        if (who == player1) { CombatClient.GUARD.setDown(down); return; }
        // Player2's client is not here: send what it would send, GUARD now and every 15 ticks while held, RELEASE on letting go.
        player2Guard = down;
        // Restarting the count makes the first resend land 15 ticks after each press.
        ticks = 0;
        input(player2, down ? CombatNet.Action.GUARD : CombatNet.Action.RELEASE);
    }

    /**
     * Calls the packet handler directly with a context for p, as if p's client had sent the action
     * as its ordinal.
     */
    private static void input(ServerPlayer p, CombatNet.Action action) {
        NetworkEvent.Context context = new NetworkEvent.Context(p);
        CombatNet.Input.handle(new CombatNet.Input(action.ordinal()), () -> context);
    }

    /**
     * stats and haki are null for an entity without those capabilities, and setting one of their
     * fields then throws, which becomes an error line. An unknown field returns before the sync;
     * every other change is synced to a player's client and sent out as a snapshot.
     */
    private void set(LivingEntity e, String field, String[] v) {
        IEntityStats stats = EntityStatsCapability.get(e).orElse(null);
        IHakiData haki = HakiCapability.get(e).orElse(null);
        switch (field) {
            case "pos" -> e.m_6034_(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]));
            case "yaw" -> e.setRot(Float.parseFloat(v[0]), e.m_146909_());
            case "pitch" -> e.setRot(e.m_146908_(), Float.parseFloat(v[0]));
            case "health" -> e.m_21153_(Float.parseFloat(v[0]));
            case "absorption" -> e.m_7911_(Float.parseFloat(v[0]));
            case "armor" -> base(e, Attributes.f_22284_, v[0]);
            case "attack" -> base(e, Attributes.f_22281_, v[0]);
            case "toughness" -> base(e, ModAttributes.TOUGHNESS.get(), v[0]);
            case "punch" -> base(e, ModAttributes.PUNCH_DAMAGE.get(), v[0]);
            // "none" empties the hand; any other value is read as an item id.
            case "item" -> e.setHeld(v[0].equals("none") ? ItemStack.EMPTY : new ItemStack(new ResourceLocation(v[0])));
            case "using" -> e.setUsingItem(Boolean.parseBoolean(v[0]));
            case "sprint" -> e.m_6858_(Boolean.parseBoolean(v[0]));
            case "doriki" -> stats.setDoriki(Double.parseDouble(v[0]));
            case "multiplier" -> stats.setDamageMultiplier(Double.parseDouble(v[0]));
            case "combat" -> stats.setCombatMode(Boolean.parseBoolean(v[0]));
            // Here and for style and fruit, "none" clears the value to null.
            case "race" -> stats.setRace(v[0].equals("none") ? null : WyRegistry.RACES.get().getValue(new ResourceLocation(v[0])));
            case "style" -> stats.setFightingStyle(v[0].equals("none") ? null : WyRegistry.FIGHTING_STYLES.get().getValue(new ResourceLocation(v[0])));
            case "fruit" -> DevilFruitCapability.get(e).get().setDevilFruit(v[0].equals("none") ? null : new ResourceLocation(v[0]));
            case "exp" -> haki.setBusoshokuHakiExp(Float.parseFloat(v[0]));
            case "overuse" -> haki.setHakiOveruse(Integer.parseInt(v[0]));
            case "maxoveruse" -> haki.setMaxOveruse(Integer.parseInt(v[0]));
            case "hardening" -> haki.setHardeningActive(Boolean.parseBoolean(v[0]));
            case "imbuing" -> haki.setImbuingActive(Boolean.parseBoolean(v[0]));
            case "fullbody" -> haki.setBusoFullbodyActive(Boolean.parseBoolean(v[0]));
            case "advanced" -> haki.setAdvancedBusoActive(Boolean.parseBoolean(v[0]));
            case "infusion" -> haki.setInfusionActive(Boolean.parseBoolean(v[0]));
            default -> { out.println("  unknown field"); return; }
        }
        if (e instanceof ServerPlayer p) ModNetwork.sync(p);
        server.sendSnapshots();
    }

    /**
     * Writes the parsed number to the entity's instance of attribute a; a text that is not a
     * number throws before anything is written.
     */
    private static void base(LivingEntity e, Attribute a, String v) { e.m_21051_(a).m_22100_(Double.parseDouble(v)); }

    /**
     * Two arguments where the first is an integer are taken as coordinates. Anything else is a
     * label prefix matched against widget text with the colour codes stripped, and the match is
     * clicked at its centre: a widget at 10,20 sized 100x20 gets clicked at 60,30. The first match
     * in the screen's order wins, and iterating a copy keeps a click that rebuilds the widgets
     * from disturbing the loop.
     */
    private void click(String[] a) {
        Screen s = mc.f_91080_;
        // Only the first argument is checked as an integer; a second argument that is not a number
        // throws NumberFormatException.
        if (a.length == 3 && a[1].matches("-?\\d+")) { s.m_6375_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0); return; }
        String label = String.join(" ", Arrays.copyOfRange(a, 1, a.length));
        for (GuiEventListener l : List.copyOf(s.m_6702_()))
            if (l instanceof AbstractWidget w && plain(w.m_6035_().getString()).startsWith(label)) {
                s.m_6375_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
                return;
            }
        out.println("  nothing labelled " + label);
    }

    /**
     * Drops each § and the character after it: "§cSave" becomes "Save".
     */
    private static String plain(String s) { return s.replaceAll("§.", ""); }

    /**
     * Renders one frame at partial tick 0. The fov, arms, hand and quads are printed only when no
     * screen is open; draws other than fills are listed one by one, fills are only counted, and
     * the open screen's widgets are listed last.
     */
    private void render() {
        var frame = mc.gameRenderer.render(0);
        if (mc.f_91080_ == null) {
            out.println(String.format(Locale.ROOT, "  fov modifier %.4f", frame.fovModifier()));
            frame.armPoses().forEach((who, pose) -> out.println("  arms " + who + ": " + pose + moving(who)));
            out.println("  hand: " + frame.hand());
            frame.quads().forEach((tex, n) -> out.println("  quads " + tex + ": " + n));
        }
        GuiGraphics g = frame.gui();
        long fills = g.draws().stream().filter(d -> d.kind().equals("fill")).count();
        g.draws().stream().filter(d -> !d.kind().equals("fill")).forEach(d -> out.println("  " + d));
        out.println("  (" + fills + " fills)");
        if (mc.f_91080_ != null) mc.f_91080_.m_6702_().forEach(w -> out.println("  widget " + w));
    }

    /** How the client sees the named player move: his walking speed and whether he sprints. */
    private String moving(String who) {
        // Searches the client's level rather than the server's, so the speed and sprint shown are
        // the synced values.
        for (var e : mc.f_91073_.entities())
            if (e instanceof Player p && p.m_7755_().getString().equals(who))
                return String.format(Locale.ROOT, ", speed %.3f%s", p.m_21133_(Attributes.f_22279_), p.isSprinting() ? ", sprinting" : "");
        return "";
    }

    /**
     * Returns the first living entity on the server whose name matches case-insensitively; no
     * match throws, which becomes an error line.
     */
    private LivingEntity entity(String name) {
        for (var e : server.m_129783_().entities())
            if (e instanceof LivingEntity l && l.m_7755_().getString().equalsIgnoreCase(name)) return l;
        throw new IllegalArgumentException("no entity " + name);
    }

    /**
     * An id without a namespace gets "example:", so "iron_fist" resolves to example:iron_fist; an
     * unknown id throws.
     */
    private static AbilityCore<?> core(String id) {
        AbilityCore<?> core = WyRegistry.ABILITIES.get().getValue(new ResourceLocation(id.contains(":") ? id : "example:" + id));
        if (core == null) throw new IllegalArgumentException("no ability " + id);
        return core;
    }

    /** Prints what the client was shown since the last line, and a screen that opened or closed. */
    private void flush() {
        // Clearing after printing means each message appears under one line only.
        mc.shown.forEach(s -> out.println("  " + s));
        mc.shown.clear();
        // Identity comparison: reopening the same screen object prints nothing, while a new
        // instance of the same kind prints again.
        if (mc.f_91080_ != shownScreen) {
            shownScreen = mc.f_91080_;
            out.println("  [screen] " + (shownScreen == null ? "closed" : shownScreen.f_96539_.getString()));
        }
    }

    @Override
    public void close() {
        // Player1 logs out before the client leaves, then Player2 logs out and the server stops.
        // current is cleared so later events stay quiet, and the last flush prints what the logout
        // showed.
        server.logout(player1);
        mc.leave();
        server.logout(player2);
        server.stop();
        current = null;
        flush();
    }
}
