// Stand-in for Minecraft's MutableComponent: text with a style, resolved through the language file.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;
    private ChatFormatting style;

    MutableComponent(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    /**
     * Replaces any earlier formatting; Minecraft merges each formatting into the existing style.
     */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        this.style = formatting;
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        return new MutableComponent(text, args, translatable).m_130940_(style);
    }

    @Override
    public String getString() {
        if (!translatable) {
            return text;
        }
        String pattern = Language.getOrDefault(text);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException badPattern) {
            return pattern;
        }
    }
}
