// Stand-in for the game's World: game time, client flag, the entities it keeps (searched by box
// or found by id) and a flat ground at a height it holds, for block raycasts.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class class_1937 {

	public final boolean field_9236;
	private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
	private long time;
	/// Height of the flat ground, or NaN for none.
	public double groundY = Double.NaN;

	public class_1937(boolean client) {
		this.field_9236 = client;
	}

	public boolean method_8608() {
		return field_9236;
	}

	public long method_8510() {
		return time;
	}

	/// Advances the game time by one tick and starts the tick of every entity.
	public void tick() {
		time++;
		List.copyOf(entities.values()).forEach(class_1297::tick);
	}

	public <E extends class_1297> E addEntity(E entity) {
		entities.put(entity.method_5628(), entity);
		return entity;
	}

	public void removeEntity(class_1297 entity) {
		entities.remove(entity.method_5628(), entity);
	}

	@Nullable
	public class_1297 getEntityById(int id) {
		return entities.get(id);
	}

	/// The entities whose bounding boxes intersect {@code box}, other than {@code except}, that pass {@code filter}.
	public List<class_1297> getOtherEntities(@Nullable class_1297 except, class_238 box, Predicate<class_1297> filter) {
		List<class_1297> found = new ArrayList<>();
		for (class_1297 entity : entities.values()) {
			if (entity != except && entity.method_5829().method_994(box) && filter.test(entity)) {
				found.add(entity);
			}
		}
		return found;
	}

	protected Iterable<class_1297> entities() {
		return entities.values();
	}

	/// Casts along the context's segment against the flat ground: a block hit where it crosses
	/// {@link #groundY}, else a miss at the end.
	public class_3965 method_17742(class_3959 context) {
		class_243 from = context.start(), to = context.end();
		double dy = to.field_1351 - from.field_1351;
		double t = dy == 0 ? Double.NaN : (groundY - from.field_1351) / dy;
		if (t >= 0 && t <= 1) {
			return new class_3965(from.method_1019(to.method_1020(from).method_1021(t)), false);
		}
		return new class_3965(to, true);
	}
}
