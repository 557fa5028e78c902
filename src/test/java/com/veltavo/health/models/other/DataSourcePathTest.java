/*
 * Checks that DataSourcePath splits a slash-separated string into database, table and column
 * parts, that a leading slash is optional, and that the column is null when only two parts are
 * given.
 */
package com.veltavo.health.models.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataSourcePathTest {

    @Test
    public void leadingSlashIsOptional() {
        DataSourcePath withSlash = new DataSourcePath("/DH Page/articles/url");
        DataSourcePath without = new DataSourcePath("DH Page/articles/url");

        assertEquals("DH Page", withSlash.getDatabase());
        assertEquals("articles", withSlash.getTable());
        assertEquals("url", withSlash.getColumn());
        // The two spellings must also compare equal as objects, not only give the same getter
        // values.
        assertEquals(withSlash, without);
    }

    @Test
    public void missingColumnIsNull() {
        // A purely numeric first part is still kept as the database name string.
        DataSourcePath path = new DataSourcePath("1368/articles");

        assertEquals("1368", path.getDatabase());
        assertEquals("articles", path.getTable());
        assertNull(path.getColumn());
    }
}
