/*
 * Tests the sign-in and chat comment screens of a sign-in app definition by typing into the
 * screens' EditTexts and firing their editor actions. Each test then waits with ChatTest.await on
 * a condition over the dictionary, the started activities or the latest alert dialog. The sign-in
 * result is kept as "token" in DictMgr, and the comment screen's result is read back from
 * "posted". Both keys are cleared before each test because the dictionary persists between tests.
 */
package com.veltavo.health.controllers.blocks;

import static com.veltavo.health.controllers.blocks.ChatTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** nbcLogin and nbcChatComment of apps/signin.xml against the stand-in sign-in service. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String APP = "src/test/resources/apps/signin.xml";

    @Before
    public void signOut() {
        // Without this, a token left by the signed-in test would let the token-less comment test
        // post.
        DictMgr.getInstance().removeDictValueForKey("token");
        DictMgr.getInstance().removeDictValueForKey("posted");
    }

    @Test
    public void aSignedInReaderCommentsWithTheToken() throws Exception {
        TestApp.server();
        // The account is registered before the login so that the sign-in succeeds.
        server.Accounts.addAccount("reader@example.org", "open sesame");
        AppViewControllerActivity login = TestApp.show(APP, "1");
        ((EditText) login.findViewById(R.id.EditText01)).setText("reader@example.org");
        EditText password = login.findViewById(R.id.EditText02);
        password.setText("open sesame");
        // The GO action on the password field submits the login. Success is observed as the next
        // screen starting.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Kept so that the comment test can check that the posted value equals this same token.
        String token = DictMgr.getInstance().getDictValueForKey("token");
        assertTrue(token.length() > 0);

        AppViewControllerActivity comment = (AppViewControllerActivity) TestApp.next(login);
        EditText field = comment.findViewById(R.id.chatCommentEditText);
        field.setText("Great show");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The field is disabled while the comment is being sent. It is checked again after
        // "posted" matches the token, when it must be enabled once more.
        assertFalse(field.isEnabled());
        await(() -> token.equals(DictMgr.getInstance().getDictValueForKey("posted")));
        assertTrue(field.isEnabled());
    }

    @Test
    public void aFailedLoginShowsTheServiceMessageAndKeepsNoToken() throws Exception {
        AppViewControllerActivity login = TestApp.show(APP, "1");
        EditText email = login.findViewById(R.id.EditText01);
        EditText password = login.findViewById(R.id.EditText02);
        email.setText("stranger@example.org");
        // The first attempt has no password, and the loading layer staying GONE shows that no
        // request was made.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(View.GONE, login.findViewById(R.id.loading_layer).getVisibility());

        password.setText("guess");
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        // With a password, the e-mail field is disabled until the service answers. The failure
        // then re-enables it, shows the service's message, and stores neither a token nor a next
        // screen.
        assertFalse(email.isEnabled());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong e-mail or password.", shadowOf(alert).getMessage().toString());
        assertTrue(email.isEnabled());
        assertNull(DictMgr.getInstance().getDictValueForKey("token"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aCommentWithoutATokenIsRefusedAndAnEmptyOneIsNotSent() throws Exception {
        AppViewControllerActivity comment = TestApp.show(APP, "2");
        EditText field = comment.findViewById(R.id.chatCommentEditText);
        // An empty comment leaves the field enabled, which shows that nothing was sent.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(field.isEnabled());

        field.setText("Anyone here?");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Text without a token is refused with an alert, and "posted" stays unset.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please sign in to comment.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(field.isEnabled());
        assertNull(DictMgr.getInstance().getDictValueForKey("posted"));
    }
}
