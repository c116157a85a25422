/*
 * Names the blend modes an overlay row can ask for, each tied to the integer id stored in the
 * overlay's BlendModeId column. fromValue turns such an id back into a constant. Overlay and
 * Filter treat a null result from fromValue as an unknown id.
 */
package com.bridania.master.camera.filter;

public enum BlendMode {

	Divide(-999),
	Normal(1),
	Multiply(2),
	Screen(3),
	Overlay(4),
	Darken(5),
	Lighten(6),
	ColorDodge(7),
	Hue(13),
	Color(15);

	private static final String TAG = BlendMode.class.getSimpleName();

	private int value;

	private BlendMode(int value) {
		this.value = value;
	}

	/**
	 * Compares against each constant's id in turn. For example, 4 returns Overlay, while an id
	 * with no constant, such as 8, returns null.
	 */
	public static BlendMode fromValue(int otherValue) {
		{
			BlendMode blendMode = null;

			if (otherValue == Divide.value) {
				blendMode = Divide;
			} else if (otherValue == Normal.value) {
				blendMode = Normal;
			} else if (otherValue == Multiply.value) {
				blendMode = Multiply;
			} else if (otherValue == Screen.value) {
				blendMode = Screen;
			} else if (otherValue == Overlay.value) {
				blendMode = Overlay;
			} else if (otherValue == Darken.value) {
				blendMode = Darken;
			} else if (otherValue == Lighten.value) {
				blendMode = Lighten;
			} else if (otherValue == ColorDodge.value) {
				blendMode = ColorDodge;
			} else if (otherValue == Hue.value) {
				blendMode = Hue;
			} else if (otherValue == Color.value) {
				blendMode = Color;
			} else {
				new StringBuilder("Illegal BlendMode requested ").append(otherValue).append(". Returning NULL");
			}

			return blendMode;
		}
	}
}
