/*
 * Builds and registers the server-side "psi" command tree when the command-registration event
 * fires. The record, passive and reset branches are gated by a source check and change shared
 * static state on Recorder: the recording session, the passive flag, and the maps in
 * Recorder.data. The coverage, checks and calc branches only read that state, or ask DryRun for a
 * prediction, and format the result into one chat message per call. Each executes lambda returns 1
 * on success; calc returns 0 when DryRun reports an error.
 */
package com.gallerio.psi.data;

import com.gallerio.psi.PsiMod;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = PsiMod.ID)
public final class PsiCommands
{
    @SubscribeEvent
    public static void register(RegisterCommandsEvent e)
    {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("psi");

        // /psi record start|stop : lock in the measured abilities at fixed values.
        root.then(Commands.m_82127_("record").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("start").executes(c -> {
                    Recorder.startSession();
                    c.getSource().m_288197_(
                            () -> Component.m_237113_("Recording started. Use abilities now; /psi record stop locks the values in."),
                            true);
                    return 1;
                }))
                .then(Commands.m_82127_("stop").executes(c -> {
                    // A negative count from stopSession is read as "no session was running", so
                    // the reply differs from a genuine zero-entry stop.
                    int n = Recorder.stopSession();
                    c.getSource().m_288197_(
                            () -> Component.m_237113_(n < 0 ? "No recording running."
                                    : "Recording stopped: " + n + " entries locked in."),
                            true);
                    return 1;
                })));

        root.then(Commands.m_82127_("passive").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("on").executes(c -> {
                    // The flag is written directly on Recorder, so the change takes effect for
                    // whatever code reads Recorder.passive next, with no session or reset step.
                    Recorder.passive = true;
                    c.getSource().m_288197_(
                            () -> Component.m_237113_("Passive learning on."), true);
                    return 1;
                }))
                .then(Commands.m_82127_("off").executes(c -> {
                    Recorder.passive = false;
                    c.getSource().m_288197_(
                            () -> Component.m_237113_("Passive learning off."), true);
                    return 1;
                })));

        root.then(Commands.m_82127_("reset").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("abilityOrDefender", StringArgumentType.greedyString())
                        .executes(c -> {
                            String k = StringArgumentType.getString(c, "abilityOrDefender");
                            // The non-short-circuit | makes all three removals run, so a key
                            // present in several maps (abilities, defenders, attackers) is cleared
                            // from every one of them; hit is true if any map held it.
                            boolean hit = Recorder.data.abilities.remove(k) != null
                                    | Recorder.data.defenders.remove(k) != null
                                    | Recorder.data.attackers.remove(k) != null;
                            c.getSource().m_288197_(
                                    () -> Component.m_237113_(hit ? "Forgot " + k : "Nothing called " + k),
                                    true);
                            return 1;
                        })));

        // With no argument, the empty filter is passed on and coverage lists everything;
        // greedyString lets a filter contain spaces.
        root.then(Commands.m_82127_("coverage")
                .executes(c -> coverage(c.getSource(), ""))
                .then(Commands.m_82129_("filter", StringArgumentType.greedyString())
                        .executes(c -> coverage(c.getSource(),
                                StringArgumentType.getString(c, "filter")))));
        root.then(Commands.m_82127_("checks").executes(c -> {
            DamageData d = Recorder.data;
            // The exactN == 0 guard avoids dividing by zero before any hits are checked, so the
            // report then shows 0% instead of NaN.
            StringBuilder b = new StringBuilder(String.format(Locale.ROOT,
                    "Calculator vs real PvP hits: %d checked, %d matched within 2%% (%.0f%%).",
                    d.exactN, d.exactMatch, d.exactN == 0 ? 0.0 : 100.0 * d.exactMatch / d.exactN));
            // Lists at most 10 abilities that missed at least once, ordered by miss count, largest
            // first; for example 8 checked and 5 matched gives 3 misses, which sorts ahead of 2
            // misses. The average miss divides exactErrSum by exactN, the count of all checked
            // hits, not just the misses.
            d.abilities.entrySet().stream()
                    .filter(en -> en.getValue().exactN > 0 && en.getValue().exactMatch < en.getValue().exactN)
                    .sorted((x, y) -> Long.compare(y.getValue().exactN - y.getValue().exactMatch,
                            x.getValue().exactN - x.getValue().exactMatch))
                    .limit(10)
                    .forEach(en -> b.append(String.format(Locale.ROOT,
                            "\n%s: %d/%d matched, avg miss %.0f%%",
                            en.getValue().name, en.getValue().exactMatch,
                            en.getValue().exactN,
                            100.0 * en.getValue().exactErrSum / en.getValue().exactN)));
            c.getSource().m_288197_(() -> Component.m_237113_(b.toString()), false);
            return 1;
        }));

        // /psi calc <attacker> <defender> <move> : predicted per-hit damage.
        root.then(Commands.m_82127_("calc")
                .then(Commands.m_82129_("attacker", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("defender", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("move", ResourceLocationArgument.m_106984_())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82981_(
                                                Recorder.data.abilities.entrySet().stream()
                                                        .filter(en -> en.getValue().template != null)
                                                        .map(Map.Entry::getKey), b))
                                        .executes(c -> calc(c.getSource(),
                                                EntityArgument.m_91474_(c, "attacker"),
                                                EntityArgument.m_91474_(c, "defender"),
                                                ResourceLocationArgument.m_107011_(c, "move").toString()))))));

        // The whole tree is built on root first and registered in one call; any branch added after
        // this line would not be registered.
        e.getDispatcher().register(root);
    }

    private static int calc(CommandSourceStack src, ServerPlayer att, ServerPlayer def, String move)
    {
        // Every outcome, including errors and fully blocked moves, comes back in one Result, so
        // this method only formats it.
        DryRun.Result r = DryRun.run(att, def, move);
        // An error stops here with a failure message and return value 0, so none of the numeric
        // fields are read.
        if (r.error() != null)
        {
            src.m_81352_(Component.m_237113_(r.error()));
            return 0;
        }
        // The add-on factor is fin divided by afterMmnm: afterMmnm 20 and fin 25 give x1.25.
        // Values of 0.01 or less fall back to 1.0 to avoid dividing by zero. With more than one
        // hit per use, the total is also shown: fin 12.5 with 3 hits adds "37.5 if all 3 hits
        // land".
        String body = r.blocked()
                ? String.format(Locale.ROOT,
                        "%s vs %s: %s is fully blocked (0 damage).",
                        att.m_7755_().getString(), def.m_7755_().getString(), r.move())
                : String.format(Locale.ROOT,
                        "%s -> %s, %s: listed %.1f -> Mine Mine no Mi + armor %.1f -> final %.1f per hit%s."
                                + " Server add-ons: x%.2f.",
                        att.m_7755_().getString(), def.m_7755_().getString(), r.move(),
                        r.listed(), r.afterMmnm(), r.fin(),
                        r.hitsPerUse() > 1
                                ? String.format(Locale.ROOT, ", %.1f if all %d hits land",
                                        r.fin() * r.hitsPerUse(), r.hitsPerUse())
                                : "",
                        r.afterMmnm() > 0.01 ? r.fin() / r.afterMmnm() : 1.0)
                        + " (Exact for both players' current state; assumes no guard/absorption.)";
        src.m_288197_(() -> Component.m_237113_(body), false);
        return 1;
    }

    private static int coverage(CommandSourceStack s, String filter)
    {
        DamageData d = Recorder.data;
        // Lowercasing both the filter and the searched text makes the match case-insensitive; an
        // empty filter skips matching entirely.
        String f = filter.toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder("Learned: " + d.summary());
        if (d.errorN > 0)
            b.append(String.format(Locale.ROOT, " | prediction error %.1f%% over %d hits",
                    d.errorSum / d.errorN * 100.0, d.errorN));
        // One counter is shared by both loops, so the defender cap of 30 counts ability lines too.
        // Traced: 20 matching abilities print 15, then shown reaches 16 on the break, leaving room
        // for 14 defenders.
        int shown = 0;
        for (Map.Entry<String, DamageData.AbilityStat> en : d.abilities.entrySet())
        {
            DamageData.AbilityStat a = en.getValue();
            // The key and the display name are joined before matching, so a filter can hit either
            // one, or text spanning the join.
            if (!f.isEmpty() && !((en.getKey() + a.name).toLowerCase(Locale.ROOT).contains(f)))
                continue;
            // The post-increment counts the entry that triggers the cap, so exactly 15 abilities
            // print before the "..." marker.
            if (shown++ >= 15)
            {
                b.append("\n...");
                break;
            }
            b.append(String.format(Locale.ROOT, "\n%s%s: listed %.1f (real hit %.1f)%s, %d hits, ~%.1f hits/use",
                    a.locked ? "[locked] " : "", a.name, a.base(), a.base() * 0.4,
                    a.variable() ? " (varies)" : "", a.hits, a.hitsPerUse()));
        }
        for (Map.Entry<String, DamageData.Group> en : d.defenders.entrySet())
        {
            if (!f.isEmpty() && !en.getKey().toLowerCase(Locale.ROOT).contains(f))
                continue;
            // Unlike the ability loop, this cut-off adds no "..." marker, so a truncated defender
            // list looks complete.
            if (shown++ >= 30)
                break;
            b.append(String.format(Locale.ROOT, "\nDefender %s: takes x%.2f, toughness %.1f (%d hits)",
                    en.getKey(), en.getValue().ratio(), en.getValue().toughness(), en.getValue().n));
        }
        s.m_288197_(() -> Component.m_237113_(b.toString()), false);
        return 1;
    }

    private PsiCommands() {}
}
