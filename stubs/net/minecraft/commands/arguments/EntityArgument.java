/* Stand-in for Minecraft's EntityArgument: a player named by name (or @s for the one running the command). */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        String who = c.getArgument(name, String.class);
        if (who.equals("@s") && c.getSource().getEntity() instanceof ServerPlayer self) return self;
        for (ServerPlayer p : c.getSource().getServer().m_6846_().m_11314_())
            if (p.m_7755_().getString().equals(who)) return p;
        throw new CommandSyntaxException("No player was found");
    }

    @Override public String parse(StringReader r) { return r.readUnquotedString(); }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> c, SuggestionsBuilder b) {
        if (!(c.getSource() instanceof CommandSourceStack s) || s.getServer() == null) return Suggestions.empty();
        return SharedSuggestionProvider.m_82981_(s.getServer().m_6846_().m_11314_().stream().map(p -> p.m_7755_().getString()), b);
    }
}
