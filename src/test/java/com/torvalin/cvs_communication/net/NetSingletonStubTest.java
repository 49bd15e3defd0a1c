/*
 * Drives NetSingleton's HTTP calls against the stub chat server that StubChat.start brings up
 * before each test: password login, remember-me login and file upload. Password logins come back
 * from StubChat.authenticate as either a LoginResponse or an ErrorResponse and are cast to the
 * expected one. The remember-me and upload calls report through listeners instead, so those tests
 * wait on StubChat.await before asserting.
 */
package com.torvalin.cvs_communication.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.torvalin.cvs_communication.R;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.StubChat;
import com.torvalin.cvs_communication.net.models.fileupload.FileUploadResponse;
import com.torvalin.cvs_communication.net.models.login.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetSingletonStubTest {

    @Before
    public void setUp() throws Exception {
        StubChat.start();
    }

    @Test
    public void logInWithGoodPasswordGivesTheSession() {
        // The cast to LoginResponse is the success case; a refused login comes back as an
        // ErrorResponse, as the next test shows.
        LoginResponse response = (LoginResponse) StubChat.authenticate("anna", "anna123");

        LoginResponse.Item item = response.data.item;
        assertEquals("1", item.result);
        assertEquals("101", item.chatid);
        assertEquals("Anna Kovac", item.UserFirstLastName);
        // Token and cookie are checked only for being non-empty, not for any particular value.
        assertFalse(item.authToken.isEmpty());
        assertFalse(item.loginCookie.isEmpty());
    }

    @Test
    public void logInWithWrongPasswordFailsWithTheLocalizedReason() {
        ErrorResponse error = (ErrorResponse) StubChat.authenticate("anna", "wrong");

        // denydesc keeps the server's code, while description holds the text of the string
        // resource named websocket_ plus that code, here
        // websocket_INVALID_LOGIN_USERNAME_PASSWORD.
        assertEquals("INVALID_LOGIN_USERNAME_PASSWORD", error.data.item.denydesc);
        assertNotEquals("1", error.data.item.result);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.websocket_INVALID_LOGIN_USERNAME_PASSWORD),
                error.data.item.description);
    }

    @Test
    public void rememberMeCookieGivesAFreshSession() {
        // The first login leaves bor's session in place, and the remember-me call then logs in
        // again from that state with locale en-US.
        LoginResponse.Item first = StubChat.logIn("bor", "bor123");
        AtomicReference<LoginResponse> again = new AtomicReference<>();
        NetSingleton.getInstance().userLoginRememberMeToken(RuntimeEnvironment.getApplication(), "en-US",
                new NetSingleton.RequestListener<LoginResponse>() {
                    @Override
                    public void responseOk(LoginResponse response) {
                        again.set(response);
                    }

                    @Override
                    public void responseFail(VolleyError volleyError, ErrorResponse errorResponse) {
                        // Any failure ends the test, with the server's deny code as the message.
                        throw new AssertionError(errorResponse.data.item.denydesc);
                    }
                });
        StubChat.await(() -> again.get() != null);

        // The new session belongs to the same user (chat id 102) but carries a different auth
        // token, while StaticObject.mGUID must still equal the token from the first login.
        assertEquals("102", again.get().data.item.chatid);
        assertNotEquals(first.authToken, again.get().data.item.authToken);
        assertTrue(StaticObject.mGUID.equals(first.authToken));
    }

    @Test
    public void uploadOfAMissingFileFailsOnceAndSendsNothing() throws Exception {
        StubChat.logIn("anna", "anna123");
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg");
        AtomicReference<VolleyError> error = new AtomicReference<>();
        AtomicInteger errors = new AtomicInteger();
        AtomicReference<FileUploadResponse> uploaded = new AtomicReference<>();
        // The error listener counts every call, and a success, if any, lands in uploaded.
        NetSingleton.getInstance().uploadCvsFile(missing.getPath(), e -> {
            errors.incrementAndGet();
            error.set(e);
        }, uploaded::set);
        StubChat.await(() -> error.get() != null);
        // After the first error the test holds on for about one more second, so a late second
        // error or a late success would still be seen by the assertions below.
        long end = System.currentTimeMillis() + 1000;
        StubChat.await(() -> System.currentTimeMillis() > end);

        // The failure must come from the missing file itself, be reported exactly once and produce
        // no upload response.
        assertTrue(error.get().getCause() instanceof FileNotFoundException);
        assertEquals(1, errors.get());
        assertNull(uploaded.get());
    }
}
