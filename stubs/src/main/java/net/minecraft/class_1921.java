// Stand-in for the game's render type (RenderLayer): a name, a draw mode and whether its
// geometry is sorted on upload.
package net.minecraft;

public class class_1921 {

	private static final class_1921 LINES = new class_1921("lines", class_293.class_5596.LINES, false);

	private final String name;
	private final class_293.class_5596 drawMode;
	private final boolean sortOnUpload;

	public class_1921(String name, class_293.class_5596 drawMode, boolean sortOnUpload) {
		this.name = name;
		this.drawMode = drawMode;
		this.sortOnUpload = sortOnUpload;
	}

	public static class_1921 method_23594() {
		return LINES;
	}

	public boolean method_60894() {
		return sortOnUpload;
	}

	public class_293.class_5596 method_23033() {
		return drawMode;
	}

	@Override
	public String toString() {
		return name;
	}
}
