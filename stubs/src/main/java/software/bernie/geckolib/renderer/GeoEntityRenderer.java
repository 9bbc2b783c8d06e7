// Stand-in for GeckoLib's GeoEntityRenderer: loads the model's files as GeckoLib does, failing on what is missing,
// and processes the entity's controllers; it draws nothing.
package software.bernie.geckolib.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoEntity> extends EntityRenderer<T> {
    private final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    // Returns the animation that each controller runs this frame.
    public List<String> render(T entity) throws IOException {
        if (!read(model.getModelResource(entity)).has("minecraft:geometry")) {
            throw new IllegalStateException("No geometry in " + model.getModelResource(entity));
        }
        try (InputStream texture = open(model.getTextureResource(entity))) {
            if (ImageIO.read(texture) == null) {
                throw new IllegalStateException("Unreadable texture " + model.getTextureResource(entity));
            }
        }
        JsonObject animations = read(model.getAnimationResource(entity)).getAsJsonObject("animations");
        boolean moving = entity.m_20185_() != entity.xo || entity.m_20189_() != entity.zo;
        List<String> running = new ArrayList<>();
        for (AnimationController<T> controller : entity.getAnimatableInstanceCache().<T>getManagerForId(entity.m_19879_())
                .getAnimationControllers().values()) {
            controller.process(new AnimationState<>(entity, moving));
            if (controller.getCurrentRawAnimation() == null) {
                continue;
            }
            for (String name : controller.getCurrentRawAnimation().getAnimationStages()) {
                if (animations == null || !animations.has(name)) {
                    throw new IllegalStateException("Unable to find animation: " + name + " in " + model.getAnimationResource(entity));
                }
            }
            running.add(controller.getCurrentRawAnimation().getAnimationStages().get(0));
        }
        return running;
    }

    private static JsonObject read(ResourceLocation location) throws IOException {
        try (InputStream in = open(location)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Resources are read from the classpath under assets/, so resource packs cannot replace them,
     * unlike Minecraft's resource manager, which GeckoLib loads through.
     */
    private static InputStream open(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream in = GeoEntityRenderer.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("Missing resource " + location);
        }
        return in;
    }
}
