package dev.zallavik.aot.client.render;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.entity.TitanBody;
import dev.zallavik.aot.geometry.TitanMesh;
import dev.zallavik.aot.geometry.TitanSkeleton;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Cache de mallas y esqueletos por cuerpo, leídos del ResourceManager vía
 * {@link TitanMesh#readBinary}.
 *
 * <p>La carga es asíncrona y mide su tiempo. Cada cuerpo tiene un archivo
 * .ktm por nivel de LOD en {@code models/titan_mesh/}.</p>
 */
public final class TitanMeshes {

	/** Niveles de LOD por cuerpo. */
	public static final int LODS = 4;

	private static final Map<TitanBody, TitanMesh[]> MESHES =
			new EnumMap<>(TitanBody.class);
	private static final Map<TitanBody, TitanSkeleton> SKELETONS =
			new EnumMap<>(TitanBody.class);
	/**
	 * Volatile, so a render thread that sees ready also sees every map put made before it.
	 */
	private static volatile boolean ready;
	private static CompletableFuture<Void> loading;

	private TitanMeshes() {
	}

	public static synchronized void preload() {
		// loading is never reset, so preload runs at most once and a failed load is not retried.
		if (loading != null) {
			return;
		}
		ResourceManager resources =
				Minecraft.getInstance().getResourceManager();
		// lectura en un hilo de fondo
		loading = CompletableFuture.runAsync(() -> {
					long t0 = System.nanoTime();
					// cada cuerpo se publica bajo lock: el caché es compartido
					// con el hilo de render
					for (TitanBody body : TitanBody.values()) {
						TitanMesh[] lods = new TitanMesh[LODS];
						for (int lod = 0; lod < LODS; lod++) {
							lods[lod] = load(resources, body, lod);
						}
						synchronized (TitanMeshes.class) {
							MESHES.put(body, lods);
							// The skeleton is built from LOD 0 only, so the joints of every LOD
							// must index the same bone order.
							SKELETONS.put(body, new TitanSkeleton(
									lods[0].boneNames, lods[0].boneHeads));
						}
					}
					// Set only after every body is published; if one body fails, the bodies before
					// it stay cached but ready stays false.
					ready = true;
					System.out.printf(Locale.ROOT,
							"[kiwy_aot] TitanMeshes.preload: %.3f ms%n",
							(System.nanoTime() - t0) / 1_000_000.0);
				})
				.exceptionally(e -> {
					// si falla la carga, ready queda en false y los titanes
					// no se dibujan
					System.err.println(
							"[kiwy_aot] No se pudieron cargar las mallas de "
									+ "titán: " + e);
					return null;
				});
	}

	private static TitanMesh load(ResourceManager resources, TitanBody body,
			int lod) {
		Identifier id = KiwyAot.id("models/titan_mesh/titan_"
				+ body.meshName() + "_lod" + lod + ".ktm");
		try (InputStream input = resources.getResourceOrThrow(id).open()) {
			return TitanMesh.readBinary(input);
		} catch (Exception e) {
			// Wrapping in an unchecked exception lets the error escape runAsync and reach
			// exceptionally.
			throw new IllegalStateException("Malla " + id + ": "
					+ e.getMessage(), e);
		}
	}

	/** true tras completar el preload exitosamente. */
	public static boolean ready() {
		return ready;
	}

	public static synchronized TitanMesh mesh(TitanBody body, int lod) {
		TitanMesh[] lods = MESHES.get(body);
		// LODs above 3 are clamped to 3; a negative LOD would throw.
		return lods == null ? null : lods[Math.min(lod, LODS - 1)];
	}

	public static synchronized TitanSkeleton skeleton(TitanBody body) {
		return SKELETONS.get(body);
	}
}
