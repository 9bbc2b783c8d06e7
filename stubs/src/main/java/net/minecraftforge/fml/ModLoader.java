// Stand-in for Forge's mod loader: finds each mod by its META-INF/mods.toml, constructs it, registers its
// event subscribers for the side being loaded and posts the loading events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.locale.Language;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"");

    private ModLoader() {
    }

    // Loads every mod on the class path afresh, as a game start would.
    public static void load(Dist dist) throws Exception {
        MinecraftForge.EVENT_BUS.clear();
        ForgeRegistries.SOUND_EVENTS.clear();
        ForgeRegistries.ENTITY_TYPES.clear();
        EntityRenderers.clear();
        for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            String text;
            try (InputStream in = toml.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // A regex takes only the first modId, while Forge parses the TOML and loads every
            // [[mods]] entry in the file.
            Matcher modId = MOD_ID.matcher(text);
            if (!modId.find()) {
                throw new IllegalStateException("No modId in " + toml);
            }
            String root = toml.toString().substring(0, toml.toString().length() - "META-INF/mods.toml".length());
            // Each mod runs through all its events before the next mod starts, whereas Forge runs
            // each loading stage across all mods first.
            loadMod(modId.group(1), classesUnder(new URI(root)), dist);
        }
    }

    private static List<Class<?>> classesUnder(URI root) throws IOException, ClassNotFoundException, URISyntaxException {
        Path base;
        if (root.getScheme().equals("jar")) {
            FileSystem jar;
            try {
                jar = FileSystems.newFileSystem(root, Map.of());
            } catch (FileSystemAlreadyExistsException open) {
                jar = FileSystems.getFileSystem(root);
            }
            base = jar.getPath("/");
        } else {
            base = Path.of(root);
        }
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(base)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = base.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
            }
        }
        return classes;
    }

    private static void loadMod(String modId, List<Class<?>> classes, Dist dist) throws ReflectiveOperationException {
        Class<?> modClass = classes.stream()
                .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
        EventBus modBus = new EventBus();
        modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus));
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        Language.load(modId);
        // Only these two registries get a RegisterEvent; Forge posts one for every registry.
        modBus.post(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
        modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        modBus.post(new EntityAttributeCreationEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        if (dist == Dist.CLIENT) {
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
    }
}
