/*
 * Adds spring-driven secondary motion to a chain of bones, and optionally pushes it out of capsule
 * or sphere colliders and keeps it above a ground height. On first use, apply resolves the named
 * bones and any collider bones into chains and allocates per-animatable State arrays. Each frame
 * it gathers animated joint positions as targets and refreshes the collider data. It then either
 * snaps the particles to those targets or shifts them against body movement and runs simulate.
 * Finally it aims each bone at its simulated child point and applies the constraints. The scratch
 * vectors and segmentS/segmentT are instance fields that every one of these steps reuses.
 */
package mod.azure.azurelib.common.animation.pose.secondary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import mod.azure.azurelib.common.animation.pose.AzBoneChain;
import mod.azure.azurelib.common.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.common.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.common.animation.pose.AzPoseContext;
import mod.azure.azurelib.common.animation.pose.AzPoseModifier;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.joml.Vector3f;

/**
 * Position-based secondary motion for a chain of bones. Each joint after the root is a particle
 * pulled towards its animated rest position by a spring, slowed by damping, pulled down by gravity
 * and left behind by the body's movement. The simulated points are then turned back into bone
 * rotations.
 * <p>
 * The simulation runs in entity space when the animatable is an entity, and is sub-stepped against
 * {@linkplain AzPoseContext#deltaTicks() elapsed time}. Every animatable keeps its own state.
 */
public final class AzSpringBone<T> implements AzPoseModifier<T> {

    private final String[] bones;
    /**
     * When set, an extra point is placed on the last bone at tipX/tipY/tipZ, so the chain has one
     * more particle than it has bones.
     */
    private final boolean hasTip;
    private final float tipX;
    private final float tipY;
    private final float tipZ;
    /**
     * The builder clamps stiffness, damping and inertia to [0, 1]; gravity is not clamped, so a
     * negative value pushes upward.
     */
    private final float stiffness;
    private final float damping;
    private final float gravity;
    private final float inertia;
    private final AzEntityModelSpace space;
    private final List<AzBoneConstraint> constraints;
    /**
     * Index k here matches state.colliderChains[k] and the seven-float block at k * 7 in
     * state.colliders.
     */
    private final AzSpringCollider[] colliders;
    private final float radius;
    private final boolean ground;

    /**
     * Overwritten by every chainPoint, updateColliders and coordinate conversion, so a value is
     * only valid until the next of these calls.
     */
    private final Vector3f scratch = new Vector3f();
    private final Vector3f scratch2 = new Vector3f();

    /**
     * Outputs of closestSegmentParams (parameter along the chain segment, then along the collider
     * core), read by collide right after each call.
     */
    private float segmentS;
    private float segmentT;

    private AzSpringBone(Builder<T> builder) {
        bones = builder.bones;
        hasTip = builder.hasTip;
        tipX = builder.tipX;
        tipY = builder.tipY;
        tipZ = builder.tipZ;
        stiffness = builder.stiffness;
        damping = builder.damping;
        gravity = builder.gravity;
        inertia = builder.inertia;
        space = builder.space;
        // Copied so that later changes to the builder's lists do not reach a built modifier.
        constraints = List.copyOf(builder.constraints);
        colliders = builder.colliders.toArray(new AzSpringCollider[0]);
        radius = builder.radius;
        ground = builder.ground;
    }

    /**
     * Starts a chain that follows the named bones from its root towards its tip.
     */
    public static <T> Builder<T> chain(String... bones) {
        return new Builder<>(bones);
    }

    @Override
    public void apply(AzPoseContext<T> pose) {
        // The state is created on first access and then kept across frames for this animatable,
        // carrying particles and velocities from one frame to the next.
        State state = pose.state(State::new);
        if (state.chain == null) {
            // A failed bone lookup is never retried, so this modifier stays a no-op for that
            // animatable from then on.
            if (state.failed) {
                return;
            }
            state.chain = AzBoneChain.resolve(pose, bones);
            if (state.chain == null) {
                state.failed = true;
                return;
            }
            // Each particle uses three floats (x, y, z) in every array.
            state.allocate(pointCount(state.chain));
            state.colliderChains = new AzBoneChain[colliders.length];
            // Layout per collider: start xyz, end xyz, then the scaled radius, or -1 when its bone
            // did not resolve.
            state.colliders = new float[colliders.length * 7];
            for (int k = 0; k < colliders.length; k++) {
                state.colliderChains[k] = AzBoneChain.resolve(pose, colliders[k].bone());
            }
        }

        AzBoneChain chain = state.chain;
        chain.reset();
        int points = pointCount(chain);

        // For a non-entity animatable no conversion happens, so the whole simulation runs in model
        // space.
        class_1297 entity = pose.animatable() instanceof class_1297 e ? e : null;
        float partialTick = pose.partialTick();

        // Each joint's animated rest position, in entity space, for this frame.
        for (int j = 0; j < points; j++) {
            chainPoint(chain, j, scratch);
            if (entity != null) {
                space.modelToEntity(entity, partialTick, scratch);
            }
            state.target[j * 3] = scratch.x;
            state.target[j * 3 + 1] = scratch.y;
            state.target[j * 3 + 2] = scratch.z;
        }

        // These stay zero without an entity, which makes the inertia shift below zero as well.
        double ex = 0.0;
        double ey = 0.0;
        double ez = 0.0;
        if (entity != null) {
            class_243 position = entity.method_30950(partialTick);
            ex = position.field_1352;
            ey = position.field_1351;
            ez = position.field_1350;
        }
        updateColliders(state, entity, partialTick);

        // After a discontinuity or on the first frame, the particles jump straight to the animated
        // pose with no velocity; collide still runs once so they do not start inside a collider.
        if (pose.isDiscontinuous() || !state.initialized) {
            System.arraycopy(state.target, 0, state.position, 0, points * 3);
            Arrays.fill(state.velocity, 0.0f);
            collide(state, points);
            state.initialized = true;
        } else {
            // Shift the free particles against the body's movement so part of them stays behind
            // in the world and the chain trails the body.
            float sx = (float) (ex - state.lastX) * inertia;
            float sy = (float) (ey - state.lastY) * inertia;
            float sz = (float) (ez - state.lastZ) * inertia;
            for (int j = 1; j < points; j++) {
                state.position[j * 3] -= sx;
                state.position[j * 3 + 1] -= sy;
                state.position[j * 3 + 2] -= sz;
            }
            simulate(state, points, (float) pose.deltaTicks());
        }
        // Stored in both branches, so the next frame's shift measures only one frame of movement.
        state.lastX = ex;
        state.lastY = ey;
        state.lastZ = ez;

        // Lay the simulated particles back onto the bones.
        for (int i = 0; i < points - 1; i++) {
            chainPoint(chain, i + 1, scratch);
            scratch2.set(state.position[(i + 1) * 3], state.position[(i + 1) * 3 + 1], state.position[(i + 1) * 3 + 2]);
            if (entity != null) {
                space.entityToModel(entity, partialTick, scratch2);
            }
            chain.aim(i, scratch, scratch2, 1.0f);
            int n = constraints.size();
            // Constraints run right after each bone is aimed and before the next one, in the order
            // they were added.
            for (int c = 0; c < n; c++) {
                chain.constrain(i, constraints.get(c));
            }
        }
        chain.apply();
    }

    private int pointCount(AzBoneChain chain) {
        return chain.size() + (hasTip ? 1 : 0);
    }

    private void chainPoint(AzBoneChain chain, int j, Vector3f dest) {
        // Only j equal to chain.size() reaches the tip branch, and only when hasTip adds that
        // point.
        if (j < chain.size()) {
            chain.joint(j, dest);
        } else {
            chain.pointOnBone(chain.size() - 1, tipX, tipY, tipZ, dest);
        }
    }

    /** Advance the chain in sub-steps of at most one tick until the elapsed time is used up. */
    private void simulate(State state, int points, float deltaTicks) {
        float[] p = state.position;
        float[] v = state.velocity;
        float[] t = state.target;

        // The root joint is pinned to the body.
        p[0] = t[0];
        p[1] = t[1];
        p[2] = t[2];

        float remaining = deltaTicks;
        // The small threshold stops float leftovers from causing an extra tiny step. Example: 2.5
        // elapsed ticks run steps of 1, 1 and 0.5.
        while (remaining > 1.0e-4f) {
            float dt = Math.min(remaining, 1.0f);
            remaining -= dt;
            // Example: damping 0.25 with dt 1 keeps 0.75 of the velocity. The floor at zero stops
            // damping * dt above 1 from reversing it.
            float keep = Math.max(0.0f, 1.0f - damping * dt);

            for (int j = 1; j < points; j++) {
                int o = j * 3;
                int q = o - 3;
                // The position before this step is saved so velocity can be rebuilt later from the
                // net movement, including length and collision corrections.
                state.previous[o] = p[o];
                state.previous[o + 1] = p[o + 1];
                state.previous[o + 2] = p[o + 2];

                // Rest position: the animated offset from the parent, placed at the parent's
                // simulated position.
                float restX = t[o] - t[q] + p[q];
                float restY = t[o + 1] - t[q + 1] + p[q + 1];
                float restZ = t[o + 2] - t[q + 2] + p[q + 2];

                // Velocity is updated first and the new velocity then moves the position. Gravity
                // acts only on y, scaled by dt just like the spring.
                v[o] = (v[o] + (restX - p[o]) * stiffness * dt) * keep;
                v[o + 1] = (v[o + 1] + (restY - p[o + 1]) * stiffness * dt - gravity * dt) * keep;
                v[o + 2] = (v[o + 2] + (restZ - p[o + 2]) * stiffness * dt) * keep;

                p[o] += v[o] * dt;
                p[o + 1] += v[o + 1] * dt;
                p[o + 2] += v[o + 2] * dt;
            }

            // Restore each segment's animated length. With colliders or ground, repeat so that
            // collision and segment lengths settle together.
            for (int pass = 0; pass < (colliders.length > 0 || ground ? 3 : 1); pass++) {
                for (int j = 1; j < points; j++) {
                    int o = j * 3;
                    int q = o - 3;
                    float rx = t[o] - t[q];
                    float ry = t[o + 1] - t[q + 1];
                    float rz = t[o + 2] - t[q + 2];
                    // The rest length comes from this frame's targets, so animated stretching or
                    // squashing of a segment is kept.
                    float rest = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
                    float dx = p[o] - p[q];
                    float dy = p[o + 1] - p[q + 1];
                    float dz = p[o + 2] - p[q + 2];
                    float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // A particle sitting exactly on its parent has no direction to scale along, so
                    // it is left where it is.
                    if (length > 1.0e-6f) {
                        // Example: rest 1 and current length 2 give k = 0.5, which halves the
                        // offset from the parent.
                        float k = rest / length;
                        p[o] = p[q] + dx * k;
                        p[o + 1] = p[q + 1] + dy * k;
                        p[o + 2] = p[q + 2] + dz * k;
                    }
                }
                collide(state, points);
            }

            for (int j = 1; j < points; j++) {
                int o = j * 3;
                // dt is always positive here because the loop only runs while remaining exceeds
                // the threshold.
                v[o] = (p[o] - state.previous[o]) / dt;
                v[o + 1] = (p[o + 1] - state.previous[o + 1]) / dt;
                v[o + 2] = (p[o + 2] - state.previous[o + 2]) / dt;
            }
        }
    }

    /** Refresh the colliders' endpoints from the animation and scale their radii for this model. */
    private void updateColliders(State state, class_1297 entity, float partialTick) {
        // The configured radius is in pixels, so scale it into entity space by the length of one
        // pixel after conversion.
        scratch.set(0.0625f, 0.0f, 0.0f);
        if (entity != null) {
            space.modelToEntity(entity, partialTick, scratch);
        }
        float pixel = scratch.length();
        state.particleRadius = radius * pixel;

        float[] data = state.colliders;
        for (int k = 0; k < colliders.length; k++) {
            AzSpringCollider collider = colliders[k];
            AzBoneChain chain = state.colliderChains[k];
            int o = k * 7;
            // A -1 radius tells collide to skip this collider.
            if (chain == null) {
                data[o + 6] = -1.0f;
                continue;
            }
            chain.reset();
            // Both endpoints are taken on the collider chain's first bone, so the collider moves
            // with that bone's animation.
            chain.pointOnBone(0, collider.startX(), collider.startY(), collider.startZ(), scratch);
            chain.pointOnBone(0, collider.endX(), collider.endY(), collider.endZ(), scratch2);
            // Convert the endpoints into entity space.
            if (entity != null) {
                space.modelToEntity(entity, partialTick, scratch);
                space.modelToEntity(entity, partialTick, scratch2);
            }
            data[o] = scratch.x;
            data[o + 1] = scratch.y;
            data[o + 2] = scratch.z;
            data[o + 3] = scratch2.x;
            data[o + 4] = scratch2.y;
            data[o + 5] = scratch2.z;
            data[o + 6] = collider.radius() * pixel;
        }
    }

    /** Push every free particle out of the colliders and above the ground plane. */
    private void collide(State state, int points) {
        float[] p = state.position;
        float[] data = state.colliders;
        float particleRadius = state.particleRadius;
        // Particle j is tested through the segment from its parent, so contact anywhere along a
        // segment counts, not only at its end. The root is never pushed.
        for (int j = 1; j < points; j++) {
            int o = j * 3;
            int q = o - 3;
            for (int k = 0; k < colliders.length; k++) {
                int c = k * 7;
                float colliderRadius = data[c + 6];
                if (colliderRadius < 0.0f) {
                    continue;
                }
                // A sphere uses only its start point: with b equal to a the core has zero length,
                // so core is always 0.
                boolean capsule = colliders[k].shape() == AzSpringCollider.Shape.CAPSULE;
                float ax = data[c], ay = data[c + 1], az = data[c + 2];
                float bx = capsule ? data[c + 3] : ax;
                float by = capsule ? data[c + 4] : ay;
                float bz = capsule ? data[c + 5] : az;

                closestSegmentParams(p[q], p[q + 1], p[q + 2], p[o], p[o + 1], p[o + 2], ax, ay, az, bx, by, bz);
                float along = segmentS;
                float core = segmentT;
                float chainX = p[q] + (p[o] - p[q]) * along;
                float chainY = p[q + 1] + (p[o + 1] - p[q + 1]) * along;
                float chainZ = p[q + 2] + (p[o + 2] - p[q + 2]) * along;
                float coreX = ax + (bx - ax) * core;
                float coreY = ay + (by - ay) * core;
                float coreZ = az + (bz - az) * core;

                float reach = colliderRadius + particleRadius;
                float dx = chainX - coreX;
                float dy = chainY - coreY;
                float dz = chainZ - coreZ;
                float distSq = dx * dx + dy * dy + dz * dz;
                // Early out on squared distances, which avoids a square root for segments that are
                // not touching.
                if (distSq >= reach * reach) {
                    continue;
                }
                float dist = (float) Math.sqrt(distSq);
                // With no separating direction, a fixed upward push is used instead of dividing by
                // zero.
                if (dist < 1.0e-6f) {
                    // Dead centre: push straight up.
                    dx = 0.0f;
                    dy = 1.0f;
                    dz = 0.0f;
                } else {
                    dx /= dist;
                    dy /= dist;
                    dz /= dist;
                }
                // Only the segment's end point moves, so scale the push by how far along the
                // segment the contact lies.
                float lift = (reach - dist) / Math.max(along, 0.25f);
                p[o] += dx * lift;
                p[o + 1] += dy * lift;
                p[o + 2] += dz * lift;
            }
            // The ground plane is y = 0 in the simulation's space, raised by the particle radius.
            // It is checked after all colliders, so the ground wins over a collider push.
            if (ground && p[o + 1] < particleRadius) {
                p[o + 1] = particleRadius;
            }
        }
    }

    /** Closest points between two segments, as the parameter along each. */
    private void closestSegmentParams(float p0x, float p0y, float p0z, float p1x, float p1y, float p1z,
                                      float ax, float ay, float az, float bx, float by, float bz) {
        // d1 runs along the chain segment, d2 along the collider core, and r goes from the core
        // start to the segment start. The results are s along d1 and t along d2.
        float d1x = p1x - p0x, d1y = p1y - p0y, d1z = p1z - p0z;
        float d2x = bx - ax, d2y = by - ay, d2z = bz - az;
        float rx = p0x - ax, ry = p0y - ay, rz = p0z - az;
        float aa = d1x * d1x + d1y * d1y + d1z * d1z;
        float ee = d2x * d2x + d2y * d2y + d2z * d2z;
        float ff = d2x * rx + d2y * ry + d2z * rz;

        float s;
        float t;
        // When both segments are shorter than the epsilon, both parameters fall back to their
        // start points.
        if (aa <= 1.0e-12f && ee <= 1.0e-12f) {
            s = 0.0f;
            t = 0.0f;
        } else if (aa <= 1.0e-12f) {
            s = 0.0f;
            t = clamp01(ff / ee);
        } else {
            float c = d1x * rx + d1y * ry + d1z * rz;
            // A point-like core, as with a sphere, only needs the projection of the core point
            // onto the chain segment.
            if (ee <= 1.0e-12f) {
                s = clamp01(-c / aa);
                t = 0.0f;
            } else {
                float bb = d1x * d2x + d1y * d2y + d1z * d2z;
                float denom = aa * ee - bb * bb;
                // For near-parallel segments s falls back to 0 and t is then solved from that
                // choice.
                s = denom > 1.0e-12f ? clamp01((bb * ff - c * ee) / denom) : 0.0f;
                t = (bb * s + ff) / ee;
                // If t leaves [0, 1] it is clamped to the nearer core end, and s is solved again
                // for that fixed end point.
                if (t < 0.0f) {
                    t = 0.0f;
                    s = clamp01(-c / aa);
                } else if (t > 1.0f) {
                    t = 1.0f;
                    s = clamp01((bb - c) / aa);
                }
            }
        }
        segmentS = s;
        segmentT = t;
    }

    private static float clamp01(float value) {
        return Math.clamp(value, 0.0f, 1.0f);
    }

    /** Per-entity simulation state, kept on the {@link AzPoseContext} so each animatable is independent. */
    private static final class State {
        private AzBoneChain chain;
        private boolean failed;
        private boolean initialized;
        private float[] position;
        private float[] previous;
        private float[] velocity;
        private float[] target;
        private double lastX;
        private double lastY;
        private double lastZ;
        private AzBoneChain[] colliderChains;
        private float[] colliders;
        private float particleRadius;

        /**
         * Called once after the chain resolves, and the point count never changes afterwards.
         * Every array holds the three coordinates of each point in turn.
         */
        void allocate(int points) {
            position = new float[points * 3];
            previous = new float[points * 3];
            velocity = new float[points * 3];
            target = new float[points * 3];
        }
    }

    /**
     * Configures a {@link AzSpringBone}.
     *
     * @param <T> the animatable type
     */
    public static final class Builder<T> {
        private final String[] bones;
        private boolean hasTip;
        private float tipX;
        private float tipY;
        private float tipZ;
        /**
         * Defaults: moderate spring and damping, no gravity, full inertia, model-space conversion
         * through DEFAULT, no colliders and no ground.
         */
        private float stiffness = 0.20f;
        private float damping = 0.25f;
        private float gravity = 0.0f;
        private float inertia = 1.0f;
        private AzEntityModelSpace space = AzEntityModelSpace.DEFAULT;
        private final List<AzBoneConstraint> constraints = new ArrayList<>();
        private final List<AzSpringCollider> colliders = new ArrayList<>();
        private float radius = 0.0f;
        private boolean ground = false;

        private Builder(String[] bones) {
            // An empty chain would give no root particle to pin, so it is rejected here.
            if (bones.length == 0) {
                throw new IllegalArgumentException("A spring chain needs at least one bone");
            }
            // Cloned so that changes to the caller's array after chain(...) do not affect the
            // chain.
            this.bones = bones.clone();
        }

        /**
         * Adds an end point on the last bone, so that the last bone swings as well.
         */
        public Builder<T> tip(float x, float y, float z) {
            this.hasTip = true;
            this.tipX = x;
            this.tipY = y;
            this.tipZ = z;
            return this;
        }

        /** The spring's pull back towards the animated rest pose, in {@code [0, 1]}. */
        public Builder<T> stiffness(float stiffness) {
            this.stiffness = clamp01(stiffness);
            return this;
        }

        /** Velocity lost per tick, in {@code [0, 1]}; larger settles faster. */
        public Builder<T> damping(float damping) {
            this.damping = clamp01(damping);
            return this;
        }

        /** Downward acceleration in units per tick squared; {@code 0} disables gravity. */
        public Builder<T> gravity(float gravity) {
            // Applied only to the y velocity, in simulation-space units.
            this.gravity = gravity;
            return this;
        }

        /** How far the particles lag behind the body's movement, in {@code [0, 1]}. */
        public Builder<T> inertia(float inertia) {
            // 1 shifts free particles by the body's full movement each frame; 0 leaves them to
            // follow the body with no lag.
            this.inertia = clamp01(inertia);
            return this;
        }

        /** Converts between model space and the entity space the simulation runs in. */
        public Builder<T> space(AzEntityModelSpace space) {
            this.space = Objects.requireNonNull(space, "space");
            return this;
        }

        /** Add bend and twist limits, applied in chain order after each bone is laid out. */
        public Builder<T> constraint(AzBoneConstraint... constraints) {
            this.constraints.addAll(List.of(constraints));
            return this;
        }

        /** Shapes the swing must not pass through. Their endpoints follow the animation. */
        public Builder<T> collider(AzSpringCollider... colliders) {
            this.colliders.addAll(List.of(colliders));
            return this;
        }

        /** Radius of each particle in pixels. Collider radii are authored in pixels too. */
        public Builder<T> radius(float pixels) {
            // Negative values become 0, so by default particles are points and only touch
            // colliders with their core radius.
            this.radius = Math.max(0.0f, pixels);
            return this;
        }

        /** Keep the particles above the entity's feet, in entity space. */
        public Builder<T> ground(boolean ground) {
            // Clamps particle y at the particle radius; it also turns on the three correction
            // passes in simulate.
            this.ground = ground;
            return this;
        }

        /** Builds the modifier. */
        public AzSpringBone<T> build() {
            return new AzSpringBone<>(this);
        }

        private static float clamp01(float value) {
            return Math.clamp(value, 0.0f, 1.0f);
        }
    }
}
