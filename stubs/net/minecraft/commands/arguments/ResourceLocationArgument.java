/* Stand-in for Minecraft's ResourceLocationArgument: an id such as ns:path. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public final class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument m_106984_() { return new ResourceLocationArgument(); }

    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> c, String name) { return c.getArgument(name, ResourceLocation.class); }

    /**
     * One brigadier unquoted word, unchecked; Minecraft's version also reads ':' and '/' and
     * rejects invalid ids.
     */
    @Override public ResourceLocation parse(StringReader r) { return new ResourceLocation(r.readUnquotedString()); }
}
