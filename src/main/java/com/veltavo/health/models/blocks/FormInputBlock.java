/*
 * Form input block with separate FontSpecs for the prompt, text field and label, and a submit
 * button image with crop and gravity strings; its settings class is FormInputSetting.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.settings.FormInputSetting;
import com.veltavo.health.util.Util;

public class FormInputBlock extends Block {
    public String getType() {
        return Block.FORM_INPUT;
    }

    @Override
    public Class getSettingClass() {
        return FormInputSetting.class;
    }

    /**
     * Each font getter builds a new FontSpec from the expanded attribute on every call, with no
     * null check, unlike the emptyResultFont getters in the list blocks.
     */
    public FontSpec getPromptFontSpec() {
        return new FontSpec(expandKey("promptFont"));
    }

    public FontSpec getTextFieldFontSpec() {
        return new FontSpec(expandKey("textFieldFont"));
    }

    public FontSpec getLabelFontSpec() {
        return new FontSpec(expandKey("labelFont"));
    }

    public String getSubmitButtonImage() {
        return Util.blankIfNull(expandKey("submitButtonImage"));
    }

    /**
     * The crop and gravity getters read the submitButtonImageCrop and submitButtonImageGravity
     * keys, whose names differ from the method names.
     */
    public String getSubmitImageCrop() {
        return Util.blankIfNull(expandKey("submitButtonImageCrop"));
    }

    public String getSubmitImageGravity() {
        return Util.blankIfNull(expandKey("submitButtonImageGravity"));
    }
}
