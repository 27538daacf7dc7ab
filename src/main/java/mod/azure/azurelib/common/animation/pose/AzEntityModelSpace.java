package mod.azure.azurelib.common.animation.pose;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Converts points between an entity's model space (blocks, the frame of the bone pivots, X mirrored as they
 * are), its entity space (world axes, origin at its interpolated feet) and the world.
 */
public interface AzEntityModelSpace {

    /**
     * The renderer's frame: entity space is model space turned by the render yaw, 180 degrees less the
     * interpolated body yaw (the yaw for an entity that is not living), about Y.
     */
    AzEntityModelSpace DEFAULT = new AzEntityModelSpace() {
        @Override
        public Vector3f modelToEntity(class_1297 entity, float partialTick, Vector3f point) {
            return point.rotateY(renderYawRadians(entity, partialTick));
        }

        @Override
        public Vector3f entityToModel(class_1297 entity, float partialTick, Vector3f point) {
            return point.rotateY(-renderYawRadians(entity, partialTick));
        }

        private static float renderYawRadians(class_1297 entity, float partialTick) {
            return (float) Math.toRadians(180.0F - renderYaw(entity, partialTick));
        }
    };

    /** The interpolated body yaw of a living entity, else the yaw, in degrees: the yaw the renderer turns by. */
    static float renderYaw(class_1297 entity, float partialTick) {
        return entity instanceof class_1309 living
                ? class_3532.method_17821(partialTick, living.field_6220, living.field_6283)
                : entity.method_36454();
    }

    /** Converts a model-space point to entity space in place. */
    Vector3f modelToEntity(class_1297 entity, float partialTick, Vector3f point);

    /** Converts an entity-space point to model space in place. */
    Vector3f entityToModel(class_1297 entity, float partialTick, Vector3f point);

    /** Converts a world position into model space, written to {@code dest}. */
    default Vector3f worldToModel(class_1297 entity, float partialTick, double x, double y, double z, Vector3f dest) {
        class_243 origin = entity.method_30950(partialTick);
        dest.set((float) (x - origin.field_1352), (float) (y - origin.field_1351), (float) (z - origin.field_1350));
        return entityToModel(entity, partialTick, dest);
    }

    /** Converts a model-space point into a world position. */
    default class_243 modelToWorld(class_1297 entity, float partialTick, Vector3fc point) {
        Vector3f offset = modelToEntity(entity, partialTick, new Vector3f(point));
        class_243 origin = entity.method_30950(partialTick);
        return new class_243(origin.field_1352 + offset.x, origin.field_1351 + offset.y, origin.field_1350 + offset.z);
    }
}
