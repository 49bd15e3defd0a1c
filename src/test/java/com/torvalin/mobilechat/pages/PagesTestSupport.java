package com.torvalin.mobilechat.pages;

import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.AppTestSupport;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

/** The app logged in to the in-process stub server, its main screen and its pages. */
final class PagesTestSupport {
    final AppTestSupport app;

    PagesTestSupport() throws Exception {
        app = new AppTestSupport();
    }

    StubServer server() {
        return app.server;
    }

    /** Logs the user in through the launcher and opens the main screen, as the app does. */
    MainActivity mainScreen(String login, String password) {
        app.logIn(login, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page the main screen shows for a bottom navigation item. */
    static <T extends AbstractPage> T page(MainActivity activity, int navigationId, Class<T> type) {
        activity.findViewById(navigationId).performClick();
        ViewGroup content = activity.findViewById(R.id.llContent);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A pull on the page's list: the spinner starts and, as at the end of the pull's animation, the layout calls its
     *  refresh listener; returns once the spinner stops. */
    static void pull(AbstractPage page) {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
    }

    /** The next activity of that class the app starts (Robolectric keeps one list for the app; others are skipped). */
    static Intent started(Activity activity, Class<?> type) {
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(activity).peekNextStartedActivity()) != null && !type.getName().equals(next.getComponent().getClassName())) {
                shadowOf(activity).getNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity of that class started for a result, with its request code. */
    static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> type) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && !type.getName().equals(next.intent.getComponent().getClassName()));
        return next;
    }

    /** The page holding a view (a contacts tab for its list). */
    static AbstractPage pageOf(View view) {
        View v = view;
        while (!(v instanceof AbstractPage)) v = (View) v.getParent();
        return (AbstractPage) v;
    }

    /** Makes the stub server answer a socket alias with the handler; returns the handler it had. */
    @SuppressWarnings("unchecked")
    StubServer.Handler answer(String alias, StubServer.Handler handler) throws Exception {
        Field aliases = StubServer.class.getDeclaredField("aliases");
        aliases.setAccessible(true);
        return ((Map<String, StubServer.Handler>) aliases.get(app.server)).put(alias, handler);
    }

    void stop() {
        // closed on purpose first: a socket the stopped server drops would reconnect during the next test
        SocketSingleton.getInstance().stopWebSocket(true);
        app.stop();
    }
}
