/*
 * Helpers that every test uses to reach the app, all working on the AppResource singleton and the
 * main looper. load parses a definition string into AppResource and opens its local databases.
 * show builds the activity intent for a view id, and start and next create activities through
 * Robolectric and then drain the main looper. idle, await and settle run that looper under
 * wall-clock limits, and find walks the view tree. Because show reads whatever App load last
 * built, load must come before show.
 */
package com.veltavo.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.parsers.AppParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Tests' way into the app: an app definition of their own, read by the app's parser, and its
 * views shown as the app shows them.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the stand-in content server (stubs/server) once; from then on every http URL, whatever
     * its host, is fetched from it. Returns its port.
     */
    public static int server() {
        return server.ContentServer.start();
    }

    /**
     * Builds the App from the definition, as the launch does from the shipped one, and opens the
     * local data sources whose files exist, as the launch does.
     */
    public static App load(String definition) {
        // The server is started before parsing so that any http request made while the definition
        // loads is answered by it.
        server();
        AppResource resource = AppResource.getInstance();
        // AppResource is one shared instance, so it is reset before the new definition is parsed
        // into it.
        resource.resetApp();
        AppParser.parseXML(resource, new ByteArrayInputStream(definition.getBytes(StandardCharsets.UTF_8)));
        for (LocalDataSource source : AppResource.getLocalDataSources()) {
            // Only sources whose database file already exists are opened; a test that writes the
            // file later opens the source itself.
            if (new File(source.getDatabasePath()).exists()) {
                source.openDatabase();
            }
        }
        return resource.getApp();
    }

    /** Loads the definition file and shows one of its views. */
    public static AppViewControllerActivity show(String definitionFile, String viewId) throws IOException {
        load(new String(Files.readAllBytes(Paths.get(definitionFile)), StandardCharsets.UTF_8));
        return show(viewId);
    }

    /** Shows the view with that id, as a view_change does. */
    public static AppViewControllerActivity show(String viewId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppViewControllerActivity.class);
        // The view id travels in the "view" extra of the intent.
        intent.putExtra("view", viewId);
        return (AppViewControllerActivity) start(intent);
    }

    /** Starts the activity the intent names, and runs what it posts. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Activity start(Intent intent) {
        try {
            // The class comes from the intent's component name; a name that cannot be loaded
            // surfaces as IllegalStateException.
            Class<? extends Activity> type = (Class) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume and makes it visible
            // before the posted work is drained.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that the given one started, started in turn; null if none. */
    public static Activity next(Activity from) {
        // The looper is drained first so that intents the activity posts are recorded. Only the
        // activity's own shadow is asked, not the application's.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (where background fetches post their results) until done is true; at most 10 s. */
    public static boolean await(BooleanSupplier done) {
        // Returns false on timeout or interrupt instead of failing, and leaves the assertion to
        // the caller.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until nothing has been posted to it for 3 seconds (at most 10 s). */
    public static void settle() {
        // quiet is reset each time work is found. For example, with posts at 0, 1 and 2 s the loop
        // ends near 5 s, and it ends at 10 s if posts never stop.
        long quiet = System.currentTimeMillis();
        long end = quiet + 10000;
        while (System.currentTimeMillis() - quiet < 3000 && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                idle();
                quiet = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The first view of that type under view, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The root is tested before its children, so a matching root is returned without searching
        // below it.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
