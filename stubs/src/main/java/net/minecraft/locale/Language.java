// Stand-in for Minecraft's Language: the en_us translations of the loaded mods.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {
    }

    public static void load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                TRANSLATIONS.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType()));
            }
        } catch (IOException failed) {
            throw new UncheckedIOException(failed);
        }
    }

    /**
     * Static here, where Minecraft calls it on the current Language instance.
     */
    public static String getOrDefault(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
