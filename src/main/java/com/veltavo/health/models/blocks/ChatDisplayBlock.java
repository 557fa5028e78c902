/*
 * Chat display block that reads its event code, chat type, comment limit, optional fonts and
 * scaled image width from expanded attributes.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

public class ChatDisplayBlock extends Block {
	@Override
	public String getType() { return Block.CHAT_DISPLAY; }
	@Override
	public Class getSettingClass() { return null; }

	public String getEventCode() { return Util.blankIfNull(expandKey("eventCode")); }
	public String getChatType() { return Util.blankIfNull(expandKey("chatType")); }

	/**
	 * Fallback limit used when the attribute gives no positive number.
	 */
	private static int MAXIMUM_COMMENTS = 100;
	public int getMaximumComments() {
		// A result of 0 or below falls back to 100; for example "25" gives 25.
		int max = Util.zeroIfNotValid(expandKey("maximumComments"));
		return max > 0 ? max : MAXIMUM_COMMENTS;
	}

	// Fonts specs for those who care to define their own
	public FontSpec getTitleFontSpec() {
		// Returns null when expansion yields null. Each font getter checks only its own attribute.
		String font = expandKey("titleFont");
		return font != null ? new FontSpec(font) : null;
	}
	public FontSpec getCommentFontSpec() {
		String font = expandKey("commentFont");
		return font != null ? new FontSpec(font) : null;
	}

	public int getImageWidth() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("imageWidth")));
	}
}
