package mod.azure.azurelib.common.animation.pose.ik;

import java.util.List;

import mod.azure.azurelib.common.animation.pose.AzBoneChain;
import mod.azure.azurelib.common.animation.pose.AzBoneConstraint;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Stock {@link AzIkSolver} factories: {@link #twoBone()} for joints (knees, elbows) and
 * {@link #ccd(int, float)} as an iterative fallback on longer chains.
 */
public final class AzIkSolvers {

    private AzIkSolvers() {
    }

    /**
     * Analytic two-bone (joint) solver with an optional pole vector. Works on the first two joints
     * of the chain and the effector, root-first.
     *
     * @return a new solver with no pole hint
     */
    public static TwoBone twoBone() {
        return new TwoBone();
    }

    /**
     * Cyclic coordinate descent for any bone count: aims bones tip-to-root so the effector swings
     * onto the target, stopping early once within {@code tolerance} model units. May twist the
     * chain over many bones — constraints can rule that out.
     *
     * @param iterations sweep cap (at least 1)
     * @param tolerance  early-out distance in model units
     */
    public static AzIkSolver ccd(int iterations, float tolerance) {
        if (iterations < 1) {
            throw new IllegalArgumentException("iterations must be at least 1");
        }
        // Compare in world units: model units only become world units after the 1/16 scale.
        final float toleranceSq = (tolerance / 16f) * (tolerance / 16f);
        final Vector3f effectorPos = new Vector3f();
        return (chain, effector, target, constraints) -> {
            for (int iteration = 0; iteration < iterations; iteration++) {
                for (int i = chain.size() - 1; i >= 0; i--) {
                    chain.aim(i, effector.position(chain, effectorPos), target, 1f);
                    applyConstraints(chain, i, constraints);
                }
                if (effector.position(chain, effectorPos).distanceSquared(target) <= toleranceSq) {
                    return;
                }
            }
        };
    }

    static void applyConstraints(AzBoneChain chain, int index, List<AzBoneConstraint> constraints) {
        for (int i = 0, n = constraints.size(); i < n; i++) {
            chain.constrain(index, constraints.get(i));
        }
    }

    /**
     * Analytic two-bone solve with an optional pole vector: the joint angle is opened or closed so
     * the chain spans the reachable distance to the target, the root is aimed at the target, and
     * with a pole the chain is then twisted so the joint bends toward it.
     */
    public static final class TwoBone implements AzIkSolver {

        private boolean hasPole;
        private float poleX;
        private float poleY;
        private float poleZ;
        private final Vector3f a = new Vector3f();
        private final Vector3f b = new Vector3f();
        private final Vector3f c = new Vector3f();
        private final Vector3f t = new Vector3f();

        private TwoBone() {
        }

        /**
         * Sets the pole's model position in model units: the joint bends toward this point. X is
         * negated and the point scaled by 1/16 to match the solver frame.
         */
        public TwoBone pole(float x, float y, float z) {
            this.hasPole = true;
            this.poleX = -x / 16f;
            this.poleY = y / 16f;
            this.poleZ = z / 16f;
            return this;
        }

        @Override
        public void solve(AzBoneChain chain, AzIkEffector effector, Vector3fc target,
                List<AzBoneConstraint> constraints) {
            if (chain.size() < 2) {
                return;
            }
            chain.joint(0, this.a);
            chain.joint(1, this.b);
            effector.position(chain, this.c);
            final float upper = this.a.distance(this.b);
            final float lower = this.b.distance(this.c);
            if (upper < 1e-5f || lower < 1e-5f) {
                return;
            }
            final float reach = clamp(this.a.distance(target), Math.abs(upper - lower) + 1e-4f, upper + lower - 1e-4f);

            // Bend axis: joint-to-root crossed with joint-to-effector. A straight chain falls back
            // to the root bone's X axis.
            float nx = (this.a.y - this.b.y) * (this.c.z - this.b.z) - (this.a.z - this.b.z) * (this.c.y - this.b.y);
            float ny = (this.a.z - this.b.z) * (this.c.x - this.b.x) - (this.a.x - this.b.x) * (this.c.z - this.b.z);
            float nz = (this.a.x - this.b.x) * (this.c.y - this.b.y) - (this.a.y - this.b.y) * (this.c.x - this.b.x);
            float nLen = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (nLen < 1e-6f) {
                chain.directionOnBone(0, 1f, 0f, 0f, this.t);
                nx = this.t.x;
                ny = this.t.y;
                nz = this.t.z;
                nLen = 1f;
            }

            // Open the elbow angle until the chord matches the reachable distance.
            final float current = (float) Math.acos(clamp(
                    ((this.a.x - this.b.x) * (this.c.x - this.b.x) + (this.a.y - this.b.y) * (this.c.y - this.b.y)
                            + (this.a.z - this.b.z) * (this.c.z - this.b.z)) / (upper * lower), -1f, 1f));
            final float desired = (float) Math.acos(clamp(
                    (upper * upper + lower * lower - reach * reach) / (2f * upper * lower), -1f, 1f));
            chain.rotateAround(1, nx / nLen, ny / nLen, nz / nLen, desired - current);
            applyConstraints(chain, 1, constraints);

            // Aim the root so the effector points at the target, then optionally twist toward the pole.
            chain.aim(0, effector.position(chain, this.c), target, 1f);
            applyConstraints(chain, 0, constraints);

            if (this.hasPole) {
                twistTowardsPole(chain, target, constraints);
            }
        }

        /** Twists the chain about the root→target axis so the joint lies on the pole's side. */
        private void twistTowardsPole(AzBoneChain chain, Vector3fc target, List<AzBoneConstraint> constraints) {
            chain.joint(0, this.a);
            chain.joint(1, this.b);
            float kx = target.x() - this.a.x;
            float ky = target.y() - this.a.y;
            float kz = target.z() - this.a.z;
            final float kLen = (float) Math.sqrt(kx * kx + ky * ky + kz * kz);
            if (kLen < 1e-5f) {
                return;
            }
            kx /= kLen;
            ky /= kLen;
            kz /= kLen;
            // Components perpendicular to the axis, bend and pole sides.
            float bx = this.b.x - this.a.x;
            float by = this.b.y - this.a.y;
            float bz = this.b.z - this.a.z;
            final float bd = bx * kx + by * ky + bz * kz;
            bx -= kx * bd;
            by -= ky * bd;
            bz -= kz * bd;
            float px = this.poleX - this.a.x;
            float py = this.poleY - this.a.y;
            float pz = this.poleZ - this.a.z;
            final float pd = px * kx + py * ky + pz * kz;
            px -= kx * pd;
            py -= ky * pd;
            pz -= kz * pd;
            if (bx * bx + by * by + bz * bz < 1e-10f || px * px + py * py + pz * pz < 1e-10f) {
                return;
            }
            // Signed angle from b to p around k.
            final float cx = by * pz - bz * py;
            final float cy = bz * px - bx * pz;
            final float cz = bx * py - by * px;
            final float angle = (float) Math.atan2(cx * kx + cy * ky + cz * kz, bx * px + by * py + bz * pz);
            chain.rotateAround(0, kx, ky, kz, angle);
            applyConstraints(chain, 0, constraints);
        }

        private static float clamp(float value, float min, float max) {
            return value < min ? min : Math.min(value, max);
        }
    }
}
