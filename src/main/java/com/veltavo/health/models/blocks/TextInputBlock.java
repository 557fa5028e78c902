/*
 * Reads a text input block's prompt, prompt font, prompt background color, initial text,
 * placeholder, length limit, result key and keyboard options, each through expandKey on every
 * call.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

public class TextInputBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.TEXT_INPUT;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	public String getPrompt()
	{
		return Util.blankIfNull(this.expandKey("prompt"));
	}

	public FontSpec getPromptFontSpec()
	{
		String font = this.expandKey("promptFont");
		// Returns null when promptFont is absent, so callers must handle a missing prompt font.
		return font != null ? new FontSpec(font) : null;
	}

	public int getPromptBackgroundColor()
	{
		return Util.parseColor(this.expandKey("promptBackgroundColor"));
	}

	public boolean getRequiresInput()
	{
		return Util.getBool(this.expandKey("requireInput"));
	}

	public String getText()
	{
		return Util.blankIfNull(this.expandKey("text"));
	}

	public String getPlaceHolder()
	{
		return Util.blankIfNull(this.expandKey("placeholder"));
	}

	public int getMaximumLength()
	{
		return Util.zeroIfNotValid(this.expandKey("maximumLength"));
	}

	public String getResultKey()
	{
		return Util.blankIfNull(this.expandKey("resultKey"));
	}

	public boolean showsKeyboard()
	{
		return Util.getBool(this.expandKey("showKeyboard"));
	}

	public boolean hasNumericKeyboard()
	{
		// Case-sensitive: only Numeric selects the numeric keyboard. "numeric", an empty value or
		// any other text gives false.
		return Util.blankIfNull(this.expandKey("keyboardType")).equals("Numeric");
	}
}
