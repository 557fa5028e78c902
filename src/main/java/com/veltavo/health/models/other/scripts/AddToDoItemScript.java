package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.veltavo.health.models.other.ToDoItem;
import com.veltavo.health.util.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddToDoItemScript extends Script
{
    public AddToDoItemScript(){
        super();
    }

    public String getType() {
        return "todo_add";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        ArrayList<String> itemNames = getItemNamesWithText(getText(), getPattern());
        for ( String itemName : itemNames ) {
            itemName = itemName.trim();
            // Names that are blank after trimming are skipped, so empty matches or blank text
            // create no item.
            if ( itemName.length() > 0 ) {
                ToDoItem todoItem = new ToDoItem();
                todoItem.setName(itemName);
                todoItem.setTag(getTag());
                todoItem.save();
            }
        }
        return true;
    }

    private String getText() {
        return Util.blankIfNull(expandKey("text"));
    }

    private String getTag() {
        return Util.blankIfNull(expandKey("tag"));
    }

    private String getPattern() {
        return Util.blankIfNull(expandKey("pattern"));
    }

    /**
     * With an empty pattern, the whole text is one name. Otherwise each match contributes its
     * first capture group; for example, "([^,]+)" on "milk, eggs" yields "milk" and " eggs", which
     * exec then trims. A pattern with no capture group makes group(1) throw
     * IndexOutOfBoundsException.
     */
    private ArrayList<String> getItemNamesWithText(String text, String pattern) {
        ArrayList<String> names = new ArrayList<String>();
        if ( TextUtils.isEmpty(pattern) ) {
            names.add(text);
        }
        else {
            Pattern currentPattern = Pattern.compile(pattern);
            Matcher matcher = currentPattern.matcher(text);
            while ( matcher.find() ) {
                names.add(matcher.group(1));
            }
        }
        return names;
    }
}
