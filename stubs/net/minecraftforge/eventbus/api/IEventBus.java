/* Stand-in for Forge's event bus: register(Object) finds instance listeners, register(Class) static ones; post runs them by
 * priority, skipping cancelled events unless a listener asks for them, and says whether the event ended cancelled. */
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IEventBus {
    private record Listener(Object owner, Method method, SubscribeEvent how) {}

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Object target) {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        boolean statics = target instanceof Class<?>;
        for (Method m : type.getMethods()) {
            SubscribeEvent how = m.getAnnotation(SubscribeEvent.class);
            if (how == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1) continue;
            listeners.add(new Listener(statics ? null : target, m, how));
        }
        listeners.sort(Comparator.comparing(l -> l.how.priority()));
    }

    /** Whether anything listening on this bus belongs to the given class. */
    public boolean has(Class<?> owner) {
        return listeners.stream().anyMatch(l -> l.method.getDeclaringClass() == owner);
    }

    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            if (!l.method.getParameterTypes()[0].isInstance(event) || event.isCanceled() && !l.how.receiveCanceled()) continue;
            try {
                l.method.invoke(l.owner, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error r) throw r;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
