/*
 * Drives a hostile mob that reacts to player noise and runs a grab-and-escape sequence. On the
 * server, every other tick, it scores each player within 48 blocks by how far they moved since the
 * last scan, paths to the loudest one, and builds suspicion into a timed chase. While chasing it
 * grabs a player within reach, bites during an 80-tick window in which the player must register 10
 * presses, and either executes or is stunned after an escape, followed by a grab cooldown. Phase,
 * chase, search and peek flags live in synced entity data, so the animation controller and client
 * effects read the same state the server writes.
 */
package com.example.listener.entity;

import com.example.listener.registry.ModSounds;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ListenerEntity extends Monster implements GeoEntity {
    /**
     * Synced flags and counters written on the server and read back by the getters and the
     * animation controller.
     */
    private static final EntityDataAccessor<Boolean> DATA_SEARCHING = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Boolean> DATA_LISTEN_LEFT = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Boolean> DATA_CHASING = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Boolean> DATA_PEEKING = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Boolean> DATA_PEEK_LEFT = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Integer> DATA_GRAB_PHASE = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135028_
    );
    /**
     * Holds the held player's numeric id (m_19879_), with -1 meaning nobody, alongside the UUID
     * kept in grabbedPlayerUuid.
     */
    private static final EntityDataAccessor<Integer> DATA_GRABBED_PLAYER_ID = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135028_
    );
    private static final EntityDataAccessor<Integer> DATA_QTE_PRESSES = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135028_
    );
    private static final EntityDataAccessor<Integer> DATA_QTE_TICKS_LEFT = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135028_
    );
    private static final EntityDataAccessor<Integer> DATA_CLIENT_EFFECT_TYPE = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135028_
    );
    /**
     * Incremented on every emit so that two effects of the same type in a row still change a
     * synced value.
     */
    private static final EntityDataAccessor<Integer> DATA_CLIENT_EFFECT_SEQUENCE = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135028_
    );
    private static final EntityDataAccessor<Integer> DATA_CLIENT_EFFECT_PLAYER_ID = SynchedEntityData.m_135353_(
            ListenerEntity.class,
            EntityDataSerializers.f_135028_
    );

    private static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.listener.idle_right");
    private static final RawAnimation STALKING = RawAnimation.begin()
            .thenLoop("animation.listener.stalking");
    private static final RawAnimation CHASE = RawAnimation.begin()
            .thenLoop("animation.listener.chase");
    private static final RawAnimation PEEK_LEFT = RawAnimation.begin()
            .thenPlay("animation.listener.peek_event_left");
    private static final RawAnimation PEEK_RIGHT = RawAnimation.begin()
            .thenPlay("animation.listener.peek_event_right");
    private static final RawAnimation LISTEN_LEFT = RawAnimation.begin()
            .thenLoop("animation.listener.listen_left");
    private static final RawAnimation LISTEN_RIGHT = RawAnimation.begin()
            .thenLoop("animation.listener.listen_right");
    private static final RawAnimation GRAB_START = RawAnimation.begin()
            .thenPlay("animation.listener.grab_start");
    private static final RawAnimation GRAB_BITE_LOOP = RawAnimation.begin()
            .thenLoop("animation.listener.grab_bite_loop");
    private static final RawAnimation GRAB_ESCAPE = RawAnimation.begin()
            .thenPlay("animation.listener.grab_escape");
    private static final RawAnimation GRAB_EXECUTE = RawAnimation.begin()
            .thenPlay("animation.listener.grab_execute");

    /**
     * Grab phase codes stored in DATA_GRAB_PHASE: 1, 2 and 4 count as grabbing, 3 is the
     * post-escape stun, and 0 is neither.
     */
    private static final int GRAB_PHASE_NONE = 0;
    private static final int GRAB_PHASE_START = 1;
    private static final int GRAB_PHASE_BITE = 2;
    private static final int GRAB_PHASE_ESCAPE = 3;
    private static final int GRAB_PHASE_EXECUTE = 4;

    public static final int CLIENT_EFFECT_NONE = 0;
    public static final int CLIENT_EFFECT_BITE = 1;
    public static final int CLIENT_EFFECT_ESCAPE = 2;
    public static final int CLIENT_EFFECT_EXECUTE_WARNING = 3;
    public static final int CLIENT_EFFECT_EXECUTE_HIT = 4;
    private static final String SAVE_PEEK_ACTIVE = "ListenerPeekActive";
    private static final String SAVE_PEEK_LEFT = "ListenerPeekLeft";
    private static final String SAVE_PEEK_DURATION = "ListenerPeekDuration";
    private static final String SAVE_PEEK_YAW = "ListenerPeekYaw";
    /**
     * Ticks spent in the start phase before the bite phase begins.
     */
    private static final int GRAB_START_TICKS = 6;

    /** Nombre d’appuis nécessaires pour t’arracher des mains du Listener. */
    private static final int REQUIRED_QTE_PRESSES = 10;
    /**
     * Length of the bite phase; if fewer than REQUIRED_QTE_PRESSES presses land by then, the
     * execute phase starts.
     */
    private static final int QTE_DURATION_TICKS = 80;
    /** Durée d’une boucle grab_bite_loop en tics (~1,45 s) ; une morsure par boucle. */
    private static final int BITE_LOOP_TICKS = 29;
    /**
     * A bite lands when qteTicks equals 7, 36 or 65: 7 plus whole multiples of 29 that stay below
     * 80.
     */
    private static final int BITE_HIT_TICK = 7;
    private static final float BITE_DAMAGE = 4.0F;
    /**
     * The lethal hit lands at execute tick 22 and the grab is released at tick 24.
     */
    private static final int EXECUTE_TOTAL_TICKS = 24;
    private static final int EXECUTE_DAMAGE_TICK = 22;
    private static final int STUN_TICKS = 45;
    private static final int GRAB_COOLDOWN_TICKS = 60;
    /**
     * Squared reach used in tryStartGrab is 1.9 × 1.9 = 3.61.
     */
    private static final double GRAB_RANGE = 1.9D;
    private static final double HOLD_DISTANCE = 1.05D;

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last scanned position per player UUID, used to measure movement between scans; cleared after
     * every grab or stun so each player's next scan only records a position.
     */
    private final Map<UUID, Vec3> previousPlayerPositions = new HashMap<>();

    private double lastHeardX;
    private double lastHeardY;
    private double lastHeardZ;
    private boolean hasSoundTarget;
    private int soundTargetTimeout;
    private int searchTicks;
    private int chaseTicks;
    private int suspicionLevel;
    /**
     * Starting far in the past lets the first heard sound raise suspicion without waiting for the
     * 10-tick spacing.
     */
    private int lastSuspicionIncreaseTick = -1000;
    /**
     * Starting high means suspicion starts decaying right away, since nothing has been heard yet.
     */
    private int ticksWithoutSound = 1000;

    private UUID grabbedPlayerUuid;
    private int grabTicks;
    private int qteTicks;
    private int executeTicks;
    private int stunTicks;
    private int grabCooldown;
    private int lastQtePressTick = -1000;
    private boolean executeDamageApplied;
    private int voiceCooldownTicks = 40;
    private boolean chaseScreechPlayed;
    private int peekTicks;
    private int peekDurationTicks;
    private float peekLockedYaw;

    public ListenerEntity(EntityType<? extends ListenerEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Writes the peek fields only while a peek is active; the peek flag alone tells m_7378_
     * whether to read the rest.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (!isPeeking()) {
            return;
        }

        tag.m_128379_(SAVE_PEEK_ACTIVE, true);
        tag.m_128379_(SAVE_PEEK_LEFT, isPeekLeft());
        tag.m_128405_(SAVE_PEEK_DURATION, Math.max(1, this.peekDurationTicks));
        tag.m_128350_(SAVE_PEEK_YAW, this.peekLockedYaw);
    }

    /**
     * Restores a saved peek with its full duration rather than the remaining time, then applies
     * the locked yaw to all three rotation setters so the entity loads already facing that way.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (!tag.m_128471_(SAVE_PEEK_ACTIVE)) {
            return;
        }

        this.peekDurationTicks = Math.max(1, tag.m_128451_(SAVE_PEEK_DURATION));
        this.peekTicks = this.peekDurationTicks;
        this.peekLockedYaw = tag.m_128457_(SAVE_PEEK_YAW);
        this.m_146922_(this.peekLockedYaw);
        this.m_5616_(this.peekLockedYaw);
        this.m_5618_(this.peekLockedYaw);
        this.f_19804_.m_135381_(DATA_PEEK_LEFT, tag.m_128471_(SAVE_PEEK_LEFT));
        this.f_19804_.m_135381_(DATA_PEEKING, true);
    }

    /**
     * Defaults: not searching or chasing, no grab phase, and -1 for both player ids meaning no
     * player.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SEARCHING, false);
        this.f_19804_.m_135372_(DATA_LISTEN_LEFT, true);
        this.f_19804_.m_135372_(DATA_CHASING, false);
        this.f_19804_.m_135372_(DATA_PEEKING, false);
        this.f_19804_.m_135372_(DATA_PEEK_LEFT, true);
        this.f_19804_.m_135372_(DATA_GRAB_PHASE, GRAB_PHASE_NONE);
        this.f_19804_.m_135372_(DATA_GRABBED_PLAYER_ID, -1);
        this.f_19804_.m_135372_(DATA_QTE_PRESSES, 0);
        this.f_19804_.m_135372_(DATA_QTE_TICKS_LEFT, 0);
        this.f_19804_.m_135372_(DATA_CLIENT_EFFECT_TYPE, CLIENT_EFFECT_NONE);
        this.f_19804_.m_135372_(DATA_CLIENT_EFFECT_SEQUENCE, 0);
        this.f_19804_.m_135372_(DATA_CLIENT_EFFECT_PLAYER_ID, -1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 0.35D);
    }

    /**
     * The sound goal at priority 1 claims MOVE and LOOK, so the priority-7 look-around goal only
     * runs when the sound goal is idle.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SoundTrackingGoal());
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    /**
     * Server-side decision loop. The order matters: a peek freezes everything, stun and grab each
     * return early so no timers or hearing advance during them, and a grab attempt right after
     * listening can end the tick before the chase, sound and search timers count down.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();

        if (this.m_9236_().f_46443_) {
            return;
        }

        if (isPeeking()) {
            tickPeekEvent();
            return;
        }

        if (!isGrabbing() && !isStunned()) {
            tickVoiceSounds();
        }

        if (isStunned()) {
            tickStun();
            return;
        }

        if (isGrabbing()) {
            tickGrab();
            return;
        }

        if (grabCooldown > 0) {
            grabCooldown--;
        }

        ticksWithoutSound++;

        // Scans run every second tick, so movement between scans covers two ticks.
        if (this.f_19797_ % 2 == 0) {
            listenForPlayers();
        }

        if (isChasing() && grabCooldown <= 0 && tryStartGrab()) {
            return;
        }

        // After more than 20 ticks of silence, suspicion drops by one every 20 ticks; for example
        // a level of 2 needs two more such checkpoints to reach 0.
        if (ticksWithoutSound > 20 && this.f_19797_ % 20 == 0 && suspicionLevel > 0) {
            suspicionLevel--;
        }

        if (isChasing()) {
            chaseTicks--;
            if (chaseTicks <= 0) {
                stopChasing();
            }
        }

        // A sound target that is not reached within its 200-tick timeout turns into a search at
        // the current spot.
        if (hasSoundTarget) {
            soundTargetTimeout--;
            if (soundTargetTimeout <= 0) {
                beginSearching();
            }
        }

        if (isSearching()) {
            searchTicks--;
            if (searchTicks <= 0) {
                stopSearching();
            }
        }
    }

    /**
     * The screech plays once at the start of each chase; the flag re-arms only when a tick passes
     * without chasing. Outside a chase, one idle call is made when the cooldown runs out: 22% a
     * roar at pitch 0.90–1.00, otherwise a grunt at 0.92–1.06.
     */
    private void tickVoiceSounds() {
        if (isChasing()) {
            if (!chaseScreechPlayed) {
                broadcastMobSound(ModSounds.LISTENER_CHASE_SCREECH.get(), 1.85F, 1.0F);
                chaseScreechPlayed = true;
            }
            return;
        }

        chaseScreechPlayed = false;
        if (voiceCooldownTicks > 0) {
            voiceCooldownTicks--;
            return;
        }

        if (this.f_19796_.m_188501_() < 0.22F) {
            broadcastMobSound(ModSounds.LISTENER_ROAR.get(), 1.30F, 0.90F + this.f_19796_.m_188501_() * 0.10F);
        } else {
            broadcastMobSound(ModSounds.LISTENER_GRUNT.get(), 1.18F, 0.92F + this.f_19796_.m_188501_() * 0.14F);
        }
        // Next idle call comes after 240 ticks plus a random offset bounded by 261.
        voiceCooldownTicks = 240 + this.f_19796_.m_188503_(261);
    }

    private void broadcastMobSound(SoundEvent sound, float volume, float pitch) {
        if (this.m_9236_().f_46443_) {
            return;
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Chooses at most one player to hear per scan. A player first seen in this scan only gets a
     * position recorded and is not heard until the next scan.
     */
    private void listenForPlayers() {
        Player loudestPlayer = null;
        double loudestRange = 0.0D;
        double bestSoundScore = Double.NEGATIVE_INFINITY;
        boolean loudestSoundStartsChase = false;

        Set<UUID> nearbyPlayerIds = new HashSet<>();

        for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(48.0D))) {
            if (!player.m_6084_() || player.m_5833_()) {
                continue;
            }

            nearbyPlayerIds.add(player.m_20148_());

            Vec3 currentPosition = player.m_20182_();
            // The position is stored before any range check, so players skipped below still have
            // their movement measured next time.
            Vec3 previousPosition = previousPlayerPositions.put(player.m_20148_(), currentPosition);
            if (previousPosition == null) {
                continue;
            }

            double movementX = currentPosition.f_82479_ - previousPosition.f_82479_;
            double movementZ = currentPosition.f_82481_ - previousPosition.f_82481_;
            double horizontalMovementSquared = movementX * movementX + movementZ * movementZ;
            // Moving means more than 0.02 blocks of horizontal travel since the last scan (0.02² =
            // 0.0004).
            boolean isMoving = horizontalMovementSquared > 0.0004D;

            double hearingRange = 0.0D;
            boolean startsChaseImmediately = false;

            // When m_6047_ holds, the player is heard only within 5 blocks and only if m_6117_
            // also holds; otherwise a moving player is heard at 16, or at 32 with an immediate
            // chase when m_20142_ holds, and m_6117_ lifts the range to at least 10.
            if (player.m_6047_()) {
                if (!player.m_6117_()) {
                    continue;
                }

                hearingRange = 5.0D;
            } else {
                if (isMoving) {
                    if (player.m_20142_()) {
                        hearingRange = 32.0D;
                        startsChaseImmediately = true;
                    } else {
                        hearingRange = 16.0D;
                    }
                }

                if (player.m_6117_()) {
                    hearingRange = Math.max(hearingRange, 10.0D);
                }
            }

            if (hearingRange <= 0.0D) {
                continue;
            }

            double distanceSquared = this.m_20280_(player);
            if (distanceSquared > hearingRange * hearingRange) {
                continue;
            }

            double movementAmount = Math.sqrt(horizontalMovementSquared);
            // Score favours wide ranges, closeness and fast movement: at 10 blocks with 32 range
            // and 0.5 movement it is 32 - 10 + 5 = 27, beating 16 - 4 + 2 = 14 for a closer player
            // with 16 range and 0.2 movement.
            double soundScore = hearingRange - Math.sqrt(distanceSquared) + movementAmount * 10.0D;
            if (soundScore > bestSoundScore) {
                bestSoundScore = soundScore;
                loudestPlayer = player;
                loudestRange = hearingRange;
                loudestSoundStartsChase = startsChaseImmediately;
            }
        }

        // Drops players no longer in the scan so that a stale position cannot look like a large
        // jump when they return.
        previousPlayerPositions.keySet().retainAll(nearbyPlayerIds);

        if (loudestPlayer == null) {
            return;
        }

        hearSoundAt(loudestPlayer.m_20182_(), loudestRange, loudestSoundStartsChase);
    }

    public void hearSoundAt(Vec3 soundPosition, double hearingRange) {
        hearSoundAt(soundPosition, hearingRange, false);
    }

    /**
     * Shared entry point for heard sounds. Each accepted sound resets the 200-tick target timeout,
     * cancels any search, and repaths to the new spot. A loud sound starts a 100-tick chase, a
     * sound during a chase keeps at least 60 ticks left, and otherwise suspicion rises at most
     * once per 10 ticks, turning into an 80-tick chase on the third rise; continuous noise
     * therefore starts a chase about 20 ticks after it is first heard.
     */
    public void hearSoundAt(Vec3 soundPosition, double hearingRange, boolean loudSound) {
        if (this.m_9236_().f_46443_ || isGrabbing() || isStunned() || isPeeking()) {
            return;
        }

        double distanceSquared = this.m_20275_(soundPosition.f_82479_, soundPosition.f_82480_, soundPosition.f_82481_);
        if (distanceSquared > hearingRange * hearingRange) {
            return;
        }

        stopSearching();
        lastHeardX = soundPosition.f_82479_;
        lastHeardY = soundPosition.f_82480_;
        lastHeardZ = soundPosition.f_82481_;
        hasSoundTarget = true;
        soundTargetTimeout = 200;
        ticksWithoutSound = 0;

        if (loudSound) {
            startChasing(100);
        } else if (isChasing()) {
            chaseTicks = Math.max(chaseTicks, 60);
        } else if (this.f_19797_ - lastSuspicionIncreaseTick >= 10) {
            suspicionLevel++;
            lastSuspicionIncreaseTick = this.f_19797_;
            if (suspicionLevel >= 3) {
                startChasing(80);
            }
        }

        this.m_21573_().m_26519_(lastHeardX, lastHeardY, lastHeardZ, getTrackingSpeed());
    }

    /**
     * Keeps the longer of the current and requested chase time, so a shorter call never cuts a
     * chase short. The 100-tick voice cooldown is not counted down during a chase, so it delays
     * the first idle call after the chase ends.
     */
    private void startChasing(int durationTicks) {
        suspicionLevel = 0;
        chaseTicks = Math.max(chaseTicks, durationTicks);
        this.f_19804_.m_135381_(DATA_CHASING, true);
        voiceCooldownTicks = 100;
    }

    private void stopChasing() {
        chaseTicks = 0;
        this.f_19804_.m_135381_(DATA_CHASING, false);
    }

    /**
     * Speed multiplier passed to navigation; chasing moves faster than following a sound.
     */
    private double getTrackingSpeed() {
        if (isChasing()) {
            return 1.65D;
        }
        return 1.25D;
    }

    /**
     * The search box is a cube inflated by GRAB_RANGE, so the squared-distance check narrows it to
     * a sphere of radius 1.9. Players more than 2 blocks above or below are skipped, and the
     * nearest remaining player is grabbed.
     */
    private boolean tryStartGrab() {
        Player closestPlayer = null;
        double closestDistanceSquared = GRAB_RANGE * GRAB_RANGE;

        for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(GRAB_RANGE))) {
            if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) {
                continue;
            }

            if (Math.abs(player.m_20186_() - this.m_20186_()) > 2.0D) {
                continue;
            }

            double distanceSquared = this.m_20280_(player);
            if (distanceSquared <= closestDistanceSquared) {
                closestDistanceSquared = distanceSquared;
                closestPlayer = player;
            }
        }

        if (closestPlayer == null) {
            return false;
        }

        startGrab(closestPlayer);
        return true;
    }

    /**
     * Resets every grab counter before changing phase, so nothing left over from an earlier grab
     * carries into this one. Stores the UUID for server lookups and the numeric id for synced
     * readers, clears every chase and search state, and places the player in the hold position on
     * the same tick.
     */
    private void startGrab(Player player) {
        grabbedPlayerUuid = player.m_20148_();
        grabTicks = 0;
        qteTicks = 0;
        executeTicks = 0;
        stunTicks = 0;
        lastQtePressTick = -1000;
        executeDamageApplied = false;

        this.f_19804_.m_135381_(DATA_GRABBED_PLAYER_ID, player.m_19879_());
        this.f_19804_.m_135381_(DATA_QTE_PRESSES, 0);
        this.f_19804_.m_135381_(DATA_QTE_TICKS_LEFT, QTE_DURATION_TICKS);

        hasSoundTarget = false;
        soundTargetTimeout = 0;
        suspicionLevel = 0;
        stopSearching();
        stopChasing();

        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        snapTowardPlayer(player);

        player.m_5810_();
        player.m_6858_(false);
        player.m_20260_(false);
        player.m_20256_(Vec3.f_82478_);
        player.m_183634_();

        this.f_19804_.m_135381_(DATA_GRAB_PHASE, GRAB_PHASE_START);
        holdGrabbedPlayer(player);
    }

    /**
     * Runs only while isGrabbing holds, so the escape phase never reaches here. A missing player,
     * or one for which m_5833_ or m_7500_ holds, ends the grab without a stun. A dead player is
     * tolerated only during execute so that the execute timer can finish.
     */
    private void tickGrab() {
        Player player = getGrabbedPlayer();
        if (player == null || player.m_5833_() || player.m_7500_()) {
            releaseGrab(false);
            return;
        }

        int phase = getGrabPhase();
        if (!player.m_6084_() && phase != GRAB_PHASE_EXECUTE) {
            releaseGrab(false);
            return;
        }

        // Forces every rotation field to the current yaw each tick so the body and head cannot
        // drift while holding.
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_183634_();
        this.f_20884_ = this.m_146908_();
        this.m_5618_(this.m_146908_());
        this.m_5616_(this.m_146908_());
        this.f_20886_ = this.m_146908_();
        this.f_19859_ = this.m_146908_();

        if (player.m_6084_()) {
            holdGrabbedPlayer(player);
        }

        if (phase == GRAB_PHASE_START) {
            grabTicks++;
            if (grabTicks >= GRAB_START_TICKS) {
                qteTicks = 0;
                this.f_19804_.m_135381_(DATA_QTE_TICKS_LEFT, QTE_DURATION_TICKS);
                this.f_19804_.m_135381_(DATA_GRAB_PHASE, GRAB_PHASE_BITE);
            }
            return;
        }

        if (phase == GRAB_PHASE_BITE) {
            tickBiteQte(player);
            return;
        }

        if (phase == GRAB_PHASE_EXECUTE) {
            tickExecute(player);
        }
    }

    /**
     * Publishes the remaining QTE time each tick for synced readers. Bites land at 7, 36 and 65,
     * and at tick 80 the execute phase starts unless an escape already released the grab.
     */
    private void tickBiteQte(Player player) {
        qteTicks++;
        int ticksLeft = Math.max(0, QTE_DURATION_TICKS - qteTicks);
        this.f_19804_.m_135381_(DATA_QTE_TICKS_LEFT, ticksLeft);

        if (qteTicks >= BITE_HIT_TICK && ((qteTicks - BITE_HIT_TICK) % BITE_LOOP_TICKS) == 0) {
            this.m_9236_().m_6263_(
                    player,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    ModSounds.LISTENER_BITE.get(),
                    SoundSource.HOSTILE,
                    1.55F,
                    0.96F + this.f_19796_.m_188501_() * 0.08F
            );
            emitClientEffect(player, CLIENT_EFFECT_BITE);
            damageGrabbedPlayerWithBite(player);
        }

        if (qteTicks >= QTE_DURATION_TICKS) {
            startExecute(player);
        }
    }

    /**
     * Caps each bite at 4 and at one less than m_21223_, so a bite never takes that value below 1;
     * at 3.0 the bite deals 2, and at 1.0 or below it deals nothing.
     */
    private void damageGrabbedPlayerWithBite(Player player) {
        if (!player.m_6084_()) {
            return;
        }

        float damage = Math.min(BITE_DAMAGE, Math.max(0.0F, player.m_21223_() - 1.0F));
        if (damage <= 0.0F) {
            return;
        }

        player.m_6469_(this.m_269291_().m_269333_(this), damage);
    }

    /**
     * Pins qteTicks at the full duration and zeroes the synced time left, then sends the warning
     * effect before the killing hit.
     */
    private void startExecute(Player player) {
        qteTicks = QTE_DURATION_TICKS;
        executeTicks = 0;
        executeDamageApplied = false;
        this.f_19804_.m_135381_(DATA_QTE_TICKS_LEFT, 0);
        this.f_19804_.m_135381_(DATA_GRAB_PHASE, GRAB_PHASE_EXECUTE);
        emitClientEffect(player, CLIENT_EFFECT_EXECUTE_WARNING);
    }

    /**
     * The 1000-point hit is applied once, at tick 22, and only if the player is still alive.
     * Release at tick 24 goes through the non-escape path, which starts the grab cooldown
     * directly.
     */
    private void tickExecute(Player player) {
        executeTicks++;

        if (!executeDamageApplied && executeTicks >= EXECUTE_DAMAGE_TICK) {
            executeDamageApplied = true;

            if (player.m_6084_()) {
                emitClientEffect(player, CLIENT_EFFECT_EXECUTE_HIT);
                player.m_6469_(this.m_269291_().m_269333_(this), 1000.0F);
            }
        }

        if (executeTicks >= EXECUTE_TOTAL_TICKS) {
            releaseGrab(false);
        }
    }

    /**
     * Each of the 45 stun ticks clears navigation, movement and every sound, search and chase
     * state, so nothing heard before the stun survives it.
     */
    private void tickStun() {
        stunTicks--;

        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_183634_();
        hasSoundTarget = false;
        soundTargetTimeout = 0;
        stopSearching();
        stopChasing();

        if (stunTicks <= 0) {
            finishStun();
        }
    }

    /**
     * The grab cooldown starts only when the stun ends, and the position map is emptied so
     * movement made during the stun is not counted as noise.
     */
    private void finishStun() {
        stunTicks = 0;
        this.f_19804_.m_135381_(DATA_GRAB_PHASE, GRAB_PHASE_NONE);
        grabCooldown = GRAB_COOLDOWN_TICKS;
        previousPlayerPositions.clear();
    }

    /**
     * Converts the horizontal offset into the yaw convention used by holdGrabbedPlayer, then
     * copies it into the current and previous rotation fields so the turn shows no interpolation,
     * and aims the look control at the player's eye height.
     */
    public void snapTowardPlayer(Player player) {
        double differenceX = player.m_20185_() - this.m_20185_();
        double differenceZ = player.m_20189_() - this.m_20189_();
        float targetYaw = (float)(Mth.m_14136_(differenceZ, differenceX) * (180.0D / Math.PI) - 90.0D);

        this.m_146922_(targetYaw);
        this.m_5616_(targetYaw);
        this.m_5618_(targetYaw);
        this.f_19859_ = targetYaw;
        this.f_20886_ = targetYaw;
        this.f_20884_ = targetYaw;
        this.m_21563_().m_24950_(player.m_20185_(), player.m_20188_(), player.m_20189_(), 360.0F, 360.0F);
    }

    /**
     * Places the player 1.05 blocks along the forward vector (-sin yaw, cos yaw), turned to face
     * back toward the entity. For example, at yaw 0 and position (10, 64, 10) the hold point is
     * (10, 64.05, 11.05) and the player's yaw becomes 180.
     */
    private void holdGrabbedPlayer(Player player) {
        double yawRadians = Math.toRadians(this.m_146908_());
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);

        double holdX = this.m_20185_() + forwardX * HOLD_DISTANCE;
        double holdY = this.m_20186_() + 0.05D;
        double holdZ = this.m_20189_() + forwardZ * HOLD_DISTANCE;
        float playerYaw = Mth.m_14177_(this.m_146908_() + 180.0F);

        player.m_20256_(Vec3.f_82478_);
        player.m_6858_(false);
        player.m_20260_(false);
        player.m_183634_();
        player.m_146922_(playerYaw);
        player.m_5616_(playerYaw);
        player.m_5618_(playerYaw);
        player.m_146926_(0.0F);

        // Server players are moved through f_8906_ so their own client receives the new position;
        // other players are moved directly with m_6021_.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_8906_.m_9774_(holdX, holdY, holdZ, playerYaw, 0.0F);
        } else {
            player.m_6021_(holdX, holdY, holdZ);
        }
    }

    /**
     * Ignores all damage while grabbing; during the stun phase damage is applied normally.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isGrabbing()) {
            return false;
        }

        return super.m_6469_(source, amount);
    }

    /**
     * Counts one escape press per tick, only during the bite phase, only from the held player, and
     * only within 4 blocks (16 squared). Ten accepted presses on separate ticks within the 80-tick
     * window trigger the escape release with a stun.
     */
    public void handleQtePress(ServerPlayer player) {
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (getGrabPhase() != GRAB_PHASE_BITE) {
            return;
        }

        if (!isHoldingPlayer(player)) {
            return;
        }

        if (this.m_20280_(player) > 16.0D) {
            return;
        }

        if (lastQtePressTick == this.f_19797_) {
            return;
        }

        lastQtePressTick = this.f_19797_;
        int newProgress = Math.min(REQUIRED_QTE_PRESSES, getQtePresses() + 1);
        this.f_19804_.m_135381_(DATA_QTE_PRESSES, newProgress);

        if (newProgress >= REQUIRED_QTE_PRESSES) {
            releaseGrab(true);
        }
    }

    /**
     * Requires both the UUID and the synced numeric id to match, so a player who now has a
     * different numeric id is not treated as held.
     */
    public boolean isHoldingPlayer(Player player) {
        if (player == null || !isGrabbing()) {
            return false;
        }

        if (grabbedPlayerUuid == null || !grabbedPlayerUuid.equals(player.m_20148_())) {
            return false;
        }

        return getGrabbedPlayerId() == player.m_19879_();
    }

    public int getGrabbedPlayerId() {
        return this.f_19804_.m_135370_(DATA_GRABBED_PLAYER_ID);
    }

    public int getQtePresses() {
        return this.f_19804_.m_135370_(DATA_QTE_PRESSES);
    }

    public int getRequiredQtePresses() {
        return REQUIRED_QTE_PRESSES;
    }

    public int getQteTicksLeft() {
        return this.f_19804_.m_135370_(DATA_QTE_TICKS_LEFT);
    }

    public int getQteDurationTicks() {
        return QTE_DURATION_TICKS;
    }

    public int getClientEffectType() {
        return this.f_19804_.m_135370_(DATA_CLIENT_EFFECT_TYPE);
    }

    public int getClientEffectSequence() {
        return this.f_19804_.m_135370_(DATA_CLIENT_EFFECT_SEQUENCE);
    }

    public int getClientEffectPlayerId() {
        return this.f_19804_.m_135370_(DATA_CLIENT_EFFECT_PLAYER_ID);
    }

    public boolean isExecuting() {
        return getGrabPhase() == GRAB_PHASE_EXECUTE;
    }

    /**
     * Matches only on the numeric id, unlike isHoldingPlayer.
     */
    public boolean isQteActiveFor(Player player) {
        return getGrabPhase() == GRAB_PHASE_BITE
                && player != null
                && getGrabbedPlayerId() == player.m_19879_();
    }

    /**
     * Server only; sets the target id and type before bumping the sequence, so the new sequence
     * value always arrives together with its target and type.
     */
    private void emitClientEffect(Player player, int effectType) {
        if (this.m_9236_().f_46443_ || player == null) {
            return;
        }

        this.f_19804_.m_135381_(DATA_CLIENT_EFFECT_PLAYER_ID, player.m_19879_());
        this.f_19804_.m_135381_(DATA_CLIENT_EFFECT_TYPE, effectType);
        this.f_19804_.m_135381_(DATA_CLIENT_EFFECT_SEQUENCE, getClientEffectSequence() + 1);
    }

    /**
     * Searches only within 8 blocks; a held player beyond that returns null, which makes tickGrab
     * release the grab.
     */
    private Player getGrabbedPlayer() {
        if (grabbedPlayerUuid == null) {
            return null;
        }

        for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(8.0D))) {
            if (grabbedPlayerUuid.equals(player.m_20148_())) {
                return player;
            }
        }

        return null;
    }

    /**
     * Puts a living player 1.8 blocks ahead, further out than the 1.05 hold point. An escape adds
     * a push of 0.35 forward and 0.12 up and leads into the 45-tick stun; any other release stops
     * the player, sets the phase back to none and starts the 60-tick cooldown at once.
     */
    private void releaseGrab(boolean playEscapeStun) {
        Player player = getGrabbedPlayer();
        if (playEscapeStun && player != null && player.m_6084_()) {
            emitClientEffect(player, CLIENT_EFFECT_ESCAPE);
        }

        if (player != null && player.m_6084_()) {
            double yawRadians = Math.toRadians(this.m_146908_());
            double forwardX = -Math.sin(yawRadians);
            double forwardZ = Math.cos(yawRadians);
            double releaseX = this.m_20185_() + forwardX * 1.8D;
            double releaseZ = this.m_20189_() + forwardZ * 1.8D;

            player.m_6021_(releaseX, this.m_20186_() + 0.05D, releaseZ);
            if (playEscapeStun) {
                player.m_20334_(forwardX * 0.35D, 0.12D, forwardZ * 0.35D);
            } else {
                player.m_20256_(Vec3.f_82478_);
            }
            player.m_183634_();
        }

        grabbedPlayerUuid = null;
        grabTicks = 0;
        qteTicks = 0;
        executeTicks = 0;
        lastQtePressTick = -1000;
        executeDamageApplied = false;

        this.f_19804_.m_135381_(DATA_GRABBED_PLAYER_ID, -1);
        this.f_19804_.m_135381_(DATA_QTE_PRESSES, 0);
        this.f_19804_.m_135381_(DATA_QTE_TICKS_LEFT, 0);

        hasSoundTarget = false;
        soundTargetTimeout = 0;
        suspicionLevel = 0;
        stopSearching();
        stopChasing();
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);

        if (playEscapeStun) {
            stunTicks = STUN_TICKS;
            this.f_19804_.m_135381_(DATA_GRAB_PHASE, GRAB_PHASE_ESCAPE);
        } else {
            stunTicks = 0;
            grabCooldown = GRAB_COOLDOWN_TICKS;
            this.f_19804_.m_135381_(DATA_GRAB_PHASE, GRAB_PHASE_NONE);
            previousPlayerPositions.clear();
        }
    }

    public int getGrabPhase() {
        return this.f_19804_.m_135370_(DATA_GRAB_PHASE);
    }

    public boolean isPeeking() {
        return this.f_19804_.m_135370_(DATA_PEEKING);
    }

    public boolean isPeekLeft() {
        return this.f_19804_.m_135370_(DATA_PEEK_LEFT);
    }

    /**
     * Server-only freeze that clears every sound, search, chase and navigation state and locks the
     * current yaw for at least one tick.
     */
    public void startPeekEvent(boolean peekLeft, int durationTicks) {
        if (this.m_9236_().f_46443_) {
            return;
        }

        stopChasing();
        stopSearching();
        hasSoundTarget = false;
        soundTargetTimeout = 0;
        suspicionLevel = 0;
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.m_20256_(Vec3.f_82478_);

        this.peekDurationTicks = Math.max(1, durationTicks);
        this.peekTicks = this.peekDurationTicks;
        this.peekLockedYaw = this.m_146908_();
        this.f_19804_.m_135381_(DATA_PEEK_LEFT, peekLeft);
        this.f_19804_.m_135381_(DATA_PEEKING, true);
    }

    /**
     * Stops horizontal movement but keeps vertical speed, so the entity can still fall while
     * peeking. While the owner stored under ListenerEventOwner is alive it keeps facing them and
     * updates the locked yaw; otherwise it holds the last locked yaw. When the timer runs out, the
     * peek ends, and if the ListenerPeekEvent flag is set the entity also calls m_146870_ on
     * itself.
     */
    private void tickPeekEvent() {
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        Vec3 movement = this.m_20184_();
        this.m_20334_(0.0D, movement.f_82480_, 0.0D);

        Player peekOwner = null;
        if (this.getPersistentData().m_128403_("ListenerEventOwner") && this.m_9236_() instanceof ServerLevel serverLevel) {
            peekOwner = serverLevel.m_46003_(this.getPersistentData().m_128342_("ListenerEventOwner"));
        }

        if (peekOwner != null && peekOwner.m_6084_()) {
            snapTowardPlayer(peekOwner);
            this.peekLockedYaw = this.m_146908_();
        } else {
            this.m_146922_(this.peekLockedYaw);
            this.m_5616_(this.peekLockedYaw);
            this.m_5618_(this.peekLockedYaw);
            this.f_19859_ = this.peekLockedYaw;
            this.f_20886_ = this.peekLockedYaw;
            this.f_20884_ = this.peekLockedYaw;
        }
        this.peekTicks--;

        if (this.peekTicks > 0) {
            return;
        }

        this.peekDurationTicks = 0;
        this.f_19804_.m_135381_(DATA_PEEKING, false);
        if (this.getPersistentData().m_128471_("ListenerPeekEvent")) {
            this.m_146870_();
        }
    }

    public boolean isGrabbing() {
        int phase = getGrabPhase();
        return phase == GRAB_PHASE_START || phase == GRAB_PHASE_BITE || phase == GRAB_PHASE_EXECUTE;
    }

    public boolean isStunned() {
        return getGrabPhase() == GRAB_PHASE_ESCAPE;
    }

    /**
     * Reaching a sound during a chase tries a grab first; only when that fails does it stop the
     * chase and listen for 45 ticks toward a randomly chosen side.
     */
    private void beginSearching() {
        if (isSearching() || isGrabbing() || isStunned()) {
            return;
        }
        if (isChasing() && grabCooldown <= 0 && tryStartGrab()) {
            return;
        }

        hasSoundTarget = false;
        soundTargetTimeout = 0;
        searchTicks = 45;
        suspicionLevel = 0;
        stopChasing();
        this.m_21573_().m_26573_();
        this.f_19804_.m_135381_(DATA_LISTEN_LEFT, this.f_19796_.m_188499_());
        this.f_19804_.m_135381_(DATA_SEARCHING, true);
    }

    private void stopSearching() {
        searchTicks = 0;
        this.f_19804_.m_135381_(DATA_SEARCHING, false);
    }

    public boolean isSearching() {
        return this.f_19804_.m_135370_(DATA_SEARCHING);
    }

    public boolean isListeningLeft() {
        return this.f_19804_.m_135370_(DATA_LISTEN_LEFT);
    }

    public boolean isChasing() {
        return this.f_19804_.m_135370_(DATA_CHASING);
    }

    /**
     * Uses the same start and continue condition, so the goal keeps MOVE and LOOK for the whole of
     * any grab, stun, sound target or search.
     */
    private final class SoundTrackingGoal extends Goal {
        private SoundTrackingGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return isGrabbing() || isStunned() || hasSoundTarget || isSearching();
        }

        @Override
        public boolean m_8045_() {
            return isGrabbing() || isStunned() || hasSoundTarget || isSearching();
        }

        @Override
        public void m_8056_() {
            if (hasSoundTarget && !isGrabbing() && !isStunned()) {
                moveToSound();
            }
        }

        /**
         * Grab, stun and search keep navigation halted. Coming within 1.5 blocks of the target
         * (2.25 squared) starts a search; otherwise the path is refreshed every third tick or
         * whenever navigation reports m_26571_.
         */
        @Override
        public void m_8037_() {
            if (isGrabbing() || isStunned()) {
                m_21573_().m_26573_();
                return;
            }

            if (isSearching()) {
                m_21573_().m_26573_();
                return;
            }

            if (!hasSoundTarget) {
                return;
            }

            m_21563_().m_24946_(lastHeardX, lastHeardY, lastHeardZ);

            double distanceSquared = m_20275_(lastHeardX, lastHeardY, lastHeardZ);
            if (distanceSquared <= 2.25D) {
                beginSearching();
                return;
            }

            if (f_19797_ % 3 == 0 || m_21573_().m_26571_()) {
                moveToSound();
            }
        }

        private void moveToSound() {
            m_21573_().m_26519_(lastHeardX, lastHeardY, lastHeardZ, getTrackingSpeed());
        }

        /**
         * Leaves navigation alone while a search, grab or stun is active.
         */
        @Override
        public void m_8041_() {
            if (!isSearching() && !isGrabbing() && !isStunned()) {
                m_21573_().m_26573_();
            }
        }
    }

    /**
     * Chooses animations only from synced state, with a 3-tick transition. Priority runs peek,
     * then each grab phase, then search side, then chase or stalking while moving, then idle.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main_controller", 3, state -> {
            if (isPeeking()) {
                if (isPeekLeft()) {
                    return state.setAndContinue(PEEK_LEFT);
                }
                return state.setAndContinue(PEEK_RIGHT);
            }

            if (getGrabPhase() == GRAB_PHASE_START) {
                return state.setAndContinue(GRAB_START);
            }

            if (getGrabPhase() == GRAB_PHASE_BITE) {
                return state.setAndContinue(GRAB_BITE_LOOP);
            }

            if (getGrabPhase() == GRAB_PHASE_ESCAPE) {
                return state.setAndContinue(GRAB_ESCAPE);
            }

            if (getGrabPhase() == GRAB_PHASE_EXECUTE) {
                return state.setAndContinue(GRAB_EXECUTE);
            }

            if (isSearching()) {
                if (isListeningLeft()) {
                    return state.setAndContinue(LISTEN_LEFT);
                }
                return state.setAndContinue(LISTEN_RIGHT);
            }

            if (isChasing() && state.isMoving()) {
                return state.setAndContinue(CHASE);
            }

            if (state.isMoving()) {
                return state.setAndContinue(STALKING);
            }

            return state.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
