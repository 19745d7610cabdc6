/* Stand-in for Brigadier's StringArgumentType: a single word, or the greedy rest of the input. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String>
{
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> c, String name)
    {
        return c.getArgument(name, String.class);
    }

    public boolean isGreedy() { return greedy; }

    @Override
    public String parse(StringReader r)
    {
        if (!greedy)
            return r.readUnquotedString();
        String s = r.getRemaining();
        r.setCursor(r.getString().length());
        return s;
    }
}
