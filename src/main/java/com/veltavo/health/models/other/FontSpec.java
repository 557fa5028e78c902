/*
 * Parses a font definition once, in the constructor, into family, style, size and color, which the
 * getters return unchanged.
 */
package com.veltavo.health.models.other;

import android.graphics.Typeface;

import com.veltavo.health.util.Util;

/**
 * A font from a definition string of comma-separated parts in any order: a family name with an
 * optional -Bold, -Italic or -BoldItalic suffix, a point size and a "#RRGGBB" color, e.g.
 * "serif-Bold,18,#FFFFFF". Missing parts keep the defaults: default family, normal style, 14
 * points and color 0, which callers read as unset.
 */
public class FontSpec {

	private String mFamily;
	private int mStyle = Typeface.NORMAL;
	private float mPointSize = 14;
	private int mColor;

	public FontSpec(String spec) {
		if (spec == null) {
			return;
		}
		// Each part is classified by its form. Later parts of the same kind override earlier ones,
		// and empty parts are skipped.
		for (String part : spec.split(",")) {
			part = part.trim();
			if (part.startsWith("#")) {
				mColor = Util.parseColor(part);
			} else if (part.matches("\\d+(\\.\\d+)?")) {
				mPointSize = Float.parseFloat(part);
			} else if (part.length() > 0) {
				String lower = part.toLowerCase();
				if (lower.endsWith("-bolditalic")) {
					mStyle = Typeface.BOLD_ITALIC;
				} else if (lower.endsWith("-bold")) {
					mStyle = Typeface.BOLD;
				} else if (lower.endsWith("-italic")) {
					mStyle = Typeface.ITALIC;
				}
				// The suffix is matched case-insensitively but cut from the original text:
				// "Serif-BOLD" gives the family "Serif" and the style BOLD. mStyle is not reset
				// between parts, so a style set by an earlier family part stays in force.
				mFamily = mStyle == Typeface.NORMAL ? part : part.substring(0, part.lastIndexOf('-'));
			}
		}
	}

	public float getPointSize() {
		return mPointSize;
	}

	/**
	 * The family's plain face; TextView.setTypeface(getTypeface(), getStyle()) applies the style.
	 */
	public Typeface getTypeface() {
		return mFamily == null ? Typeface.DEFAULT : Typeface.create(mFamily, Typeface.NORMAL);
	}

	public int getStyle() {
		return mStyle;
	}

	public int getColor() {
		return mColor;
	}
}
