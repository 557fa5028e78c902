package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.local.LocalDataObject;
import com.veltavo.health.models.other.ToDoItem;
import com.veltavo.health.models.other.ToDoItemOrder;
import com.veltavo.health.models.other.scripts.Script;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToDoListControllerTest {

    private static final String APP = "src/test/resources/apps/todo.xml";

    @Before
    public void emptyTheList() {
        // Stored items survive between tests, so every row returned by these queries is deleted
        // first.
        for (LocalDataObject item : new ToDoItem().queryByExample()) {
            ((ToDoItem) item).delete();
        }
        for (LocalDataObject order : new ToDoItemOrder().queryByExample()) {
            ((ToDoItemOrder) order).delete();
        }
    }

    /** todo_add on show, then the list's check, delete, add and edit, kept across launches. */
    @Test
    public void theListAddsChecksDeletesAndEditsItsItemsInOrder() throws Exception {
        Activity screen = TestApp.show(APP, "1");
        assertEquals("milk\nshop\neggs\nshop\nAdd Item...", text(screen));
        // Row 0's first child holds the item views, and its second child is the tag. The tag is
        // checked to be at least one line tall so it is not clipped.
        TextView tag = (TextView) ((ViewGroup) ((ViewGroup) list(screen).getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertTrue("the tag is cut off", tag.getHeight() >= tag.getLineHeight());

        // Trace: check milk, then delete eggs (row 1). "Add Item..." is now at row 1, so the next
        // tap there adds bread/bakery. Finally, milk is edited into oat milk/dairy.
        tapRow(screen, 0);
        press("Check");
        tapRow(screen, 1);
        press("Delete");
        tapRow(screen, 1);
        enter("bread", "bakery");
        tapRow(screen, 0);
        press("Edit");
        enter("oat milk", "dairy");
        assertEquals("oat milk\ndairy\nbread\nbakery\nAdd Item...", text(screen));
        assertEquals(true, checkBox(screen, 0).isChecked());
        // Clicking toggles both boxes, so oat milk ends up unchecked and bread checked. The next
        // launch must keep those states.
        checkBox(screen, 0).performClick();
        checkBox(screen, 1).performClick();

        // The next launch adds milk and eggs again, after the items kept.
        screen = TestApp.show(APP, "1");
        assertEquals("oat milk\ndairy\nbread\nbakery\nmilk\nshop\neggs\nshop\nAdd Item...", text(screen));
        assertEquals(false, checkBox(screen, 0).isChecked());
        assertEquals(true, checkBox(screen, 1).isChecked());
    }

    @Test
    public void anItemFontWithoutAColourLeavesTheAddRowTheTagFontsColour() throws Exception {
        TestApp.load(new String(Files.readAllBytes(Paths.get(APP)), StandardCharsets.UTF_8)
                .replace("type=\"toDoList\"", "type=\"toDoList\" itemFont=\"sans-serif,14\" categoryFont=\"serif,12,#008000\""));
        Activity screen = TestApp.show("1");
        for (View view : all(list(screen))) {
            if (view instanceof TextView && "Add Item...".equals(((TextView) view).getText().toString())) {
                assertEquals(0xFF008000, ((TextView) view).getCurrentTextColor());
                return;
            }
        }
        throw new AssertionError("no Add Item row");
    }

    @Test
    public void todoAddMakesAnItemPerPatternMatchOrOneOfTheWholeText() throws Exception {
        // A minimal app is loaded so the scripts can run without any screen.
        TestApp.load("<app id=\"1\"/>");
        todoAdd(" tea ", null);
        // Each match contributes its group. Here the groups are " jam", " " and " salt", and the
        // expected names show trimmed text with the blank group skipped. A blank text with no
        // pattern adds nothing.
        todoAdd("1. jam, 2. , 3. salt", "\\d\\.([^,]*)");
        todoAdd("   ", null);

        StringBuilder names = new StringBuilder();
        for (ToDoItem item : new ToDoItem().allItemsInOrder()) {
            names.append(item.getName()).append('|').append(item.getTag()).append(' ');
        }
        assertEquals("tea|home jam|home salt|home ", names.toString());
    }

    private static void todoAdd(String text, String pattern) throws Exception {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("action", "todo_add");
        attributes.put("text", text);
        // A null pattern makes the whole trimmed text one item.
        attributes.put("pattern", pattern);
        attributes.put("tag", "home");
        Script.getScriptWithDict(attributes).exec(null, null);
    }

    private static String text(Activity screen) {
        TestApp.idle();
        // trim drops the trailing newline left after the last row.
        return StartApp.visibleText(list(screen)).trim();
    }

    private static ListView list(Activity screen) {
        return find(screen.getWindow().getDecorView(), ListView.class);
    }

    private static CheckBox checkBox(Activity screen, int row) {
        return find(list(screen).getChildAt(row), CheckBox.class);
    }

    private static void tapRow(Activity screen, int row) {
        TestApp.idle();
        ListView list = list(screen);
        // The row index is passed both as the position and as the id.
        list.performItemClick(list.getChildAt(row), row, row);
        TestApp.idle();
    }

    private static void press(String caption) {
        // Clicks every button with this caption in the most recently shown dialog.
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View view : all(content)) {
            if (view instanceof Button && caption.equals(((Button) view).getText().toString())) {
                view.performClick();
            }
        }
        TestApp.idle();
    }

    /** Types the name and tag into the edit dialog and presses Done. */
    private static void enter(String name, String tag) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In breadth-first order the first EditText is taken as the name field and the last as the
        // tag field.
        List<View> views = all(dialog.getWindow().getDecorView());
        EditText nameField = null;
        EditText tagField = null;
        for (View view : views) {
            if (view instanceof EditText) {
                if (nameField == null) {
                    nameField = (EditText) view;
                } else {
                    tagField = (EditText) view;
                }
            }
        }
        nameField.setText(name);
        tagField.setText(tag);
        // The DONE action on the name field saves the dialog.
        nameField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        for (View view : all(root)) {
            if (type.isInstance(view)) {
                return (T) view;
            }
        }
        return null;
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<View>();
        views.add(root);
        // The list doubles as the queue: children are appended while the index moves forward,
        // giving breadth-first order with the root first.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }
}
