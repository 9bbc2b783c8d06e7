// Stand-in for Minecraft's Font: 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

public class Font {
    public final int f_92710_ = 9;

    /**
     * Each character is 6 pixels wide here, unlike Minecraft, which measures each glyph.
     */
    public int m_92895_(String text) {
        return text.length() * 6;
    }
}
