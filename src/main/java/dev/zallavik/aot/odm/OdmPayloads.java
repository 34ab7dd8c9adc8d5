/*
 * Defines the network payload records for the ODM gear, each pairing a CustomPacketPayload.Type,
 * whose id comes from KiwyAot.id, with a hand-written StreamCodec. In every codec, decode must
 * read the components in exactly the order encode writes them, since the buffer carries no field
 * names and one misordered read shifts every later field. Some codecs also reshape values on the
 * wire: EquipConsumable trims its stack to one item, HookLockState keeps two bits, and Strike
 * shifts its optional fields by one so that absent values are sent as 0.
 */
package dev.zallavik.aot.odm;

import dev.zallavik.aot.KiwyAot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * The small payloads exchanged between client and server for the ODM gear: mode requests, actions,
 * strikes and the state and feedback sent back.
 */
public final class OdmPayloads {
    /**
     * Holder for the nested payload records only, so it is never instantiated.
     */
    private OdmPayloads() {
    }

    /** Starting ({@code active = true}) or ending ODM mode. */
    public record ModeRequest(boolean active) implements CustomPacketPayload {
        /**
         * The type id identifies this payload on the network, so it must differ from every other
         * payload id.
         */
        public static final CustomPacketPayload.Type<ModeRequest> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_mode_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ModeRequest> CODEC = new StreamCodec<>() {
            @Override
            public ModeRequest decode(RegistryFriendlyByteBuf buf) {
                // A single boolean each way, so the payload is one byte long.
                return new ModeRequest(buf.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ModeRequest value) {
                buf.writeBoolean(value.active());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Equip a consumable; the stack is held as a single-item copy and handed out as a copy. */
    public record EquipConsumable(ItemStack stack) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<EquipConsumable> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_equip_consumable"));
        public static final StreamCodec<RegistryFriendlyByteBuf, EquipConsumable> CODEC = new StreamCodec<>() {
            @Override
            public EquipConsumable decode(RegistryFriendlyByteBuf buf) {
                // The optional stack codec also accepts an empty stack, and the compact
                // constructor then trims whatever count the sender wrote down to one.
                return new EquipConsumable(ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.decode(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, EquipConsumable value) {
                ItemStack.OPTIONAL_UNTRUSTED_STREAM_CODEC.encode(buf, value.stack());
            }
        };

        /**
         * The compact constructor runs on every construction, including decode, so the stored
         * stack is always a one-item copy and later changes to the caller's stack do not reach the
         * payload.
         */
        public EquipConsumable {
            stack = stack.copyWithCount(1);
        }

        /**
         * Returns a fresh copy on each call, so callers cannot change the stored stack. encode
         * also goes through this accessor, so it writes a copy.
         */
        public ItemStack stack() {
            return stack.copy();
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The hook lock state as a two-bit mask. */
    public record HookLockState(int mask) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<HookLockState> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_hook_lock_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, HookLockState> CODEC = new StreamCodec<>() {
            // Both sides mask to the two low bits, so a wire value of 7 decodes as 3 and higher
            // bits never reach a receiver.
            @Override public HookLockState decode(RegistryFriendlyByteBuf buf) { return new HookLockState(buf.readVarInt() & 0b11); }
            @Override public void encode(RegistryFriendlyByteBuf buf, HookLockState value) { buf.writeVarInt(value.mask() & 0b11); }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The ODM state: active flag, gas units and a message of at most 128 characters. */
    public record State(boolean active, int gas, String message) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = new StreamCodec<>() {
            @Override
            public State decode(RegistryFriendlyByteBuf buf) {
                // readUtf(128) refuses a longer string instead of truncating it, and writeUtf with
                // the same limit makes an over-long message fail on the sending side.
                return new State(buf.readBoolean(), buf.readVarInt(), buf.readUtf(128));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, State value) {
                buf.writeBoolean(value.active());
                // As a VarInt, small gas values take one or two bytes; a negative value would take
                // five.
                buf.writeVarInt(value.gas());
                buf.writeUtf(value.message(), 128);
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * An ODM action for one side, with an optional target position and a sequence number that is 0
     * when none is given.
     */
    public record Action(int action, int side, double x, double y, double z, int sequence) implements CustomPacketPayload {
        /**
         * Codes carried in the action component; 0 is not among them.
         */
        public static final int FIRE = 1;
        public static final int RELEASE = 2;
        public static final int BOOST_ON = 3;
        public static final int BOOST_OFF = 4;
        public static final int DASH = 5;
        public static final int CUSHION = 6;
        public static final int FIRE_WALL = 7;
        public static final int REEL_ON = 8;
        public static final int REEL_OFF = 9;
        public static final int PARRY = 10;
        public static final int PARRY_STOP = 11;

        /**
         * For actions sent without a sequence; sequence 0 stands for none.
         */
        public Action(int action, int side, double x, double y, double z) {
            this(action, side, x, y, z, 0);
        }

        public static final CustomPacketPayload.Type<Action> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = new StreamCodec<>() {
            @Override
            public Action decode(RegistryFriendlyByteBuf buf) {
                // Reads action, side, x, y, z, sequence, the same order encode writes them.
                return new Action(buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Action value) {
                buf.writeVarInt(value.action());
                buf.writeVarInt(value.side());
                buf.writeDouble(value.x());
                buf.writeDouble(value.y());
                buf.writeDouble(value.z());
                buf.writeVarInt(value.sequence());
            }
        };

        /**
         * For actions that need neither a side nor a position: every other component is 0.
         */
        public static Action of(int action) {
            return new Action(action, 0, 0, 0, 0);
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The outcome of one hook request, echoing its side and {@link Action#sequence}.
     */
    public record HookFeedback(int side, int sequence, boolean accepted) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<HookFeedback> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_hook_feedback"));
        public static final StreamCodec<RegistryFriendlyByteBuf, HookFeedback> CODEC = new StreamCodec<>() {
            @Override
            public HookFeedback decode(RegistryFriendlyByteBuf buf) {
                // Reads side, sequence, accepted, mirroring encode below.
                return new HookFeedback(buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, HookFeedback value) {
                buf.writeVarInt(value.side());
                buf.writeVarInt(value.sequence());
                buf.writeBoolean(value.accepted());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A blade strike of a given kind and side against a target. {@code target2} and {@code targetZone}
     * are -1 when absent.
     *
     * <p>Kinds: 1 CUT, 2 DASH_CUT, 3 GUIDED, 4 BLOCK, 5 ASSISTED, 6 DODGE, 7 SWEEP.
     */
    public record Strike(int kind, int side, int target, int target2, int targetZone) implements CustomPacketPayload {
        /**
         * Codes carried in the kind component, matching the list in the record comment.
         */
        public static final int CUT = 1;
        public static final int DASH_CUT = 2;
        public static final int GUIDED = 3;
        public static final int BLOCK = 4;
        public static final int ASSISTED = 5;
        public static final int DODGE = 6;
        public static final int SWEEP = 7;

        /**
         * Shorthands that fill the absent target2 and targetZone with -1.
         */
        public Strike(int kind, int side, int target) {
            this(kind, side, target, -1, -1);
        }

        public Strike(int kind, int side, int target, int target2) {
            this(kind, side, target, target2, -1);
        }

        public static final CustomPacketPayload.Type<Strike> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_strike"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Strike> CODEC = new StreamCodec<>() {
            @Override
            public Strike decode(RegistryFriendlyByteBuf buf) {
                // Subtracting 1 undoes the +1 shift in encode: wire 0 decodes as -1 (absent) and
                // wire 5 as 4.
                return new Strike(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                        buf.readVarInt() - 1, buf.readVarInt() - 1);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Strike value) {
                buf.writeVarInt(value.kind());
                buf.writeVarInt(value.side());
                buf.writeVarInt(value.target());
                // The shift keeps the VarInt non-negative. Any value below -1 is clamped: -7
                // becomes max(0, -6) = 0 and decodes as -1, so every negative value arrives as
                // absent.
                buf.writeVarInt(Math.max(0, value.target2() + 1)); // 0 = no second target
                buf.writeVarInt(Math.max(0, value.targetZone() + 1)); // 0 = no explicit zone
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A counter against the given target. */
    public record Counter(int target) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Counter> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_counter"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Counter> CODEC = new StreamCodec<>() {
            // The target is the only field, written as one VarInt.
            @Override public Counter decode(RegistryFriendlyByteBuf buf) { return new Counter(buf.readVarInt()); }
            @Override public void encode(RegistryFriendlyByteBuf buf, Counter value) { buf.writeVarInt(value.target()); }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A spin pass against a target; {@code ticks} is its duration.
     */
    public record SpinPass(int ticks, int target) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SpinPass> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_spin_pass"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SpinPass> CODEC = new StreamCodec<>() {
            @Override
            public SpinPass decode(RegistryFriendlyByteBuf buf) {
                // Reads ticks, then target, the same order encode writes them.
                return new SpinPass(buf.readVarInt(), buf.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, SpinPass value) {
                buf.writeVarInt(value.ticks());
                buf.writeVarInt(value.target());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A confirmed strike hit: hit count, heavy and kill flags and the hit position.
     */
    public record StrikeHit(int hits, boolean heavy, boolean kill, double x, double y, double z)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StrikeHit> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("odm_strike_hit"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StrikeHit> CODEC = new StreamCodec<>() {
            @Override
            public StrikeHit decode(RegistryFriendlyByteBuf buf) {
                // Reads hits, heavy, kill, then the three doubles, mirroring encode.
                return new StrikeHit(buf.readVarInt(), buf.readBoolean(), buf.readBoolean(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, StrikeHit value) {
                buf.writeVarInt(value.hits());
                buf.writeBoolean(value.heavy());
                buf.writeBoolean(value.kill());
                buf.writeDouble(value.x());
                buf.writeDouble(value.y());
                buf.writeDouble(value.z());
            }
        };

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
