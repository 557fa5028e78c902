/*
 * Chat comment block that carries a comment type, asset, show and user ids, and a flag for showing
 * the keyboard; it has no settings class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.util.Util;

public class NBCChatCommentBlock extends Block {
    @Override
    public String getType() {
        return Block.NBC_CHAT_COMMENT;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public String getCommentType(){
        return Util.blankIfNull(expandKey("commentType"));
    }

    /**
     * Each id getter passes the expanded attribute through Util.blankIfNull; the attribute keys
     * end in Id while the method names end in ID.
     */
    public String getAssetID() {
        return Util.blankIfNull(expandKey("assetId"));
    }

    public String getShowID() {
        return Util.blankIfNull(expandKey("showId"));
    }

    public String getUserID() {
        return Util.blankIfNull(expandKey("userId"));
    }

    public boolean showsKeyboard() {
        return Util.getBool(expandKey("showKeyboard"));
    }
}
