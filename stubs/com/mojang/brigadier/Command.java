/* Stand-in for Brigadier's Command: plain functional interface run when a parsed command executes. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S>
{
    int run(CommandContext<S> c) throws CommandSyntaxException;
}
