/*
 * Holds one player's third-person ODM pose as five small integers. The constructor clamps them so
 * each one fits the byte or short field that write and read use. Update carries a state on its
 * own, and OdmVisualSync registers it as serverbound. Snapshot adds the entity id so a receiver
 * knows which player the state belongs to. Rope lengths are stored in sixteenths of a block.
 */
package dev.zallavik.aot.odm;

import dev.zallavik.aot.KiwyAot;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Authored ODM third-person pose for one player. Quantized fields keep the packets small. */
public record OdmVisualState(int pose, int flags, int phase, int leftLength, int rightLength) {
	/**
	 * Interval in ticks after which OdmVisualSync re-sends a state that has not changed.
	 */
	public static final int REFRESH = 40;
	/**
	 * pose is an index into this list of 23 names, so valid values are 0 to 22; index 0 is the
	 * fallback.
	 */
	public static final List<String> POSES = List.of("vanilla", "hook_left", "hook_right", "hook_double",
			"fly_double", "fly_double_boost", "orbit_left", "orbit_right", "orbit_left_boost", "orbit_right_boost",
			"orbit_double_left", "orbit_double_right", "orbit_double_left_boost", "orbit_double_right_boost",
			"perch", "rise", "fall", "land", "spin_left", "spin_right", "slash_up", "slash_down",
			"parry");
	public static final OdmVisualState IDLE = new OdmVisualState(0, 0, 0, 0, 0);

	public OdmVisualState {
		// An out-of-range pose such as 23 or -1 becomes 0, which is "vanilla".
		pose = pose >= 0 && pose < POSES.size() ? pose : 0;
		// Keeps only the low five bits, so 0b100101 becomes 0b00101. slack reads bits 0 and 1 as
		// the left and right sides and bit 3 as its enable flag.
		flags &= 0b11111;
		phase = Math.clamp(phase, 0, 255);
		// 1920 sixteenths is 120 blocks, well inside an unsigned short.
		leftLength = Math.clamp(leftLength, 0, 1920);
		rightLength = Math.clamp(rightLength, 0, 1920);
	}

	public String animation() { return POSES.get(pose); }

	/**
	 * Converts blocks to sixteenths, so 2.5 blocks becomes 40. NaN or infinity gives 0, and
	 * results are clamped to 0..1920.
	 */
	public static int length(double blocks) {
		return Double.isFinite(blocks) ? Math.clamp(Math.round(blocks * 16), 0, 1920) : 0;
	}

	/**
	 * Side 0 reads leftLength and any other side reads rightLength. If leftLength is 80 (5
	 * blocks), bits 3 and 0 are set and distance is 3, the result is 2.0. It is never negative,
	 * and it is 0 when either bit is clear.
	 */
	public float slack(int side, double distance) {
		return (flags & 8) != 0 && (flags & 1 << side) != 0
				? (float) Math.max(0, (side == 0 ? leftLength : rightLength) / 16.0 - distance)
				: 0;
	}

	/**
	 * Writes seven bytes in the order pose, flags, phase, left, right; read must use the same
	 * order.
	 */
	public void write(RegistryFriendlyByteBuf b) {
		b.writeByte(pose); b.writeByte(flags); b.writeByte(phase);
		b.writeShort(leftLength); b.writeShort(rightLength);
	}
	public static OdmVisualState read(RegistryFriendlyByteBuf b) {
		return new OdmVisualState(b.readUnsignedByte(), b.readUnsignedByte(), b.readUnsignedByte(),
				b.readUnsignedShort(), b.readUnsignedShort());
	}

	public record Update(OdmVisualState state) implements CustomPacketPayload {
		public static final Type<Update> TYPE = new Type<>(KiwyAot.id("odm_visual_update"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Update> CODEC =
				StreamCodec.of((b, v) -> v.state.write(b), b -> new Update(OdmVisualState.read(b)));
		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	public record Snapshot(int entityId, OdmVisualState state) implements CustomPacketPayload {
		public static final Type<Snapshot> TYPE = new Type<>(KiwyAot.id("odm_visual"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC =
				StreamCodec.of((b, v) -> { b.writeVarInt(v.entityId); v.state.write(b); },
						b -> new Snapshot(b.readVarInt(), OdmVisualState.read(b)));
		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}
}
