// Stand-in for Minecraft's Entity: position, box, rotation, motion, ids, synched and saved data; no physics.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    public float f_19859_;
    public float f_19860_;
    public double xo;
    public double zo;
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private CompoundTag persistentData = new CompoundTag();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    protected void m_8097_() {
    }

    public void tick() {
        xo = x;
        zo = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return f_19796_;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    protected float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public double m_20188_() {
        return y + getEyeHeight();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public AABB m_20191_() {
        double half = type.getWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public int m_19879_() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double m_20275_(double x, double y, double z) {
        return m_20182_().m_82557_(new Vec3(x, y, z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        zo = z;
        this.yRot = yRot;
        this.xRot = xRot;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_183634_() {
    }

    public boolean m_5833_() {
        return false;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public DamageSources m_269291_() {
        return level.damageSources();
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /**
     * Saves position and rotation under X, Y, Z, Yaw and Pitch and leaves motion out, where
     * Minecraft writes Pos, Motion and Rotation lists along with more state.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", uuid);
        tag.put("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        m_7678_(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        uuid = tag.m_128342_("UUID");
        persistentData = tag.getCompound("ForgeData");
        m_7378_(tag);
    }

    public void m_7380_(CompoundTag tag) {
    }

    public void m_7378_(CompoundTag tag) {
    }
}
