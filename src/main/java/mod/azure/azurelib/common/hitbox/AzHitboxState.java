package mod.azure.azurelib.common.hitbox;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_238;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable runtime state for one {@link AzHitboxSet} on one entity, holding the captured pose
 * together with a cache of the rotated world boxes. Owned by the entity through
 * {@link AzHitboxStateAccessor}; every box is stored entity-local so the state tolerates the
 * entity rotating and moving between captures.
 * <p>
 * The state also carries the server-sync bookkeeping: the reporter election and report
 * timestamps, the fit cache, and the last and pending hits.
 */
public final class AzHitboxState {

	static final int FLOATS_PER_BOX = 10;

	private final AzHitboxSet set;
	private final int count;
	private final float[] pose;
	private final boolean[] active;
	private float referenceYaw;
	private long poseTime = Long.MIN_VALUE;
	private int version;

	private final AzOrientedBox[] worldCache;
	private int cacheVersion = -1;
	private double cacheX;
	private double cacheY;
	private double cacheZ;
	private float cacheYaw;
	@Nullable
	private class_238 cacheBounds;

	// report side: reporter election bookkeeping
	@Nullable UUID reporter;
	double reporterDistanceSqr;
	long reporterTime = Long.MIN_VALUE;

	/** Game tick of the last rate-limited report, {@link Long#MIN_VALUE} until the first. */
	long lastReportTime = Long.MIN_VALUE;
	long lastRenderCaptureTime = Long.MIN_VALUE;

	@Nullable UUID fitModel;
	@Nullable float[][] fitCache;

	@Nullable AzHitboxHit lastHit;
	long lastHitTime = Long.MIN_VALUE;

	@Nullable
	AzHitboxHit pendingHit;

	@Nullable
	class_1282 pendingSource;

	private long cacheEnabledMask;

	AzHitboxState(AzHitboxSet set) {
		this.set = set;
		this.count = set.size();
		this.pose = new float[count * FLOATS_PER_BOX];
		this.active = new boolean[count];
		this.worldCache = new AzOrientedBox[count];
	}

	/**
	 * The set this state tracks.
	 */
	public AzHitboxSet set() {
		return set;
	}

	/**
	 * The number of boxes in the set.
	 */
	public int size() {
		return count;
	}

	/**
	 * Whether the box currently has a captured pose.
	 */
	public boolean isActive(int index) {
		return active[index];
	}

	/**
	 * The body yaw the pose was captured against.
	 */
	public float referenceYaw() {
		return referenceYaw;
	}

	/**
	 * The game time the pose was captured, or {@link Long#MIN_VALUE} if never.
	 */
	public long poseTime() {
		return poseTime;
	}

	/**
	 * Whether the pose is recent enough to trust, and at least one box is active.
	 */
	public boolean isLive(long gameTime) {
		if (poseTime == Long.MIN_VALUE || gameTime - poseTime > set.poseTimeoutTicks()) {
			return false;
		}
		for (boolean boxActive : active) {
			if (boxActive) {
				return true;
			}
		}
		return false;
	}

	void setBox(int index, float cx, float cy, float cz, float hx, float hy, float hz, float qx, float qy, float qz, float qw) {
		int o = index * FLOATS_PER_BOX;
		pose[o] = cx;
		pose[o + 1] = cy;
		pose[o + 2] = cz;
		pose[o + 3] = hx;
		pose[o + 4] = hy;
		pose[o + 5] = hz;
		pose[o + 6] = qx;
		pose[o + 7] = qy;
		pose[o + 8] = qz;
		pose[o + 9] = qw;
		active[index] = true;
	}

	void setInactive(int index) {
		active[index] = false;
	}

	void commit(class_1297 entity, long gameTime, float referenceYaw) {
		this.poseTime = gameTime;
		this.referenceYaw = referenceYaw;
		this.version++;
		worldBoxes(entity);
	}

	void invalidate() {
		Arrays.fill(active, false);
		this.poseTime = Long.MIN_VALUE;
		this.version++;
	}

	float localData(int index, int component) {
		return pose[index * FLOATS_PER_BOX + component];
	}

	/**
	 * The boxes in world space for {@code entity}'s current position and yaw, {@code null} for
	 * inactive or disabled entries. Boxes follow the entity's body rotation: each entity-local box
	 * is rotated by the difference between the current yaw and the reference yaw the pose was
	 * captured in. Cached per pose version, enabled mask and entity pose.
	 */
	public AzOrientedBox[] worldBoxes(class_1297 entity) {
		double x = entity.method_23317();
		double y = entity.method_23318();
		double z = entity.method_23321();
		float yaw = AzHitboxes.bodyYaw(entity);
		long mask = enabledMask(entity);
		if (cacheVersion == version && cacheEnabledMask == mask && cacheX == x && cacheY == y && cacheZ == z && cacheYaw == yaw) {
			return worldCache;
		}
		double theta = Math.toRadians(referenceYaw - yaw);
		double cos = Math.cos(theta);
		double sin = Math.sin(theta);
		double halfCos = Math.cos(theta * 0.5);
		double halfSin = Math.sin(theta * 0.5);
		class_238 bounds = null;
		for (int i = 0; i < count; i++) {
			if (active[i] && (mask & (1L << i)) != 0L) {
				int o = i * FLOATS_PER_BOX;
				double lx = pose[o];
				double ly = pose[o + 1];
				double lz = pose[o + 2];
				double qx = pose[o + 6];
				double qy = pose[o + 7];
				double qz = pose[o + 8];
				double qw = pose[o + 9];
				double wx = cos * lx + sin * lz;
				double wz = -sin * lx + cos * lz;
				double rx = halfCos * qx + halfSin * qz;
				double ry = halfCos * qy + halfSin * qw;
				double rz = halfCos * qz - halfSin * qx;
				double rw = halfCos * qw - halfSin * qy;
				AzOrientedBox box = AzOrientedBox.of(x + wx, y + ly, z + wz, pose[o + 3], pose[o + 4], pose[o + 5], rx, ry, rz, rw);
				worldCache[i] = box;
				bounds = bounds == null ? box.bounds() : bounds.method_991(box.bounds());
			} else {
				worldCache[i] = null;
			}
		}
		cacheVersion = version;
		cacheEnabledMask = mask;
		cacheX = x;
		cacheY = y;
		cacheZ = z;
		cacheYaw = yaw;
		cacheBounds = bounds;
		if (bounds != null) {
			AzHitboxes.noteOverhang(entity.method_5829(), bounds);
		}
		return worldCache;
	}

	/**
	 * The world bounds of the active, enabled boxes for {@code entity}'s current position,
	 * {@code null} when none is present.
	 */
	@Nullable
	public class_238 worldBounds(class_1297 entity) {
		worldBoxes(entity);
		return cacheBounds;
	}

	/**
	 * The per-box enabled mask for {@code entity} ({@code -1L}, every bit set, for entities that
	 * are not hitbox holders): bit {@code i} set when box {@code i} participates in queries.
	 */
	long enabledMask(class_1297 entity) {
		if (entity instanceof AzHitboxHolder holder) {
			long mask = 0L;
			for (int i = 0; i < count; i++) {
				if (holder.isHitboxEnabled(set.get(i))) {
					mask |= 1L << i;
				}
			}
			return mask;
		}
		return -1L;
	}

	/**
	 * Whether box {@code index} currently participates for {@code entity}.
	 */
	public boolean isEnabled(class_1297 entity, int index) {
		return !(entity instanceof AzHitboxHolder holder) || holder.isHitboxEnabled(set.get(index));
	}

	/**
	 * Whether any active box also passes the entity's enabled mask.
	 */
	boolean hasEnabledActive(class_1297 entity) {
		long mask = enabledMask(entity);
		for (int i = 0; i < count; i++) {
			if (active[i] && (mask & (1L << i)) != 0L) {
				return true;
			}
		}
		return false;
	}
}
