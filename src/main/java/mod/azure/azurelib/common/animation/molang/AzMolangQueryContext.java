package mod.azure.azurelib.common.animation.molang;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import mod.azure.azurelib.core.molang.MolangArray;
import mod.azure.azurelib.core.molang.MolangQueryContext;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * The query context bound to one entity, which the entity queries read. {@code ->} makes another entity the
 * current one for the expression on its right.
 */
public class AzMolangQueryContext extends MolangQueryContext {

	private final class_1297 entity;
	private final Deque<class_1297> pushed = new ArrayDeque<>();

	public AzMolangQueryContext(class_1297 entity) {
		this.entity = entity;
	}

	/// The entity pushed by `->`, else the bound one.
	public class_1297 entity() {
		return pushed.isEmpty() ? entity : pushed.peek();
	}

	/// The current entity when it is a living one, else null.
	@Nullable
	public class_1309 livingEntity() {
		return entity() instanceof class_1309 living ? living : null;
	}

	/**
	 * The entities within {@code radius} of the current entity, nearest first, whose type id matches
	 * {@code typeFilter} when it is not null.
	 */
	public MolangArray nearbyEntities(double radius, @Nullable String typeFilter, boolean includeSelf) {
		class_1297 self = entity();
		class_2960 type = typeFilter == null ? null : class_2960.method_12829(typeFilter);
		if (radius < 0 || typeFilter != null && type == null) {
			return MolangArray.EMPTY;
		}
		List<class_1297> found = self.method_37908().getOtherEntities(includeSelf ? null : self,
			self.method_5829().method_1014(radius),
			other -> self.method_5858(other) <= radius * radius
				&& (type == null || type.toString().equals(String.valueOf(other.method_5864()))));
		found.sort(Comparator.comparingDouble(self::method_5858));
		return new MolangArray(found);
	}

	@Override
	public boolean pushEntity(Object entity) {
		if (entity instanceof class_1297 pushedEntity) {
			pushed.push(pushedEntity);
			return true;
		}
		return false;
	}

	@Override
	public void popEntity() {
		pushed.pop();
	}
}
