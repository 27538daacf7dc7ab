package mod.azure.azurelib.common.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1921;
import net.minecraft.class_293;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_8251;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Sorts translucent geometry back-to-front per quad instead of per buffer.
 *
 * <p>The sorter sits in front of a buffer source, captures every quad drawn into a
 * matching render type between {@link #begin} and {@link #end}, and re-emits the quads
 * in descending distance from the camera (or by the active custom vertex sorting).
 * Quads captured inside an unsorted section follow the sorted ones in submission
 * order.</p>
 *
 * <p><b>Not reentrant</b> on a single instance: {@link #begin} during an open capture
 * throws.</p>
 */
public final class AzTranslucencySorter implements class_4597 {

	/// The materials the sorter acts on by default: quad-mode render types that
	/// sort on upload.
	public static final Predicate<class_1921> DEFAULT_FILTER =
        renderType -> renderType.method_60894()
            && renderType.method_23033() == class_293.class_5596.field_27382;

	// Per-vertex stride of the captured layout, in ints.
	private static final int INTS_PER_VERTEX = 11;
	private static final int INTS_PER_QUAD = INTS_PER_VERTEX * 4;

	private static final int SORT_DISTANCE = 0;
	private static final int SORT_ORTHOGRAPHIC = 1;
	private static final int SORT_CUSTOM = 2;

	private class_4597 delegate;
	private Predicate<class_1921> filter = DEFAULT_FILTER;
	private boolean active;
	private int unsortedDepth;
	private int sortMode;
	private class_8251 customSorting;

	// Pooled captures, one per render type and sorted/unsorted section.
	private final List<Capture> capturePool = new ArrayList<>();
	private int captureCount;
	private final IdentityHashMap<class_1921, Capture> sortedCaptures = new IdentityHashMap<>();
	private final IdentityHashMap<class_1921, Capture> unsortedCaptures = new IdentityHashMap<>();

	// Raw vertex data for every captured quad, addressed by global quad index.
	private int[] vertices = new int[64 * INTS_PER_QUAD];
	private int[] quadCapture = new int[64];
	private boolean[] quadSorted = new boolean[64];
	private float[] quadKeys = new float[64];
	// Centroids for custom sorting, packed x, y, z.
	private float[] quadCentroids = new float[64 * 3];
	private int quadCount;
	// The capture that took the last vertex, whose finished quad is committed once another takes one.
	private Capture lastVertexCapture;

	// Emission order and merge scratch.
	private int[] order = new int[64];
	private int[] scratch = new int[64];

	/// Starts capturing into {@code delegate}. Throws if already capturing.
	public void begin(class_4597 delegate, Predicate<class_1921> filter) {
		if (active) {
			throw new IllegalStateException("Translucency sorter is already capturing");
		}
		this.delegate = delegate;
		this.filter = filter;
		active = true;
		unsortedDepth = 0;

		class_8251 sorting = RenderSystem.getVertexSorting();
		if (sorting == class_8251.field_43360) {
			sortMode = SORT_DISTANCE;
		} else if (sorting == class_8251.field_43361) {
			sortMode = SORT_ORTHOGRAPHIC;
		} else {
			sortMode = SORT_CUSTOM;
			customSorting = sorting;
		}
	}

	/// Flushes everything captured since {@link #begin} to the delegate, then resets.
	///
	/// <p>Always resets, even if the flush throws: a failed frame must not wedge the
	/// sorter active for every frame after it.</p>
	public void end() {
		try {
			if (active) {
				flush();
			}
		} finally {
			reset();
		}
	}

	/// Drops the capture without emitting it.
	public void abort() {
		reset();
	}

	/**
	 * Whether a capture is open.
	 *
	 * <p>{@link #begin} throws if one is.</p>
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Marks a section which opts out of sorting.
	 *
	 * <p>Geometry submitted here is emitted after all sorted geometry, in submission
	 * order.</p>
	 */
	public void pushUnsorted() {
		unsortedDepth++;
	}

	public void popUnsorted() {
		if (unsortedDepth > 0) {
			unsortedDepth--;
		}
	}

	/// The buffer source capture forwards to. Only meaningful inside an active capture.
	public class_4597 delegate() {
		return delegate;
	}

	@Override
	public @NotNull class_4588 getBuffer(@NotNull class_1921 renderType) {
		if (!active || !filter.test(renderType)) {
			return delegate.getBuffer(renderType);
		}
		boolean sorted = unsortedDepth == 0;
		IdentityHashMap<class_1921, Capture> captures = sorted ? sortedCaptures : unsortedCaptures;
		Capture capture = captures.get(renderType);
		if (capture == null) {
			capture = obtainCapture(renderType, sorted);
			captures.put(renderType, capture);
		}
		return capture;
	}

	private Capture obtainCapture(class_1921 renderType, boolean sorted) {
		Capture capture;
		if (captureCount < capturePool.size()) {
			capture = capturePool.get(captureCount);
		} else {
			capture = new Capture();
			capturePool.add(capture);
		}
		capture.reset(renderType, sorted, captureCount);
		captureCount++;
		return capture;
	}

	private void flush() {
		// A partially staged quad is dropped.
		for (int i = 0; i < captureCount; i++) {
			capturePool.get(i).commit();
		}
		if (quadCount == 0) {
			return;
		}

		ensureOrderCapacity(quadCount);
		int sorted = 0;
		for (int i = 0; i < quadCount; i++) {
			if (quadSorted[i]) {
				order[sorted++] = i;
			}
		}
		if (sortMode == SORT_CUSTOM) {
			sortCustom(sorted);
		} else {
			AzQuadOrdering.sortDescendingStable(order, quadKeys, sorted, scratch);
		}

		int target = sorted;
		for (int i = 0; i < quadCount; i++) {
			if (!quadSorted[i]) {
				order[target++] = i;
			}
		}
		emit(target);
	}

	private void sortCustom(int count) {
		Vector3f[] centroids = new Vector3f[count];
		for (int i = 0; i < count; i++) {
			int src = order[i] * 3;
			centroids[i] = new Vector3f(quadCentroids[src], quadCentroids[src + 1], quadCentroids[src + 2]);
		}
		int[] translation = customSorting.sort(centroids);
		System.arraycopy(order, 0, scratch, 0, count);
		for (int i = 0; i < count; i++) {
			order[i] = scratch[translation[i]];
		}
	}

	private void emit(int count) {
		class_1921 current = null;
		class_4588 buffer = null;
		for (int i = 0; i < count; i++) {
			int quad = order[i];
			class_1921 renderType = capturePool.get(quadCapture[quad]).renderType;
			if (renderType != current) {
				buffer = delegate.getBuffer(renderType);
				current = renderType;
			}
			int base = quad * INTS_PER_QUAD;
			for (int v = 0; v < 4; v++) {
				int o = base + v * INTS_PER_VERTEX;
				float x = Float.intBitsToFloat(vertices[o]);
				float y = Float.intBitsToFloat(vertices[o + 1]);
				float z = Float.intBitsToFloat(vertices[o + 2]);
				int color = vertices[o + 3];
				float u = Float.intBitsToFloat(vertices[o + 4]);
				float vCoord = Float.intBitsToFloat(vertices[o + 5]);
				int overlay = vertices[o + 6];
				int light = vertices[o + 7];
				float nx = Float.intBitsToFloat(vertices[o + 8]);
				float ny = Float.intBitsToFloat(vertices[o + 9]);
				float nz = Float.intBitsToFloat(vertices[o + 10]);
				buffer.method_22912(x, y, z)
						.method_1336(color >>> 16 & 0xFF, color >>> 8 & 0xFF, color & 0xFF,
                        color >>> 24 & 0xFF)
						.method_22913(u, vCoord)
						.method_60796(overlay & 0xFFFF, overlay >>> 16 & 0xFFFF)
						.method_22921(light & 0xFFFF, light >>> 16 & 0xFFFF)
						.method_22914(nx, ny, nz);
			}
		}
	}

	private void addQuad(Capture capture) {
		if (quadCount == quadCapture.length) {
			int newCapacity = quadCount * 2;
			vertices = Arrays.copyOf(vertices, newCapacity * INTS_PER_QUAD);
			quadCapture = Arrays.copyOf(quadCapture, newCapacity);
			quadSorted = Arrays.copyOf(quadSorted, newCapacity);
			quadKeys = Arrays.copyOf(quadKeys, newCapacity);
			quadCentroids = Arrays.copyOf(quadCentroids, newCapacity * 3);
		}

		int[] staging = capture.staging;
		System.arraycopy(staging, 0, vertices, quadCount * INTS_PER_QUAD, INTS_PER_QUAD);

		float cx = 0.0F, cy = 0.0F, cz = 0.0F;
		for (int v = 0; v < 4; v++) {
			int o = v * INTS_PER_VERTEX;
			cx += Float.intBitsToFloat(staging[o]);
			cy += Float.intBitsToFloat(staging[o + 1]);
			cz += Float.intBitsToFloat(staging[o + 2]);
		}
		cx *= 0.25F;
		cy *= 0.25F;
		cz *= 0.25F;

		int c = quadCount * 3;
		quadCentroids[c] = cx;
		quadCentroids[c + 1] = cy;
		quadCentroids[c + 2] = cz;
		quadKeys[quadCount] = sortMode == SORT_ORTHOGRAPHIC ? -cz : cx * cx + cy * cy + cz * cz;
		quadCapture[quadCount] = capture.index;
		quadSorted[quadCount] = capture.sorted;
		quadCount++;
	}

	private void ensureOrderCapacity(int count) {
		if (order.length < count) {
			order = new int[Math.max(count, order.length * 2)];
			scratch = new int[order.length];
		}
	}

	private void reset() {
		for (int i = 0; i < captureCount; i++) {
			capturePool.get(i).clear();
		}
		sortedCaptures.clear();
		unsortedCaptures.clear();
		captureCount = 0;
		quadCount = 0;
		unsortedDepth = 0;
		customSorting = null;
		active = false;
	}

	/**
	 * The capture behind one {@link #getBuffer} return.
	 *
	 * <p>The four corners stage in a fixed array and are committed as one quad when
	 * the next vertex arrives, here or in another capture, or the sorter flushes, so
	 * quads keep their submission order and a partial quad never reaches the vertex
	 * buffer.</p>
	 */
	private final class Capture implements class_4588 {

		private final int[] staging = new int[INTS_PER_QUAD];
		private class_1921 renderType;
		private boolean sorted;
		private int index;
		private int staged;

		void reset(class_1921 renderType, boolean sorted, int index) {
			this.renderType = renderType;
			this.sorted = sorted;
			this.index = index;
			this.staged = 0;
		}

		void clear() {
			renderType = null;
			staged = 0;
		}

		void commit() {
			if (staged == 4) {
				addQuad(this);
			}
			staged = 0;
		}

		private int current() {
			return (staged - 1) * INTS_PER_VERTEX;
		}

		@Override
		public @NotNull class_4588 method_22912(float x, float y, float z) {
			if (lastVertexCapture != this && lastVertexCapture != null && lastVertexCapture.staged == 4) {
				lastVertexCapture.commit();
			}
			lastVertexCapture = this;
			if (staged == 4) {
				commit();
			}
			int o = staged * INTS_PER_VERTEX;
			staging[o] = Float.floatToRawIntBits(x);
			staging[o + 1] = Float.floatToRawIntBits(y);
			staging[o + 2] = Float.floatToRawIntBits(z);
			staging[o + 3] = 0xFFFFFFFF;
			staging[o + 4] = 0;
			staging[o + 5] = 0;
			staging[o + 6] = 0;
			staging[o + 7] = 0;
			// Straight up until told otherwise, rather than zero.
			staging[o + 8] = 0;
			staging[o + 9] = Float.floatToRawIntBits(1.0F);
			staging[o + 10] = 0;
			staged++;
			return this;
		}

		@Override
		public @NotNull class_4588 method_1336(int red, int green, int blue, int alpha) {
			staging[current() + 3] = (alpha & 0xFF) << 24
					| (red & 0xFF) << 16
					| (green & 0xFF) << 8
					| (blue & 0xFF);
			return this;
		}

		@Override
		public @NotNull class_4588 method_22913(float u, float v) {
			int o = current();
			staging[o + 4] = Float.floatToRawIntBits(u);
			staging[o + 5] = Float.floatToRawIntBits(v);
			return this;
		}

		@Override
		public @NotNull class_4588 method_60796(int u, int v) {
			staging[current() + 6] = u & 0xFFFF | (v & 0xFFFF) << 16;
			return this;
		}

		@Override
		public @NotNull class_4588 method_22921(int u, int v) {
			staging[current() + 7] = u & 0xFFFF | (v & 0xFFFF) << 16;
			return this;
		}

		@Override
		public @NotNull class_4588 method_22914(float x, float y, float z) {
			int o = current();
			staging[o + 8] = Float.floatToRawIntBits(x);
			staging[o + 9] = Float.floatToRawIntBits(y);
			staging[o + 10] = Float.floatToRawIntBits(z);
			return this;
		}
	}
}
