package mod.azure.azurelib.common.hitbox;

import java.util.UUID;

import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * The server-sync policy for entity hitboxes: the game-tick rate limiting and the reporter
 * election that decide <em>when</em> a client publishes a pose and which client's report the
 * server stores. It is pure policy over {@link AzHitboxState}.
 *
 * <p>Report rate-limiting is a game-tick interval ({@link AzHitboxSet#reportIntervalTicks()}, see
 * {@link #shouldReport}). The reporter keeps its role until it goes stale or a viewer materially
 * closer to the entity takes over.
 */
public final class AzHitboxSync {

	/**
	 * Fraction of the locked distance a challenger must come inside before it takes over as the
	 * reporter, so two stationary viewers at near-equal distances never alternate.
	 */
	private static final double TAKEOVER_RATIO = 0.75;

	private AzHitboxSync() {
		throw new UnsupportedOperationException();
	}

	// ---------------------------------------------------------------------------
	// client report side
	// ---------------------------------------------------------------------------

	/**
	 * Whether a report is due for {@code state} at {@code gameTime}, honoring
	 * {@link AzHitboxSet#serverSync()}. Reads only; does not update the report timestamp.
	 */
	public static boolean isReportDue(AzHitboxState state, long gameTime) {
		if (!state.set().serverSync()) {
			return false;
		}
		return state.lastReportTime == Long.MIN_VALUE || gameTime - state.lastReportTime >= state.set().reportIntervalTicks();
	}

	/**
	 * Whether a report should be sent now: true on the first report or once the report interval has
	 * elapsed, in which case the report timestamp is updated.
	 */
	public static boolean shouldReport(AzHitboxState state, long gameTime) {
		if (!state.set().serverSync()) {
			return false;
		}
		if (state.lastReportTime != Long.MIN_VALUE && gameTime - state.lastReportTime < state.set().reportIntervalTicks()) {
			return false;
		}
		state.lastReportTime = gameTime;
		return true;
	}

	/**
	 * Gathers the active boxes of {@code state} into a {@link AzHitboxPosePacket}, or {@code null}
	 * when nothing is active. Data of inactive boxes is omitted so the packet scales with just the
	 * active boxes.
	 */
	@Nullable
	public static AzHitboxPosePacket buildReport(class_1297 entity, AzHitboxState state) {
		int count = state.size();
		boolean[] active = new boolean[count];
		int activeCount = 0;
		for (int i = 0; i < count; i++) {
			active[i] = state.isActive(i);
			if (active[i]) {
				activeCount++;
			}
		}
		if (activeCount == 0) {
			return null;
		}
		float[] data = new float[activeCount * AzHitboxState.FLOATS_PER_BOX];
		int o = 0;
		for (int i = 0; i < count; i++) {
			if (active[i]) {
				for (int c = 0; c < AzHitboxState.FLOATS_PER_BOX; c++) {
					data[o++] = state.localData(i, c);
				}
			}
		}
		return new AzHitboxPosePacket(entity.method_5628(), state.referenceYaw(), active, data);
	}

	// ---------------------------------------------------------------------------
	// server report side
	// ---------------------------------------------------------------------------

	/**
	 * Applies a client pose report: every box's half-extents are clamped to the set's maximum, and a
	 * box that is non-finite or whose center lies beyond the model's reach is marked inactive. Ignored
	 * when the model does not opt in to server sync, the box count disagrees with the set or the data
	 * with the active boxes, the sender is beyond the entity's tracking range, the reference yaw is
	 * non-finite, or {@code sender} lost the reporter election for {@code entity} (see {@link #isReporter}).
	 */
	public static void acceptReport(class_3222 sender, class_1297 entity, float referenceYaw, boolean[] active, float[] data) {
		AzHitboxState state = AzHitboxes.getOrCreateState(entity);
		if (state == null || !state.set().serverSync() || active.length != state.size()) {
			return;
		}
		int activeCount = 0;
		for (boolean a : active) {
			if (a) {
				activeCount++;
			}
		}
		if (data.length != activeCount * AzHitboxState.FLOATS_PER_BOX) {
			return;
		}
		double distanceSqr = sender.method_5858(entity);
		// Tracking range is given in chunks.
		double trackingRange = Math.max(1, entity.method_5864().method_18387()) * 16.0;
		if (distanceSqr > trackingRange * trackingRange || !Float.isFinite(referenceYaw)) {
			return;
		}
		long now = entity.method_37908().method_8510();
		if (!isReporter(state, sender, distanceSqr, now)) {
			return;
		}

		AzHitboxSet set = state.set();
		double maxReach = set.resolveMaxReach(entity);
		double maxReachSqr = maxReach * maxReach;
		float maxHalf = set.maxHalfExtent();
		int o = 0;
		for (int i = 0; i < active.length; i++) {
			if (!active[i]) {
				state.setInactive(i);
				continue;
			}
			float cx = data[o];
			float cy = data[o + 1];
			float cz = data[o + 2];
			float hx = data[o + 3];
			float hy = data[o + 4];
			float hz = data[o + 5];
			float qx = data[o + 6];
			float qy = data[o + 7];
			float qz = data[o + 8];
			float qw = data[o + 9];
			o += AzHitboxState.FLOATS_PER_BOX;
			if (!allFinite(cx, cy, cz, hx, hy, hz, qx, qy, qz, qw)) {
				state.setInactive(i);
				continue;
			}
			if ((double) cx * cx + (double) cy * cy + (double) cz * cz > maxReachSqr) {
				state.setInactive(i);
				continue;
			}
			state.setBox(i, cx, cy, cz, clamp(hx, maxHalf), clamp(hy, maxHalf), clamp(hz, maxHalf),
					qx, qy, qz, qw);
		}
		state.commit(entity, now, referenceYaw);
	}

	/**
	 * Elects {@code sender} as the reporter for {@code entity}, or rejects the report. A current
	 * reporter keeps the role while it stays live (within one pose timeout); another viewer takes
	 * over only once it is materially closer than the locked reporter.
	 */
	private static boolean isReporter(AzHitboxState state, class_3222 sender, double distanceSqr, long now) {
		UUID uuid = sender.method_5667();
		boolean stale = state.reporterTime == Long.MIN_VALUE
			|| now - state.reporterTime > state.set().poseTimeoutTicks();
		if (state.reporter == null || stale || uuid.equals(state.reporter)
			|| distanceSqr < state.reporterDistanceSqr * TAKEOVER_RATIO) {
			state.reporter = uuid;
			state.reporterDistanceSqr = distanceSqr;
			state.reporterTime = now;
			return true;
		}
		return false;
	}

	private static boolean allFinite(float... values) {
		for (float value : values) {
			if (!Float.isFinite(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clamps {@code abs(half)} into {@code [0, max]}; {@link Math#min}/{@link Math#max} propagate NaN,
	 * so {@link #allFinite} screens those first.
	 */
	private static float clamp(float half, float max) {
		return Math.max(0f, Math.min(Math.abs(half), max));
	}
}
