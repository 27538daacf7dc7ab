package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;

/// `->`: pushes [entity]'s object value as the query context's current entity while evaluating the right-hand
/// [expression]. When the entity is not an object, or the context refuses the push, the result is 0 and the
/// expression is not evaluated.
public final class MolangArrow implements MolangObjectValue {

	private IValue entity;
	private IValue expression;

	private final MolangSlot entitySlot = new MolangSlot();
	private final MolangSlot result = new MolangSlot();

	public MolangArrow(IValue entity, IValue expression) {
		this.entity = entity;
		this.expression = expression;
	}

	@Override
	public void evaluate(MolangSlot out) {
		MolangSlot.evaluate(this.entity, this.entitySlot);
		var entity = this.entitySlot.object();
		this.entitySlot.clear();
		var context = MolangQueryContext.current();

		if (entity != null && context.pushEntity(entity)) {
			try {
				MolangSlot.evaluate(this.expression, out);
			} finally {
				context.popEntity();
			}
		} else {
			out.setNumber(0);
		}
	}

	@Override
	public double get() {
		this.evaluate(this.result);
		var value = this.result.number();

		this.result.clear();
		return value;
	}

	@Override
	public IValue simplify() {
		this.entity = this.entity.simplify();
		this.expression = this.expression.simplify();

		return this;
	}

	@Override
	public String toString() {
		return this.entity + "->" + this.expression;
	}
}
