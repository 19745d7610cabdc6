/* Stand-in for Minecraft's SharedSuggestionProvider: suggests the candidates that start with what is typed (for an id,
 * either whole or after its namespace). */
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder b) {
        String typed = b.getRemainingLowerCase();
        candidates.filter(c -> {
            String l = c.toLowerCase(Locale.ROOT);
            return l.startsWith(typed) || l.substring(l.indexOf(':') + 1).startsWith(typed);
        }).forEach(b::suggest);
        return b.buildFuture();
    }
}
