/*
 * Starts from an empty location store with one saved location, then shows view 1 of locations.xml.
 * It checks the list, deletes a row through its confirm dialog, and checks both the list and the
 * store. A tap then opens the remaining location's view.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.local.LocalDataObject;
import com.veltavo.health.models.other.ESLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationsListControllerTest {

    /** loc_add on show, the list, a delete after the alert, a tap that opens the location. */
    @Test
    public void theListShowsOpensAndDeletesSavedLocations() throws Exception {
        // Locations saved by earlier tests would show up in the list and break the row and size
        // counts below.
        for (LocalDataObject location : new ESLocation().queryByExample()) {
            ((ESLocation) location).delete();
        }
        new ESLocation("Station", "52.38", "4.90").save();

        Activity screen = TestApp.show("src/test/resources/apps/locations.xml", "1");
        ListView list = ToDoListControllerTest.find(screen.getWindow().getDecorView(), ListView.class);
        // "Station" was saved above, so "Harbour" must come from the view itself.
        assertEquals("Station\nHarbour", StartApp.visibleText(list));

        // The listener is called directly for position 0, Station, which opens the confirm dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion's list refresh runs on the looper, so it must idle before the list is read.
        TestApp.idle();
        assertEquals("Harbour", StartApp.visibleText(list));
        // Only one location is left in storage, so Harbour was saved, not just listed.
        assertEquals(1, new ESLocation().queryByExample().size());

        // Position 0 is now Harbour, so its view is the one opened.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity opened = TestApp.next(screen);
        assertEquals("Harbour 52.37,4.89", StartApp.visibleText(opened.findViewById(android.R.id.content)));
    }
}
