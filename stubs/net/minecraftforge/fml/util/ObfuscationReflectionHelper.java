/* Stand-in for Forge's ObfuscationReflectionHelper: sets a private field by its name. */
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    public static <T, E> void setPrivateValue(Class<? super T> owner, T instance, E value, String name) {
        try {
            // Uses the name as given, with no remapping as in Forge.
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(instance, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No field " + name, e);
        }
    }

    private ObfuscationReflectionHelper() {}
}
