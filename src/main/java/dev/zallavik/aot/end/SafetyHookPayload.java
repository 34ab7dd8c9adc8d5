/*
 * Carries one world position as three doubles from the server to the client, marking where the
 * rescue hook is thrown.
 */
package dev.zallavik.aot.end;

import dev.zallavik.aot.KiwyAot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Le dice al cliente hacia dónde lanzar el gancho de salvamento. */
public record SafetyHookPayload(double x, double y, double z) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<SafetyHookPayload> TYPE =
			new CustomPacketPayload.Type<>(KiwyAot.id("end_safety_hook"));

	/**
	 * The reader must take the doubles in the order they were written. Java evaluates constructor
	 * arguments from left to right, so x, y and z come back in place, and reordering either side
	 * would swap coordinates.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SafetyHookPayload> CODEC =
			StreamCodec.of((buf, p) -> {
				buf.writeDouble(p.x);
				buf.writeDouble(p.y);
				buf.writeDouble(p.z);
			}, buf -> new SafetyHookPayload(buf.readDouble(), buf.readDouble(), buf.readDouble()));

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		// Returns the shared TYPE, which is the same id used for registration and for the canSend
		// check.
		return TYPE;
	}
}
