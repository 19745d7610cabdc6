/* Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs input, and lists suggestions. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S>
{
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the literal's node under the root; an existing root literal of the same name gets the new children merged in. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command)
    {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /** Parses input (no leading '/') word by word from the root and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException
    {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead() || node == root)
        {
            if (node != root)
                reader.skip(); // the single space that match() left the cursor on
            CommandNode<S> next = match(node, reader, source, args);
            if (next == null)
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
            node = next;
        }
        if (node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Finds the usable child matching the text at the cursor (literals first, then arguments) and moves the cursor past it. */
    private CommandNode<S> match(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
    {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        int sp = rest.indexOf(' ');
        String word = sp < 0 ? rest : rest.substring(0, sp);
        for (CommandNode<S> c : node.getChildren())
            if (c instanceof LiteralCommandNode && c.canUse(source) && c.getName().equals(word))
            {
                reader.setCursor(start + word.length());
                return c;
            }
        for (CommandNode<S> c : node.getChildren())
        {
            if (!(c instanceof ArgumentCommandNode<S, ?> a) || !c.canUse(source))
                continue;
            StringReader r = new StringReader(reader.getString());
            r.setCursor(start);
            Object v = tryParse(a, r);
            if (v != null && (!r.canRead() || r.peek() == ' '))
            {
                args.put(a.getName(), v);
                reader.setCursor(r.getCursor());
                return c;
            }
        }
        return null;
    }

    /** The parsed value, or null when parsing fails or consumes nothing. */
    private static Object tryParse(ArgumentCommandNode<?, ?> a, StringReader r)
    {
        int start = r.getCursor();
        try
        {
            Object v = a.getType().parse(r);
            return r.getCursor() > start ? v : null;
        }
        catch (CommandSyntaxException e)
        {
            return null;
        }
    }

    /** Suggestion texts for the last (partial) token of input, following every branch the earlier tokens match. */
    public List<String> suggest(String input, S source)
    {
        Set<String> out = new LinkedHashSet<>();
        collect(root, input, 0, source, new LinkedHashMap<>(), out);
        return new ArrayList<>(out);
    }

    private void collect(CommandNode<S> node, String input, int start, S source, Map<String, Object> args, Set<String> out)
    {
        String rest = input.substring(start);
        int sp = rest.indexOf(' ');
        for (CommandNode<S> c : node.getChildren())
        {
            if (!c.canUse(source))
                continue;
            if (c instanceof LiteralCommandNode)
            {
                if (sp < 0 && c.getName().toLowerCase(Locale.ROOT).startsWith(rest.toLowerCase(Locale.ROOT)))
                    out.add(c.getName());
                else if (sp >= 0 && rest.substring(0, sp).equals(c.getName()))
                    collect(c, input, start + sp + 1, source, args, out);
                continue;
            }
            ArgumentCommandNode<S, ?> a = (ArgumentCommandNode<S, ?>) c;
            StringReader r = new StringReader(input);
            r.setCursor(start);
            Object v = tryParse(a, r);
            if (v != null && r.canRead() && r.peek() == ' ')
            {
                Map<String, Object> more = new LinkedHashMap<>(args);
                more.put(a.getName(), v);
                collect(c, input, r.getCursor() + 1, source, more, out);
            }
            else if (sp < 0 || (v != null && !r.canRead()))
            {
                CommandContext<S> ctx = new CommandContext<>(source, input, args);
                SuggestionsBuilder b = new SuggestionsBuilder(input, start);
                try
                {
                    Suggestions s = (a.getCustomSuggestions() != null
                            ? a.getCustomSuggestions().getSuggestions(ctx, b)
                            : a.getType().listSuggestions(ctx, b)).join();
                    for (Suggestion x : s.getList())
                        out.add(x.getText());
                }
                catch (CommandSyntaxException e)
                {
                    // a provider that cannot suggest here adds nothing
                }
            }
        }
    }

    /** Whether the first word of input names a root literal the source may use. */
    public boolean has(String input, S source)
    {
        int sp = input.indexOf(' ');
        CommandNode<S> c = root.getChild(sp < 0 ? input : input.substring(0, sp));
        return c instanceof LiteralCommandNode && c.canUse(source);
    }
}
