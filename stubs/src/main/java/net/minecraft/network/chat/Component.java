// Stand-in for Minecraft's Component: chat text, plain or translated.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    MutableComponent m_6881_();

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, new Object[0], true);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, args, true);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new Object[0], false);
    }
}
