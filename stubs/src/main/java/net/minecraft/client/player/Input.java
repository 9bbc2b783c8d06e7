// Stand-in for Minecraft's Input: the movement keys of the local player.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108572_;
    public boolean f_108573_;
}
