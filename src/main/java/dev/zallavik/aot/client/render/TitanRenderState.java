package dev.zallavik.aot.client.render;

import dev.zallavik.aot.entity.TitanBody;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** Snapshot mínimo para TitanMeshRenderer: cuerpo + parámetros de esqueleto. */
public class TitanRenderState extends EntityRenderState {

	/**
	 * The default body until extractRenderState fills it in.
	 */
	public TitanBody body = TitanBody.COMUN;
	public float scale = 1.0F;
	/**
	 * In degrees; submit turns the titan by 180 minus this value around Y.
	 */
	public float bodyRot;
	public float headYaw;
	public float headPitch;
	public float walkPos;
	public float walkSpeed;
	public float armL;
	public float armR;
	public float sit;
	public float stomp;
	/** Id de entidad: clave del presupuesto global de LOD. */
	public int titanId;
	/** LOD deseado por tamaño aparente, anotado en extractRenderState. */
	public int desiredLod;
	/** Brazos perdidos: se dibujan plegados sobre el hombro. */
	public boolean armLostL;
	public boolean armLostR;
	/** Caída por muerte: 0 en pie → 1 derrumbado (animación de deathTime). */
	public float fall;
}
