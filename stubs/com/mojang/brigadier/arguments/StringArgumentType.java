/* Stand-in for Brigadier's StringArgumentType: the greedy rest of the input. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/**
 * Only greedyString exists here, while Brigadier's also offers word and string.
 */
public class StringArgumentType implements ArgumentType<String>
{
    private StringArgumentType() {}

    public static StringArgumentType greedyString() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> c, String name)
    {
        return c.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader r)
    {
        String s = r.getRemaining();
        r.setCursor(r.getString().length());
        return s;
    }
}
