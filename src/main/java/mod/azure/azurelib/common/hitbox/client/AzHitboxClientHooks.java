/*
 * Turns a freshly posed model into per-hitbox boxes on the client, optionally draws them as
 * coloured wireframes, and sends pose reports and click targets to the server. afterEntityRender
 * and afterOffscreenPose both run capture and then report, so a report always reads the state
 * capture has just committed. tickOffscreen finds hitbox holders that were not rendered in the
 * current or previous tick and asks their renderer to pose them. capture depends on a per-model
 * fit cache and on static scratch vectors that are shared across every call.
 */
package mod.azure.azurelib.common.hitbox.client;

import java.util.HashSet;
import java.util.Set;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.hitbox.AzHitbox;
import mod.azure.azurelib.common.hitbox.AzHitboxClientAccess;
import mod.azure.azurelib.common.hitbox.AzHitboxHolder;
import mod.azure.azurelib.common.hitbox.AzHitboxInteractions;
import mod.azure.azurelib.common.hitbox.AzHitboxRole;
import mod.azure.azurelib.common.hitbox.AzHitboxState;
import mod.azure.azurelib.common.hitbox.AzHitboxSync;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.common.platform.Services;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-side lifecycle hooks, called from the render pipeline. */
public final class AzHitboxClientHooks {

	/** Compared as a square in report and tickOffscreen. */
	private static final double REPORT_RANGE = 64;

	/**
	 * Keys are the entity type's string form, then "/", then the bone name; Set.add returns false
	 * for a key already present, so each pair is logged once, and nothing clears the set.
	 */
	private static final Set<String> WARNED_MISSING = new HashSet<>();

	// Scratch buffers reused across every hitbox of every entity.
	private static final Vector3f SCRATCH_CENTER = new Vector3f();
	/**
	 * Each capture result is read out into floats before the next hitbox overwrites these vectors,
	 * so no hitbox sees another's values.
	 */
	private static final Vector3f SCRATCH_SCALE = new Vector3f();
	private static final Quaternionf SCRATCH_ROTATION = new Quaternionf();
	private static final Matrix4f SCRATCH_MIRROR = new Matrix4f();

	/**
	 * Throwing also blocks instantiation through reflection; every member is static.
	 */
	private AzHitboxClientHooks() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Runs after an entity has been drawn: captures the hitboxes from the model that was just
	 * posed, renders them when configured to, and reports the fresh pose to the server.
	 */
	public static void afterEntityRender(
			class_1297 entity,
			AzBakedModel model,
			float partialTick,
			class_4597 bufferSource,
			boolean drawDebug
	) {
		// Non-holders return before getOrCreateState, so no hitbox state is created for them.
		if (!(entity instanceof AzHitboxHolder)) {
			return;
		}
		var state = AzHitboxes.getOrCreateState(entity);
		if (state == null) {
			return;
		}

		capture(entity, model, state, partialTick);
		// Marking the state as rendered is what lets tickOffscreen skip this entity in the current
		// and next tick.
		AzHitboxClientAccess.markRendered(state, entity.method_37908().method_8510());

		// Drawn after capture, so the wireframe shows this frame's boxes rather than last frame's.
		if (drawDebug) {
			renderDebug(entity, state, bufferSource, partialTick);
		}
		report(entity, state);
	}

	/**
	 * Runs when an entity's transform needs computing but its model was not drawn this frame.
	 */
	public static void afterOffscreenPose(class_1297 entity, AzBakedModel model, float partialTick) {
		var state = AzHitboxes.getOrCreateState(entity);
		if (state == null) {
			return;
		}
		// No markRendered here, so tickOffscreen keeps treating the entity as offscreen and keeps
		// pacing it with isReportDue.
		capture(entity, model, state, partialTick);
		report(entity, state);
	}

	/**
	 * Runs each client tick to pose every hitbox holder that was *not* rendered.
	 */
	public static void tickOffscreen() {
		var minecraft = class_310.method_1551();
		var level = minecraft.field_1687;
		var player = minecraft.field_1724;
		// Without a level, a player or a connection there is nothing to pose for and no server to
		// report to.
		if (level == null || player == null || minecraft.method_1562() == null) {
			return;
		}

		long now = level.method_8510();
		var dispatcher = minecraft.method_1561();

		for (class_1297 entity : level.method_18112()) {
			if (!(entity instanceof AzHitboxHolder) || entity.method_31481()) {
				continue;
			}
			// Skip entities beyond the report range.
			if (player.method_5858(entity) > REPORT_RANGE * REPORT_RANGE) {
				continue;
			}
			var state = AzHitboxes.getOrCreateState(entity);
			// Passing now - 1 treats a render in either this tick or the previous one as recent
			// enough.
			if (state == null || AzHitboxClientAccess.wasRenderedSince(state, now - 1)) {
				// Already posed by the render pass; its report runs from there.
				continue;
			}
			// isReportDue paces offscreen posing, so unseen entities are not posed every tick.
			if (!AzHitboxSync.isReportDue(state, now)) {
				continue;
			}
			// Entities drawn by any other kind of renderer cannot be posed offscreen and are
			// skipped.
			if (!(dispatcher.method_3953(entity) instanceof AzEntityRenderer<?> renderer)) {
				continue;
			}
			// Posed with partial tick 0, since there is no frame to interpolate within.
			poseOffscreen(renderer, entity);
		}
	}

	/**
	 * The cast relies on the dispatcher having returned this renderer for this very entity;
	 * nothing is checked at runtime.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static <E extends class_1297> void poseOffscreen(AzEntityRenderer<?> renderer, class_1297 entity) {
		((AzEntityRenderer<E>) renderer).poseOffscreen((E) entity, 0f);
	}

	private static void capture(class_1297 entity, AzBakedModel model, AzHitboxState state, float partialTick) {
		var set = state.set();
		// The fits array is indexed like the hitbox set and keyed by the model's UUID, so a
		// different model gets its own fits.
		var fits = AzHitboxClientAccess.fitCache(state, model.getModelUUID());

		for (int i = 0; i < set.size(); i++) {
			var hitbox = set.get(i);
			AzBone bone = model.getBoneOrNull(hitbox.bone());

			if (bone == null) {
				warnMissing(entity, hitbox);
				AzHitboxClientAccess.setInactive(state, i);
				continue;
			}

			// Matrices are only tracked on request: start tracking now and leave this hitbox
			// inactive until the bone has been posed with them.
			if (!bone.isTrackingMatrices()) {
				// A bone's first capture only turns tracking on, which leaves the hitbox inactive
				// for at least one frame until the bone is posed again.
				bone.setTrackingMatrices(true);
				AzHitboxClientAccess.setInactive(state, i);
				continue;
			}

			var visibility = visibility(bone);
			if (visibility == Visibility.HIDDEN) {
				AzHitboxClientAccess.setInactive(state, i);
				continue;
			}
			if (visibility == Visibility.STALE) {
				// LOD-hidden: the bone's matrices are not current, so the previous box is left as it is.
				continue;
			}

			if (fits[i] == null) {
				fits[i] = fitBoneSpaceBox(bone, hitbox);
			}
			float[] box = fits[i];
			if (box.length == 0) {
				AzHitboxClientAccess.setInactive(state, i);
				continue;
			}

			// Centre, size and rotation are taken from the bone's local-space matrix.
			Matrix4f localSpace = bone.getLocalSpaceMatrix();
			// The bone-space centre is moved as a point, but the half-extents are only scaled; abs
			// keeps them positive under mirroring, so a half-extent of 0.25 with scale -2 becomes
			// 0.5.
			Vector3f center = localSpace.transformPosition(box[0], box[1], box[2], SCRATCH_CENTER);
			Vector3f scale = localSpace.getScale(SCRATCH_SCALE);
			// A mirrored matrix is no rotation: one axis is flipped back first, which the symmetric box
			// does not show.
			Quaternionf rotation = (localSpace.determinant3x3() < 0 ? SCRATCH_MIRROR.set(localSpace).scale(-1, 1, 1) : localSpace)
					.getUnnormalizedRotation(SCRATCH_ROTATION);

			AzHitboxClientAccess.setBox(state, i,
					center.x, center.y, center.z,
					box[3] * Math.abs(scale.x), box[4] * Math.abs(scale.y), box[5] * Math.abs(scale.z),
					rotation.x, rotation.y, rotation.z, rotation.w);
		}

		// Every hitbox has been set, left inactive or kept stale before this single commit, which
		// is stamped with the level time and the render yaw.
		AzHitboxClientAccess.commit(state, entity, entity.method_37908().method_8510(), renderYaw(entity, partialTick));
	}

	/**
	 * Computes a hitbox's centre and size in bone space from the bone's cubes, or an empty array
	 * when it cannot be fitted.
	 *
	 * <p>The result is cached per hitbox and model, so this runs once rather than per frame.
	 *
	 * <p>Everything is measured relative to the bone pivot.
	 */
	private static float[] fitBoneSpaceBox(AzBone bone, AzHitbox hitbox) {
		// Pivots and vertices are compared in block units, which is why pixel values are divided
		// by 16.
		float pivotX = bone.getPivotX() / 16f;
		float pivotY = bone.getPivotY() / 16f;
		float pivotZ = bone.getPivotZ() / 16f;

		// The infinities act as sentinels: if no vertex is visited, minX stays above maxX and
		// hasCubes becomes false.
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;
		float minZ = Float.POSITIVE_INFINITY;
		float maxX = Float.NEGATIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;
		float maxZ = Float.NEGATIVE_INFINITY;

		var scratch = new Vector3f();
		for (var cube : bone.getCubes()) {
			var transform = cube.transform();
			for (var quad : cube.quads()) {
				if (quad == null) {
					continue;
				}
				for (var vertex : quad.vertices()) {
					// The position is copied first, so the cube transform never changes the vertex
					// itself.
					scratch.set(vertex.position());
					if (!transform.identity()) {
						transform.pose().transformPosition(scratch);
					}

					minX = Math.min(minX, scratch.x - pivotX);
					minY = Math.min(minY, scratch.y - pivotY);
					minZ = Math.min(minZ, scratch.z - pivotZ);
					maxX = Math.max(maxX, scratch.x - pivotX);
					maxY = Math.max(maxY, scratch.y - pivotY);
					maxZ = Math.max(maxZ, scratch.z - pivotZ);
				}
			}
		}

		boolean hasCubes = minX <= maxX;
		float centerX = 0;
		float centerY = 0;
		float centerZ = 0;
		// With no cubes, or when anchored at the pivot, the centre stays at the pivot, which is
		// (0, 0, 0) in these coordinates.
		if (hasCubes && !hitbox.anchorAtPivot()) {
			centerX = (minX + maxX) * 0.5f;
			centerY = (minY + maxY) * 0.5f;
			centerZ = (minZ + maxZ) * 0.5f;
		}

		float halfX;
		float halfY;
		float halfZ;
		if (hitbox.fitsCubes()) {
			if (!hasCubes) {
				// A bone without cubes cannot be fitted, so no box is created.
				AzureLib.LOGGER.warn("Hitbox '{}' fits bone '{}', which has no cubes; give it an explicit size",
						hitbox.name(), hitbox.bone());
				return new float[0];
			}
			// Example: vertices spanning x from -0.25 to 0.5 give a centre of 0.125 and a
			// half-extent of 0.375.
			halfX = (maxX - minX) * 0.5f;
			halfY = (maxY - minY) * 0.5f;
			halfZ = (maxZ - minZ) * 0.5f;
		} else {
			// Dividing by 32 is pixels to blocks (16) and then halved, so a size of 8 gives a
			// half-extent of 0.25.
			halfX = hitbox.sizeX() / 32f;
			halfY = hitbox.sizeY() / 32f;
			halfZ = hitbox.sizeZ() / 32f;
		}

		// Clamped, because an inflate greater than the size would turn the half-extent negative.
		float inflate = hitbox.inflate() / 16f;
		// Example: a half-extent of 0.25 with an inflate of -8 gives 0.25 - 0.5 = -0.25, which
		// clamps to 0.
		halfX = Math.max(0f, halfX + inflate);
		halfY = Math.max(0f, halfY + inflate);
		halfZ = Math.max(0f, halfZ + inflate);

		// A box that is flat on one or two axes is still kept; only one that is zero on all three
		// axes is dropped.
		if (halfX == 0 && halfY == 0 && halfZ == 0) {
			return new float[0];
		}
		// The layout is centre x, y, z and then half-extents x, y, z; capture reads exactly these
		// six slots. offsetX is subtracted while offsetY and offsetZ are added.
		return new float[]{centerX - hitbox.offsetX() / 16f, centerY + hitbox.offsetY() / 16f, centerZ + hitbox.offsetZ() / 16f, halfX, halfY, halfZ};
	}

	/**
	 * HIDDEN clears the box, STALE keeps the previous box because the matrices are not current,
	 * and VISIBLE refits it.
	 */
	private enum Visibility {VISIBLE, HIDDEN, STALE}

	private static Visibility visibility(AzBone bone) {
		if (bone.isHidden()) {
			// A bone hidden by LOD is STALE rather than HIDDEN, so its last box keeps colliding.
			return bone.getLodHidden() ? Visibility.STALE : Visibility.HIDDEN;
		}
		if (isZeroScale(bone)) {
			return Visibility.HIDDEN;
		}
		// An ancestor that hides its children or is scaled to zero hides this bone too.
		for (var parent = bone.getParent(); parent != null; parent = parent.getParent()) {
			// A hidden ancestor counts only when it also hides its children, and the nearest
			// matching ancestor decides between STALE and HIDDEN.
			if ((parent.isHidden() && parent.isHidingChildren()) || isZeroScale(parent)) {
				return parent.getLodHidden() ? Visibility.STALE : Visibility.HIDDEN;
			}
		}
		return Visibility.VISIBLE;
	}

	private static boolean isZeroScale(AzBone bone) {
		// All three axes must be zero; a bone with one zero axis still counts as visible.
		return bone.getScaleX() == 0 && bone.getScaleY() == 0 && bone.getScaleZ() == 0;
	}

	private static float renderYaw(class_1297 entity, float partialTick) {
		if (entity instanceof class_1309 living) {
			// For living entities the two stored angles are blended by partialTick; other entities
			// use their current yaw.
			return class_3532.method_17821(partialTick, living.field_6220, living.field_6283);
		}
		return entity.method_36454();
	}

	private static void report(class_1297 entity, AzHitboxState state) {
		var minecraft = class_310.method_1551();
		var player = minecraft.field_1724;
		// Only entities in the local player's level are reported, and only while connected.
		if (player == null || minecraft.method_1562() == null || entity.method_37908() != player.method_37908()) {
			return;
		}
		// Squared distances are compared, so no square root is needed; the limit is 64 squared,
		// 4096.
		if (player.method_5858(entity) > REPORT_RANGE * REPORT_RANGE) {
			return;
		}

		// shouldReport limits how often reports are sent; buildReport may also return null, and
		// then nothing is sent.
		if (!AzHitboxSync.shouldReport(state, entity.method_37908().method_8510())) {
			return;
		}
		var packet = AzHitboxSync.buildReport(entity, state);
		if (packet != null) {
			Services.NETWORK.sendToServer(packet);
		}
	}

	private static void renderDebug(class_1297 entity, AzHitboxState state, class_4597 bufferSource, float partialTick) {
		var camera = class_310.method_1551().field_1773.method_19418().method_19326();
		var pos = entity.method_30950(partialTick);

		// Each corner is moved by the gap between the interpolated and current positions, and then
		// made relative to the camera.
		double offsetX = pos.field_1352 - entity.method_23317() - camera.field_1352;
		double offsetY = pos.field_1351 - entity.method_23318() - camera.field_1351;
		double offsetZ = pos.field_1350 - entity.method_23321() - camera.field_1350;

		var buffer = bufferSource.getBuffer(class_1921.method_23594());
		// A fresh pose stack applies no transform, so vertices are written exactly as offset.
		var pose = new class_4587().method_23760();

		var boxes = state.worldBoxes(entity);
		var set = state.set();

		for (int i = 0; i < boxes.length; i++) {
			// Inactive hitboxes have no world box and are not drawn.
			if (boxes[i] == null) {
				continue;
			}
			var hitbox = set.get(i);
			float r = 0.2f;
			float g = 1f;
			float b = 0.2f;
			// Role is checked before the damage multiplier: interact is cyan, anchor is yellow,
			// then a higher multiplier is red, a lower one is blue, and 1 stays green.
			float multiplier = hitbox.damageMultiplier();
			if (hitbox.role() == AzHitboxRole.INTERACT) {
				r = 0.2f;
				g = 0.9f;
				b = 0.9f;
			} else if (hitbox.role() == AzHitboxRole.ANCHOR) {
				r = 1f;
				g = 0.85f;
				b = 0.1f;
			} else if (multiplier > 1f) {
				r = 1f;
				g = 0.25f;
				b = 0.25f;
			} else if (multiplier < 1f) {
				r = 0.3f;
				g = 0.5f;
				b = 1f;
			}

			var corners = boxes[i].corners();
			// Each of the twelve edges is drawn once: from every corner along each axis bit it lacks.
			for (int corner = 0; corner < 8; corner++) {
				for (int bit = 1; bit < 8; bit <<= 1) {
					if ((corner & bit) != 0) {
						continue;
					}
					drawEdge(buffer, pose, corners[corner], corners[corner | bit], offsetX, offsetY, offsetZ, r, g, b);
				}
			}
		}
	}

	private static void drawEdge(class_4588 buffer, class_4587.class_4665 pose,
			class_243 from, class_243 to,
			double offsetX, double offsetY, double offsetZ,
			float r, float g, float b) {
		float dx = (float) (to.field_1352 - from.field_1352);
		float dy = (float) (to.field_1351 - from.field_1351);
		float dz = (float) (to.field_1350 - from.field_1350);
		// The unit direction is used as the line normal, and edges of near-zero length are skipped
		// so the division never runs on zero.
		float length = class_3532.method_15355(dx * dx + dy * dy + dz * dz);
		if (length < 1e-6f) {
			return;
		}
		dx /= length;
		dy /= length;
		dz /= length;

		buffer.method_56824(pose, (float) (from.field_1352 + offsetX), (float) (from.field_1351 + offsetY), (float) (from.field_1350 + offsetZ)) //
				.method_22915(r, g, b, 1f).method_60831(pose, dx, dy, dz);
		buffer.method_56824(pose, (float) (to.field_1352 + offsetX), (float) (to.field_1351 + offsetY), (float) (to.field_1350 + offsetZ)) //
				.method_22915(r, g, b, 1f).method_60831(pose, dx, dy, dz);
	}

	/** Turns a left click on an entity into an attack on one specific hitbox, if the player looked at one. */
	public static void onAttack(class_1657 player, class_1297 target) {
		if (!(target instanceof AzHitboxHolder) || class_310.method_1551().method_1562() == null) {
			return;
		}
		var from = player.method_33571();
		// The ray starts at the eye and runs along the look vector, scaled by the value
		// player.method_55755 returns.
		var to = from.method_1019(player.method_5828(1f).method_1021(player.method_55755()));

		// Only pickable hitboxes are tested, and a hit is sent only when its role is COMBAT; any
		// other role sends nothing.
		AzHitboxes.raycast(target, from, to, AzHitbox::isPickable)
				.filter(hit -> hit.hitbox().role() == AzHitboxRole.COMBAT)
				.ifPresent(hit -> Services.NETWORK.sendToServer(new AzHitboxAttackPacket(target.method_5628(), hit.index())));
	}

	/** Turns a right click on an entity into a click on one specific hitbox, if the player looked at one. */
	public static void onInteract(class_1657 player, class_1297 target) {
		if (!(target instanceof AzHitboxHolder) || class_310.method_1551().method_1562() == null) {
			return;
		}
		// Right clicks use findLookedAt instead of a raycast filtered by role here.
		var hit = AzHitboxInteractions.findLookedAt(player, target);
		if (hit != null) {
			Services.NETWORK.sendToServer(new AzHitboxInteractPacket(target.method_5628(), hit.index()));
		}
	}

	private static void warnMissing(class_1297 entity, AzHitbox hitbox) {
		// Entity type plus bone name means each missing bone warns once per entity type, not once
		// per entity.
		var key = String.valueOf(entity.method_5864()) + "/" + hitbox.bone();
		if (WARNED_MISSING.add(key)) {
			AzureLib.LOGGER.warn("Hitbox '{}' on {} references bone '{}', which is not in the model", hitbox.name(), entity.method_5864(), hitbox.bone());
		}
	}
}
