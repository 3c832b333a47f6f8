/*
 * Checks that each loader's mixin configs list exactly the expected mixin classes, and that every
 * @Inject handler points at a real method of its target. The Fabric configs come from the "mixins"
 * array of fabric.mod.json, and the NeoForge ones from the [[mixins]] entries of
 * neoforge.mods.toml. Each config is then read for its package and class names. The target of each
 * mixin is found by reading its @Mixin annotation from the class bytes with ASM.
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midedor.cobblemonskilltree.fabric.mixin.HarvestYieldBlockStateMixin;
import com.midedor.cobblemonskilltree.fabric.mixin.MulchCraftResultSlotMixin;
import com.midedor.cobblemonskilltree.mixin.CampfirePotResultSlotMixin;
import com.midedor.cobblemonskilltree.mixin.GeneralConfigFabricMixin;
import com.midedor.cobblemonskilltree.mixin.GeneralConfigMixin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.Host;

class MixinConfigsTest {
    @Test
    void eachLoaderListsItsHooksAndEachInjectNamesAMethodOfItsTarget() throws Exception {
        Set<Class<?>> fabric = new HashSet<>();
        for (JsonElement config : JsonParser.parseString(Host.readResource("fabric.mod.json")).getAsJsonObject().getAsJsonArray("mixins")) {
            fabric.addAll(mixins(config.getAsString()));
        }
        Set<Class<?>> neoforge = new HashSet<>();
        for (String config : Host.tomlValues(Host.readResource("META-INF/neoforge.mods.toml"), "[[mixins]]", "config")) {
            neoforge.addAll(mixins(config));
        }

        // CampfirePotResultSlotMixin is the one class both loaders must list; each of the others
        // belongs to a single loader.
        assertEquals(Set.of(HarvestYieldBlockStateMixin.class, MulchCraftResultSlotMixin.class,
                GeneralConfigFabricMixin.class, CampfirePotResultSlotMixin.class), fabric);
        assertEquals(Set.of(GeneralConfigMixin.class, CampfirePotResultSlotMixin.class), neoforge);

        Set<Class<?>> all = new HashSet<>(fabric);
        all.addAll(neoforge);
        for (Class<?> mixin : all) {
            Class<?> target = target(mixin);
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null) continue;
                // Handler parameters are taken up to the first CallbackInfo or subclass, such as
                // CallbackInfoReturnable. For a handler taking (BlockState, Level, CallbackInfo),
                // the leading list is [BlockState, Level].
                List<Class<?>> leading = Arrays.stream(handler.getParameterTypes())
                        .takeWhile(type -> !CallbackInfo.class.isAssignableFrom(type)).toList();
                // Each name in method() must equal a declared method name of the target exactly. A
                // selector carrying a descriptor therefore does not match, and a method the target
                // only inherits is not found. The parameter list must also be equal, type for
                // type.
                for (String name : inject.method()) {
                    assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(method -> method.getName().equals(name)
                            && List.of(method.getParameterTypes()).equals(leading)), mixin.getName() + " -> " + target.getName() + "#" + name);
                }
            }
        }
    }

    // The classes a mixin config lists, from its package.
    private static Set<Class<?>> mixins(String config) throws Exception {
        // A config is read as JSON with a "package" string and a "mixins" array of class names
        // relative to that package.
        JsonObject json = JsonParser.parseString(Host.readResource(config)).getAsJsonObject();
        Set<Class<?>> classes = new HashSet<>();
        for (JsonElement name : json.getAsJsonArray("mixins")) {
            // Loading each class by name makes a listed mixin that does not exist fail the test
            // with ClassNotFoundException.
            classes.add(Class.forName(json.get("package").getAsString() + "." + name.getAsString()));
        }
        return classes;
    }

    // The class named by @Mixin, which is kept only in the class file.
    private static Class<?> target(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        // The class file is found next to the mixin class by its simple name. SKIP_CODE reads only
        // the declarations and annotations, which is all the check needs.
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        // orElseThrow fails the test for a listed class that has no @Mixin.
        AnnotationNode annotation = node.invisibleAnnotations.stream()
                .filter(candidate -> candidate.desc.equals(Type.getDescriptor(Mixin.class))).findFirst().orElseThrow();
        // ASM keeps annotation values as a flat list of name followed by value, so the entry after
        // "value" is the list of target Types. Only the first target is used.
        Type type = (Type) ((List<?>) annotation.values.get(annotation.values.indexOf("value") + 1)).get(0);
        return Class.forName(type.getClassName());
    }
}
