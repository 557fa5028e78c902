/*
 * Shows a text block as a TextView styled from the block's alignment, line limit, font spec and
 * padding. The text itself is set only in refreshView, which does nothing until getViewLayout has
 * created the label.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TextBlock;
import com.veltavo.health.models.other.FontSpec;

public class TextController extends BlockViewController {
    TextView mLabel;
    public TextController(Block theBlock) {
        super(theBlock);
    }

    @Override
    public Class<?> getBlockClass() {
        return TextBlock.class;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        this.mLabel = new TextView(context);
        TextBlock block = (TextBlock)this.block;
        this.mLabel.setGravity(block.getAlignment());

        int maxLines = block.getMaxLines();
        // Zero or negative means no line limit; 1 uses single-line mode, and larger values cap the
        // line count.
        if (maxLines > 0) {
        	if (maxLines == 1) {
        		this.mLabel.setSingleLine();
        	} else {
	            this.mLabel.setMaxLines(maxLines);
        	}
        }
        
        FontSpec fontSpec = block.getFontSpec();
        if (fontSpec != null) {
        	mLabel.setTextSize(fontSpec.getPointSize());
        	mLabel.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
        	// A color of 0 is treated as unset and becomes white, so fully transparent black
        	// cannot be chosen.
        	mLabel.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor());
        }
        
        mLabel.setPadding(block.getPaddingLeft(), block.getPaddingTop(),
        		block.getPaddingRight(), block.getPaddingBottom());
        
        setLayoutBackground(context, this.mLabel, block);
        
        return this.mLabel;
    }
    
    public void refreshView() {
        // Guards against refreshView being called before getViewLayout has built the label.
        if (this.mLabel != null) {
            this.mLabel.setText(((TextBlock)this.block).getText());
        }
    }
}
