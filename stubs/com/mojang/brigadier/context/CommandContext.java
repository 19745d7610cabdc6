/* Stand-in for Brigadier's CommandContext: source, full input and parsed arguments by name. */
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S>
{
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments)
    {
        this.source = source;
        this.input = input;
        this.arguments = new LinkedHashMap<>(arguments);
    }

    public S getSource() { return source; }
    public String getInput() { return input; }

    public <V> V getArgument(String name, Class<V> cls)
    {
        Object v = arguments.get(name);
        if (v == null)
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A primitive class such as int.class always fails this check, unlike Brigadier, which
        // tests against the matching wrapper class.
        if (!cls.isInstance(v))
            throw new IllegalArgumentException("Argument '" + name + "' is " + v.getClass().getName() + ", not " + cls.getName());
        return cls.cast(v);
    }
}
