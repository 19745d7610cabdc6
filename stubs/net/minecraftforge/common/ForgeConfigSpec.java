/* Stand-in for Forge's ForgeConfigSpec: named values in sections, read from and written to a plain "key = value" file.
 * A value that is missing, does not parse or lies outside its range keeps its default. */
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Reads the file into the values, or writes the defaults when there is no file. */
    public void load(Path file) {
        // Keys missing from the file keep their defaults and the file is not rewritten in this
        // stub, while Forge corrects the file and saves it again.
        this.file = file;
        if (!Files.exists(file)) { save(); return; }
        try {
            for (String line : Files.readAllLines(file)) {
                int eq = line.indexOf('=');
                if (line.isBlank() || line.trim().startsWith("#") || eq < 0) continue;
                String key = line.substring(0, eq).trim(), text = line.substring(eq + 1).trim();
                for (ConfigValue<?> v : values) if (v.path.equals(key)) v.read(text);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        if (file == null) return;
        StringBuilder b = new StringBuilder();
        for (ConfigValue<?> v : values) {
            if (v.comment != null) b.append("# ").append(v.comment).append('\n');
            b.append(v.path).append(" = ").append(v.get()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /**
         * A comment given before push waits here for the next defined value, while in Forge it
         * describes the section.
         */
        public Builder push(String section) { path.addLast(section); return this; }
        public Builder pop() { path.removeLast(); return this; }
        public Builder comment(String text) { comment = text; return this; }

        public BooleanValue define(String key, boolean def) { return add(new BooleanValue(key(key), def)); }
        public ConfigValue<String> define(String key, String def) { return add(new ConfigValue<>(key(key), def, s -> s, s -> true)); }
        public IntValue defineInRange(String key, int def, int min, int max) { return add(new IntValue(key(key), def, min, max)); }
        public DoubleValue defineInRange(String key, double def, double min, double max) { return add(new DoubleValue(key(key), def, min, max)); }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }

        private String key(String key) { return path.isEmpty() ? key : String.join(".", path) + "." + key; }

        private <V extends ConfigValue<?>> V add(V v) { v.comment = comment; comment = null; values.add(v); return v; }
    }

    public static class ConfigValue<T> {
        final String path;
        private final T def;
        private final Function<String, T> parse;
        private final Predicate<T> valid;
        String comment;
        private T value;

        ConfigValue(String path, T def, Function<String, T> parse, Predicate<T> valid) {
            this.path = path; this.def = def; this.parse = parse; this.valid = valid; this.value = def;
        }

        /**
         * This stub returns the default before any load, while Forge throws IllegalStateException
         * when a value is read before its config is loaded.
         */
        public T get() { return value; }

        public void set(T value) { this.value = value; }

        void read(String text) {
            try {
                T v = parse.apply(text);
                value = valid.test(v) ? v : def;
            } catch (RuntimeException e) {
                value = def;
            }
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) { super(path, def, s -> switch (s) { case "true" -> true; case "false" -> false; default -> throw new IllegalArgumentException(s); }, b -> true); }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def, int min, int max) { super(path, def, Integer::parseInt, v -> v >= min && v <= max); }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def, double min, double max) { super(path, def, Double::parseDouble, v -> v >= min && v <= max); }
    }
}
