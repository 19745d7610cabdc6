/* Stand-in for Brigadier's CommandSyntaxException: plain checked exception carrying a message. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception
{
    public CommandSyntaxException(String message) { super(message); }
}
