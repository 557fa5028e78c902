/*
 * Tests the rules remote feeds rest on, below the level of screens. The query helper loads an app
 * with one remote source (id 9, named news) and one table called articles, and returns that
 * table's manager. Fetch then either adds a delegate, which starts the first request, or runs a
 * follow-up call, and polls until the manager reports READY. Every Delegate writes its callbacks,
 * tagged with the thread they arrived on, into the shared mHeard list, so a test can check the
 * order of replies across all its fetches. The last test reads rows directly through XmlDocument
 * and RemoteDataObject.
 */
package com.veltavo.health.datasource.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.veltavo.health.AppResource;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.QueryDelegate;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.parsers.XmlDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The rules remote feeds rest on: URLs with filters and offsets, row reading, paging. */
@RunWith(RobolectricTestRunner.class)
public class RemoteQueryRulesTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> mHeard = new ArrayList<>();

    @Test
    public void filtersFillPlaceholdersOrAreAppendedAndOffsetsCountRowsOrPages() {
        // item offsets, a [[category]] placeholder
        RemoteQueryMgr items = query("setOffset='item' setStartIndex='0'",
                "articles.xml?category=[[category]]&amp;size=3&amp;offset=[[setIndex]]", "/feed/item", "/feed/total");
        // The category value fills the placeholder in the URL. With item offsets from 0 and size
        // 3, the first request uses offset 0 and returns ids 1, 5 and 9.
        items.addQueryFilterWithPath(new DataSourcePath("/news/articles/category"), "Heart");
        assertEquals("1 5 9", ids(fetch(items, null)));
        assertTrue(items.hasMoreResults());
        // The next request uses offset 3, the number of rows already read. It appends id 12, after
        // which the count read from countPath is reached.
        assertEquals("1 5 9 12", ids(fetch(items, items::fetchMoreResults)));
        assertFalse(items.hasMoreResults());

        // set offsets from 1, an appended filter with a space, JSON
        RemoteQueryMgr pages = query("setOffset='set' setStartIndex='1' representation='json'",
                "articles.json?size=1&amp;page=[[setIndex]]", "/root/feed/item", "/root/feed/total");
        // The URL has no placeholder for q, so the filter is added as a parameter, and its space
        // has to survive encoding. With set offsets from 1 and size 1, the pages requested are 1
        // and then 2.
        pages.addQueryFilterWithPath(new DataSourcePath("/news/articles/q"), "blood pressure");
        assertEquals("1", ids(fetch(pages, null)));
        assertEquals("1 5", ids(fetch(pages, pages::fetchMoreResults)));
        assertFalse(pages.hasMoreResults());

        // POST: the query string becomes form fields
        RemoteQueryMgr post = query("method='post'", "articles.xml?size=5", "/feed/item", "");
        // The author filter joins size=5 among the form fields, and 2 articles match.
        post.addQueryFilterWithPath(new DataSourcePath("/news/articles/author"), "Tom Baker");
        assertEquals("2 6", ids(fetch(post, null)));
        // each reply reaches the delegates once, on the main thread
        assertEquals(List.of("update main", "append main", "update main", "append main", "update main"), mHeard);
    }

    @Test
    public void aFilterWithoutCriteriaFillsItsPlaceholderOrParameterWithNothing() {
        RemoteQueryMgr items = query("", "articles.xml?category=[[category]]&amp;size=3", "/feed/item", "/feed/total");
        // Null criteria leave the category placeholder empty and add an empty q, and the feed
        // returns no rows for that request.
        items.addQueryFilterWithPath(new DataSourcePath("/news/articles/category"), null);
        items.addQueryFilterWithPath(new DataSourcePath("/news/articles/q"), null);
        assertEquals("", ids(fetch(items, null)));
    }

    @Test
    public void managersAreFoundByTheKeyTheyAreLookedUpByAndNoneGivesNull() {
        // Only the app load matters here; it makes data source 9 exist.
        query("", "articles.xml?size=3", "/feed/item", "");
        RemoteDataSource news = (RemoteDataSource) AppResource.getDataSourceByID("9");
        HashMap<String, String> table = new HashMap<>();
        table.put("name", "articles");
        table.put("path", "/feed/item");
        // The table is added after load under a name that differs from its own. Asking twice for
        // that name returns the same manager object.
        news.putPrimaryTableByName("latest", new RemotePrimaryTable(table));
        assertSame(news.getQueryMgrWithTableName("latest"), news.getQueryMgrWithTableName("latest"));
        // An unknown path or id gives null rather than an exception.
        assertNull(AppResource.getRemoteQueryMgrWithDataSourcePath(new DataSourcePath("/news/none")));
        assertNull(AppResource.getLocalDataSourceByID("none"));
    }

    @Test
    public void eachSecondaryTableHearsThePrimaryTablesUpdates() {
        // Both secondary tables name articles as their primary, so they share its fetched
        // document.
        TestApp.load("<app id='1' xv='1'><dataSource type='remote' id='9' name='news' "
                + "url='http://feeds.veltavo.example/feeds/articles.xml?size=3'>"
                + "<table name='articles' path='/feed/item'><field name='id' path='id'/></table>"
                + "<table name='ids' primary='articles' path='/feed/item'><field name='id' path='id'/></table>"
                + "<table name='titles' primary='articles' path='/feed/item'><field name='title' path='title'/></table>"
                + "</dataSource></app>");
        RemoteQueryMgr articles = (RemoteQueryMgr) AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("/news/articles"));
        fetch(articles, null);
        QueryMgr ids = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("/news/ids"));
        // Both secondaries get delegates, and the ids table's current results are kept so the
        // refresh can be compared against them.
        ids.addDelegate(new Delegate());
        AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("/news/titles")).addDelegate(new Delegate());
        QueryResults before = ids.getCurrentQueryResults();

        // Refreshing the primary replaces the secondary's results object, which shows the
        // secondary heard the update.
        fetch(articles, articles::refresh);
        assertNotSame(before, ids.getCurrentQueryResults());
    }

    @Test
    public void withoutATotalPagingGoesOnUntilAnEmptyPage() {
        // With no countPath the manager cannot know the total, so it keeps offering more pages.
        RemoteQueryMgr mgr = query("setOffset='item' setStartIndex='0'", "articles.xml?size=5&amp;offset=[[setIndex]]",
                "/feed/item", "");
        fetch(mgr, null);
        fetch(mgr, mgr::fetchMoreResults);
        // Offsets 0, 5 and 10 return 5, 5 and 2 rows, so the third fetch brings the total to 12
        // and more are still offered.
        assertEquals(12, fetch(mgr, mgr::fetchMoreResults).getCount());
        assertTrue(mgr.hasMoreResults());
        // Offset 15 returns an empty page. The count stays 12, and only now does hasMoreResults
        // turn false.
        assertEquals(12, fetch(mgr, mgr::fetchMoreResults).getCount());
        assertFalse(mgr.hasMoreResults());
    }

    @Test
    public void rowsAreReadByXPathFromXmlAndJson() {
        // The JSON is read as XML: the top array becomes /root/item elements, a space in a key
        // becomes an underscore, and a key starting with a digit gets a leading underscore.
        XmlDocument json = new XmlDocument("[{\"a b\":1,\"2nd\":true,\"tags\":[[\"x\",\"y\"],\"z\"]},{\"a b\":null}]", true);
        assertEquals("1", json.getStringForXPath("/root/item[1]/a_b"));
        assertEquals("true", json.getStringForXPath("/root/item[1]/_2nd"));
        // The nested array is flattened into sibling tags elements: x, y, z. That gives a count of
        // 3, with y second.
        assertEquals(3, json.getIntForXPath("count(/root/item[1]/tags)"));
        assertEquals("y", json.getStringForXPath("/root/item[1]/tags[2]"));
        // A JSON null reads as an empty string.
        assertEquals("", json.getStringForXPath("/root/item[2]/a_b"));
        // Text that is not XML gives a document in which counts are 0, rather than an error.
        assertEquals(0, new XmlDocument("Sign-in required").getIntForXPath("count(/feed/item)"));

        XmlDocument xml = new XmlDocument("<feed><total>7</total><item><date>2011-03-02</date></item>"
                + "<item><date>2011-03-04</date><tags><tag>a</tag><tag>b</tag></tags></item></feed>");
        HashMap<String, RemoteField> fields = new HashMap<>();
        // A relative path is read under the row path, and the pattern's first group is kept, so
        // 2011-03-04 gives 2011.
        fields.put("year", field("year", "date", "(\\d+)-"));
        // An absolute path ignores the row, and count(//tag) counts the whole document, giving 2
        // here.
        fields.put("total", field("total", "/feed/total", ""));
        fields.put("tags", field("tags", "count(//tag)", ""));
        // A pattern that does not match, and a key with no field, both give an empty string.
        fields.put("none", field("none", "date", "x(\\d)"));
        RemoteDataObject row = new RemoteDataObject(xml, fields, "/feed/item[2]");
        assertEquals("2011", row.getObjectForKey("year"));
        assertEquals("7", row.getObjectForKey("total"));
        assertEquals("2", row.getObjectForKey("tags"));
        assertEquals("", row.getObjectForKey("none"));
        assertEquals("", row.getObjectForKey("unknown"));
    }

    private static RemoteField field(String name, String path, String pattern) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("name", name);
        attributes.put("path", path);
        attributes.put("pattern", pattern);
        return new RemoteField(attributes);
    }

    private static RemoteQueryMgr query(String sourceAttributes, String file, String rowPath, String countPath) {
        // The source attributes are spliced into the dataSource element. The countPath attribute
        // is always written, even when it is empty.
        TestApp.load("<app id='1' xv='1'><dataSource type='remote' id='9' name='news' " + sourceAttributes
                + " url='http://feeds.veltavo.example/feeds/" + file + "'><table name='articles' path='" + rowPath
                + "' countPath='" + countPath + "'><field name='id' path='id'/></table></dataSource></app>");
        return (RemoteQueryMgr) AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("/news/articles"));
    }

    /** Starts a fetch (addDelegate, or the given call) and waits for the manager to be ready. */
    private QueryResults fetch(RemoteQueryMgr mgr, Runnable call) {
        // Adding the first delegate is what starts the initial request.
        if (call == null) {
            mgr.addDelegate(new Delegate());
        } else {
            call.run();
        }
        // The assertion fails if the manager never reaches READY within the wait.
        assertTrue(TestApp.await(() -> mgr.getQueryStateStatus() == QueryMgr.QueryStateStatus.READY));
        return mgr.getCurrentQueryResults();
    }

    private static String ids(QueryResults results) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < results.getCount(); i++) {
            ids.append(i == 0 ? "" : " ").append(results.getRowAtIndex(i).getObjectForKey("id"));
        }
        return ids.toString();
    }

    private class Delegate implements QueryDelegate {
        /**
         * Every delegate reports the same id.
         */
        public int getDelegateId() {
            return 1;
        }

        private void heard(String what) {
            // The thread is told apart by comparing the current looper with the main looper.
            mHeard.add(what + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " background"));
        }

        public void didFinishUpdateWithResults(QueryMgr queryMgr, QueryResults results) {
            heard("update");
        }

        public void didFailUpdateWithError(QueryMgr queryMgr, Exception exceptionError) {
            heard("failed");
        }

        public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults results) {
            heard("append");
        }

        public void didFailAppendWithError(QueryMgr queryMgr, String exceptionError) {
            heard("append failed");
        }

        public void queryMgrDidBeginUpdate(QueryMgr queryMgr) {
        }

        public void queryMgrDidBeginAppend(QueryMgr queryMgr) {
        }
    }
}
