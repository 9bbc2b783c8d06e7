// Stand-in for Minecraft's LivingEntity: health, attributes, hurting and rotations of body and head.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public abstract class LivingEntity extends Entity {
    public float f_20884_;
    public float f_20886_;
    private float yBodyRot;
    private float yHeadRot;
    private final AttributeSupplier attributes;
    private float health;
    private boolean usingItem;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = (float) getAttributeValue(Attributes.f_22276_);
    }

    @Override
    public void tick() {
        f_20884_ = yBodyRot;
        f_20886_ = yHeadRot;
        super.tick();
        m_8107_();
    }

    public void m_8107_() {
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    // Forge posts LivingAttackEvent before anything else; a cancelled one deals no damage.
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount)) || m_21224_()) {
            return false;
        }
        // Unlike Minecraft, no armor, absorption, invulnerability ticks or client-side check apply
        // here; the full amount comes off health at once.
        health = Math.max(0.0F, health - amount);
        return true;
    }

    public float m_21223_() {
        return health;
    }

    /**
     * Stores the value as given, while Minecraft clamps health between zero and the maximum.
     */
    public void setHealth(float health) {
        this.health = health;
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    public boolean m_6117_() {
        return usingItem;
    }

    public void startUsingItem() {
        usingItem = true;
    }

    public void m_5810_() {
        usingItem = false;
    }

    public void m_5618_(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /**
     * Minecraft also answers false beyond 128 blocks; this stub has no distance limit.
     */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        return m_9236_().m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        health = tag.m_128457_("Health");
    }
}
