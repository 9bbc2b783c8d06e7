// Stand-in for Minecraft's GuiGraphics: paints the HUD into an image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class GuiGraphics {
    private final BufferedImage image;

    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public BufferedImage getImage() {
        return image;
    }

    public void save(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        graphics.dispose();
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        Graphics2D graphics = image.createGraphics();
        // Text is drawn with a bold Java monospaced font at the stub font's size, not with
        // Minecraft's own glyphs.
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, font.f_92710_));
        if (dropShadow) {
            graphics.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            graphics.drawString(text, x + 1, y + font.f_92710_);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + font.f_92710_ - 1);
        graphics.dispose();
        return x + font.m_92895_(text);
    }
}
