/*
 * Builds a vertical black panel with two single-line text fields, one for an item name and one for
 * its category, each with a hint and a Done action. Callers read and fill the fields through the
 * getters and setters, or take the EditText objects to attach their own listeners. showKeyboard
 * toggles the soft keyboard with a forced show.
 */
package com.veltavo.health.views;

import android.content.Context;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veltavo.health.controllers.blocks.BlockViewController;

public class ToDoItemEditView extends LinearLayout {

    private EditText nameField;
    private EditText tagField;

    public ToDoItemEditView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setPadding(5, 5, 5, 5);
        setBackgroundColor(Color.BLACK);

        nameField = getEditText(context, "Item");
        addView(nameField);
        tagField = getEditText(context, "Category");
        addView(tagField);
    }

    public String getItemName() {
        return nameField.getText().toString();
    }

    public void setItemName(String name) {
        nameField.setText(name);
    }

    public String getItemTag() {
        return tagField.getText().toString();
    }

    public void setItemTag(String tag) {
        tagField.setText(tag);
    }

    public EditText getItemNameEditText() {
        return nameField;
    }

    public EditText getItemTagEditText() {
        return tagField;
    }

    public void showKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than only opens, so calling it while the keyboard is already shown
        // can hide it.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private EditText getEditText(Context context, String hintText) {
        EditText et = new EditText(context);

        et.setHint(hintText);
        et.setSingleLine();
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Caps each field at the shared default text box height so both stay one line tall.
        et.setMaxHeight(BlockViewController.getDefaultTextBoxTextHeight());
        return et;
    }
}
