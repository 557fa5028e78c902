/*
 * Chat comment block that reads its event code, user name, picture, comment key and show-keyboard
 * flag from expanded attributes. Missing strings become blank.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.util.Util;

public class ChatCommentBlock extends Block {
	@Override
	public String getType() { return Block.CHAT_COMMENT; }
	@Override
	public Class getSettingClass() { return null; }

	public String getEventCode() { return Util.blankIfNull(expandKey("eventCode")); }
	public String getUserName() { return Util.blankIfNull(expandKey("username")); }
	public String getPicture() { return Util.blankIfNull(expandKey("picture")); }
	public boolean showsKeyboard() { return Util.getBool(expandKey("showKeyboard")); }
	public String getCommentKey() { return Util.blankIfNull(expandKey("commentKey")); }
}
