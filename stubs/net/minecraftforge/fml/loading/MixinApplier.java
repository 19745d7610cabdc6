/* Stand-in for Mixin applying the mods' mixin configs, without transforming the target classes: a stand-in target method
 * calls head(...) first. load reads the MixinConfigs attribute of every META-INF/MANIFEST.MF on the class path, each named
 * JSON config ("package", "mixins", and "client" on a client), and each mixin's targets from its @Mixin (value classes or
 * targets names). Mixin classes are loaded by a child class loader that points the mixin's calls to its own @Shadow methods
 * at the same method of its (first) target; every other class comes from the parent loader. Only static handlers at HEAD
 * are run: @Inject, and @ModifyVariable with argsOnly. A method in a handler's method list matches by name. */
package net.minecraftforge.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

import net.minecraftforge.api.distmarker.Dist;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinApplier {
    /** A handler: an @Inject (with its cancellable) or a @ModifyVariable (with its ordinal). */
    private record Hook(Method handler, boolean inject, boolean cancellable, int ordinal) {}

    /** A mixin class as read from its bytes: its internal name, targets and @Shadow methods (name + descriptor). */
    private static final class Info {
        String internalName;
        final List<String> targets = new ArrayList<>();
        final Set<String> shadows = new HashSet<>();
    }

    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;", SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";

    /** Handlers by "target class name#method name", in load order. */
    private static final Map<String, List<Hook>> HOOKS = new LinkedHashMap<>();

    public static void load(ClassLoader loader, Dist dist) {
        HOOKS.clear();
        try {
            Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                String configs;
                try (InputStream in = manifests.nextElement().openStream()) {
                    configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                }
                if (configs == null) continue;
                for (String name : configs.split(",")) if (!name.isBlank()) config(loader, name.trim(), dist);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void config(ClassLoader loader, String name, Dist dist) throws IOException {
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Mixin config " + name + " not found");
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        List<String> mixins = new ArrayList<>();
        // The "server" list, which Mixin applies on a dedicated server, is never read in this
        // stub.
        for (String list : dist == Dist.CLIENT ? List.of("mixins", "client") : List.of("mixins")) {
            JsonArray names = json.has(list) ? json.getAsJsonArray(list) : new JsonArray();
            for (JsonElement n : names) mixins.add(pkg + "." + n.getAsString());
        }
        MixinLoader child = new MixinLoader(loader);
        for (String mixin : mixins) child.infos.put(mixin, scan(bytes(loader, mixin)));
        for (String mixin : mixins) {
            Class<?> c;
            try {
                c = child.loadClass(mixin);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            for (Method m : c.getDeclaredMethods()) {
                Inject inject = m.getAnnotation(Inject.class);
                ModifyVariable modify = m.getAnnotation(ModifyVariable.class);
                if (inject != null && Arrays.stream(inject.at()).anyMatch(a -> a.value().equals("HEAD")))
                    hook(child.infos.get(mixin), inject.method(), new Hook(m, true, inject.cancellable(), 0));
                else if (modify != null && modify.argsOnly() && modify.at().value().equals("HEAD"))
                    hook(child.infos.get(mixin), modify.method(), new Hook(m, false, false, Math.max(0, modify.ordinal())));
            }
        }
    }

    private static void hook(Info info, String[] methods, Hook hook) {
        hook.handler.setAccessible(true);
        for (String target : info.targets)
            for (String method : methods) {
                // A descriptor given after the name is dropped, so the handler is registered for
                // the bare name and runs for any overload called by that name, while Mixin matches
                // only the overload with that descriptor.
                String name = method.contains("(") ? method.substring(0, method.indexOf('(')) : method;
                if (name.contains(";")) name = name.substring(name.lastIndexOf(';') + 1);
                HOOKS.computeIfAbsent(target + "#" + name, k -> new ArrayList<>()).add(hook);
            }
    }

    /**
     * Runs the HEAD handlers for target's method called with args. Returns null when an @Inject handler cancelled the call,
     * else the arguments, with those changed by @ModifyVariable handlers replaced.
     */
    public static Object[] head(Class<?> target, String method, Object[] args) {
        List<Hook> hooks = HOOKS.get(target.getName() + "#" + method);
        if (hooks == null) return args;
        for (Hook h : hooks) {
            if (h.inject) {
                CallbackInfo ci = new CallbackInfo(method, h.cancellable);
                // The handler always receives every target argument followed by the CallbackInfo,
                // so it must declare them all; Mixin also accepts a handler taking the
                // CallbackInfo alone.
                Object[] full = Arrays.copyOf(args, args.length + 1);
                full[args.length] = ci;
                call(h.handler, full);
                if (ci.isCancelled()) return null;
            } else {
                Class<?> type = h.handler.getParameterTypes()[0];
                Class<?>[] params = parameters(target, method, args.length);
                int seen = 0;
                for (int i = 0; i < params.length; i++) {
                    // With no ordinal given (-1, raised to 0), the first parameter of exactly the
                    // handler's type is changed; Mixin instead requires that type to occur only
                    // once among the arguments when no ordinal is given.
                    if (params[i] != type || seen++ != h.ordinal) continue;
                    // The handler receives the value followed by every argument, so it must
                    // declare them all; Mixin also accepts a handler taking only the value.
                    Object[] full = new Object[args.length + 1];
                    full[0] = args[i];
                    System.arraycopy(args, 0, full, 1, args.length);
                    args = args.clone();
                    args[i] = call(h.handler, full);
                    break;
                }
            }
        }
        return args;
    }

    private static Class<?>[] parameters(Class<?> target, String method, int count) {
        for (Method m : target.getDeclaredMethods()) if (m.getName().equals(method) && m.getParameterCount() == count) return m.getParameterTypes();
        throw new IllegalArgumentException("No method " + method + " with " + count + " parameters in " + target.getName());
    }

    private static Object call(Method handler, Object[] args) {
        try {
            return handler.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(ClassLoader loader, String className) throws IOException {
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new IOException("Mixin class " + className + " not found");
            return in.readAllBytes();
        }
    }

    /** Reads a mixin's name, @Mixin targets and @Shadow methods from its bytes. */
    private static Info scan(byte[] bytes) {
        Info info = new Info();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                info.internalName = name;
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MIXIN)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String n, Object value) {
                                if (value instanceof Type t) info.targets.add(t.getClassName());
                                else if (value instanceof String s) info.targets.add(s.replace('/', '.'));
                            }
                        };
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        if (annotation.equals(SHADOW)) info.shadows.add(name + descriptor);
                        return null;
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return info;
    }

    /** Defines the mixin classes (and their nested classes) itself, with calls to @Shadow methods pointed at the target. */
    private static final class MixinLoader extends ClassLoader {
        final Map<String, Info> infos = new HashMap<>();

        MixinLoader(ClassLoader parent) { super(parent); }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            Info info = infos.get(name.contains("$") ? name.substring(0, name.indexOf('$')) : name);
            if (info == null) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                byte[] b;
                try {
                    b = rewrite(bytes(getParent(), name), info);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                return defineClass(name, b, 0, b.length);
            }
        }

        private static byte[] rewrite(byte[] bytes, Info info) {
            String target = info.targets.isEmpty() ? null : info.targets.get(0).replace('.', '/');
            ClassReader reader = new ClassReader(bytes);
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
                        @Override
                        public void visitMethodInsn(int opcode, String owner, String method, String desc, boolean itf) {
                            if (target != null && owner.equals(info.internalName) && info.shadows.contains(method + desc)) owner = target;
                            super.visitMethodInsn(opcode, owner, method, desc, itf);
                        }
                    };
                }
            }, 0);
            return writer.toByteArray();
        }
    }

    private MixinApplier() {}
}
