/*
 * Exercises the request bookkeeping that BaseSocketCommunicationAPI keeps for the socket. Each
 * send registers a CallbackRunnable under a request id. handleResult later matches a reply to that
 * id, hands a success payload to deliverSuccessResponse or an error to the listener's
 * onResponseError, and forgets the id. The tests feed replies straight into handleResult instead
 * of waiting for a server. They also cover id allocation, duplicate ids, timeouts, destroyed
 * owners and removed listeners.
 */
package com.torvalin.cvs_communication.socket.singleton;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseSocketCommunicationAPITest {

    /**
     * Smallest request the API can send, with a fixed token and the MOBILE_PERMISSIONS alias.
     */
    static class Req extends CvsSocketRequest {
        Req() {
            super("tok", CvsSocketConst.MethodAlias.MOBILE_PERMISSIONS);
        }
    }

    /**
     * Collects every onResponseError call as requestId:error; the latch lets a test block until
     * the first error arrives, as the timeout test does.
     */
    static class Recorder implements BaseSocketCommunicationAPI.RequestListener {
        final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch errorLatch = new CountDownLatch(1);

        @Override
        public void onResponseError(int requestId, String error) {
            errors.add(requestId + ":" + error);
            errorLatch.countDown();
        }
    }

    /** The smallest concrete API: it records what reaches deliverSuccessResponse. */
    static class Api extends BaseSocketCommunicationAPI<BaseSocketCommunicationAPI.RequestListener> {
        final List<String> delivered = new ArrayList<>();
        boolean failDelivery;

        /**
         * Returns what sendToSocketAsJSON returns: the id the request is registered under, or -1
         * when it is refused. failDelivery makes the callback throw so the error path can be
         * tested.
         */
        int send(CvsSocketRequest request, RequestListener listener, LifecycleOwner owner) {
            return sendToSocketAsJSON(request, new CallbackRunnable<RequestListener>(listener, owner) {
                @Override
                public void deliverSuccessResponse(String message, RequestListener l, int requestId) {
                    if (failDelivery) throw new IllegalStateException("listener broke");
                    delivered.add(requestId + ":" + message);
                }
            });
        }
    }

    /**
     * Lifecycle owner whose state each test sets by hand through its registry.
     */
    static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    private final Api api = new Api();
    private final Recorder listener = new Recorder();

    @Before
    public void buildSocket() {
        // Every test builds the socket singleton first, since sending goes through it; replies in
        // these tests come only from handleResult calls.
        new SocketSingleton.Builder().setContext(RuntimeEnvironment.getApplication())
                .setEnvironment(CvsWebEnvironment.create("http", "ws", null, "127.0.0.1:9", "l3")).buildSingleton();
    }

    @Test
    public void replyGoesToItsRequestOnceAndAFailedReplyToOnResponseError() {
        Req ok = new Req();
        int id = api.send(ok, listener, null);
        // The allocated id is also written into the request as its methodId.
        assertEquals(id, (int) ok.getMethodId());

        // A data payload counts as success and is delivered; a second reply to the same id returns
        // false because the first one removed the entry.
        assertTrue(api.handleResult(id, "{\"data\":{\"item\":1}}"));
        assertFalse(api.handleResult(id, "OK"));
        assertEquals(Collections.singletonList(id + ":{\"data\":{\"item\":1}}"), api.delivered);

        int failed = api.send(new Req(), listener, null);
        // A payload that is neither OK nor a data object still returns true, but it goes to
        // onResponseError with the payload as the error text and never reaches delivered.
        assertTrue(api.handleResult(failed, "NOT_ALLOWED"));
        assertEquals(Collections.singletonList(failed + ":NOT_ALLOWED"), listener.errors);
        assertFalse(api.handleResult(failed, "OK"));
        assertEquals(1, api.delivered.size());
    }

    @Test
    public void requestIdsSkip7And77AndPendingIdsAndStayBelow100() {
        int pending = api.send(new Req(), listener, null);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 250; i++) {
            // nextRequestID(0) draws from 1 to 99 except 7, 77 and the id still pending from send;
            // 99 minus those 3 leaves 96 values, and 250 draws must hit all of them.
            int id = api.nextRequestID(0);
            assertTrue(String.valueOf(id), id >= 1 && id <= 99);
            seen.add(id);
        }
        assertFalse(seen.contains(7));
        assertFalse(seen.contains(77));
        assertFalse(seen.contains(pending));
        assertEquals(96, seen.size());
        // An offset shifts the range, so offset 200 gives an id from 201 to 299.
        int withOffset = api.nextRequestID(200);
        assertTrue(withOffset > 200 && withOffset < 300);
    }

    @Test
    public void presetIdIsKeptAndADuplicatePendingIdIsRefused() {
        Req first = new Req();
        // A preset methodId is used as the request id rather than replaced.
        first.setMethodId(345);
        assertEquals(345, api.send(first, listener, null));

        Req second = new Req();
        second.setMethodId(345);
        // Reusing an id that is still pending returns -1 and reports non-unique requestId![345] to
        // the listener, while the first request stays registered.
        assertEquals(-1, api.send(second, listener, null));
        assertEquals(1, listener.errors.size());
        assertTrue(listener.errors.get(0).contains("non-unique requestId![345]"));
        assertTrue(api.handleResult(345, "OK"));
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        Req req = new Req();
        // With a 30 ms timeout and no reply, the listener gets REQUEST_TIMEOUT and the entry is
        // gone, so a later reply is refused.
        req.setTimeout(30L);
        int id = api.send(req, listener, null);

        assertTrue(listener.errorLatch.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(id + ":REQUEST_TIMEOUT"), listener.errors);
        assertFalse(api.handleResult(id, "OK"));
    }

    @Test
    public void destroyedOwnerOrRemovedListenerDropsPendingRequests() {
        Owner owner = new Owner();
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        int byOwner = api.send(new Req(), listener, owner);
        // Runs what the send queued on the main looper before the owner is destroyed; destroying
        // it must then drop the pending request.
        shadowOf(Looper.getMainLooper()).idle();
        owner.registry.setCurrentState(Lifecycle.State.DESTROYED);
        assertFalse(api.handleResult(byOwner, "OK"));

        int a = api.send(new Req(), listener, null);
        int b = api.send(new Req(), listener, null);
        int other = api.send(new Req(), new Recorder(), null);
        // Removing a listener drops every request it sent, here a and b, but leaves a request from
        // another listener answerable.
        api.removeListener(listener);
        assertFalse(api.handleResult(a, "OK"));
        assertFalse(api.handleResult(b, "OK"));
        assertTrue(api.handleResult(other, "OK"));
        assertEquals(Collections.singletonList(other + ":OK"), api.delivered);
    }

    @Test
    public void exceptionWhileDeliveringBecomesAnError() {
        api.failDelivery = true;
        int id = api.send(new Req(), listener, null);
        // An exception from deliverSuccessResponse is caught: handleResult still returns true and
        // the exception's text goes to onResponseError.
        assertTrue(api.handleResult(id, "OK"));
        assertEquals(1, listener.errors.size());
        assertTrue(listener.errors.get(0).startsWith(id + ":java.lang.IllegalStateException: listener broke"));
    }
}
