package mod.azure.azurelib.core.math;

/// The binary arithmetic and comparison operators; comparisons give 1 or 0.
public enum Operation {
	ADD("+"),
	SUB("-"),
	MUL("*"),
	DIV("/"),
	MOD("%"),
	POW("^"),
	LESS("<"),
	LESS_EQUAL("<="),
	GREATER(">"),
	GREATER_EQUAL(">=");

	/// Numbers closer than this count as equal.
	private static final double EPSILON = 1.0E-5;

	public final String sign;

	Operation(String sign) {
		this.sign = sign;
	}

	/// The operator written as [sign], or null.
	public static Operation fromSign(String sign) {
		for (var operation : values()) {
			if (operation.sign.equals(sign)) {
				return operation;
			}
		}

		return null;
	}

	/// The numeric equality `==` uses: equal within a small tolerance.
	public static boolean equals(double a, double b) {
		return Math.abs(a - b) < EPSILON;
	}

	public double calculate(double a, double b) {
		return switch (this) {
			case ADD -> a + b;
			case SUB -> a - b;
			case MUL -> a * b;
			case DIV -> a / b;
			case MOD -> a % b;
			case POW -> Math.pow(a, b);
			case LESS -> a < b ? 1 : 0;
			case LESS_EQUAL -> a < b || equals(a, b) ? 1 : 0;
			case GREATER -> a > b ? 1 : 0;
			case GREATER_EQUAL -> a > b || equals(a, b) ? 1 : 0;
		};
	}
}
