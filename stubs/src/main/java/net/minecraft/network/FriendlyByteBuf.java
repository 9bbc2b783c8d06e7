// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer with VarInts.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            if (readerIndex >= writerIndex) {
                throw new IndexOutOfBoundsException("No byte left to read");
            }
            current = bytes[readerIndex++];
            value |= (current & 127) << shift;
            shift += 7;
            if (shift > 35) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((current & 128) != 0);
        return value;
    }

    public void writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
    }
}
