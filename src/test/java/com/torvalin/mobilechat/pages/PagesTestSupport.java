package com.torvalin.mobilechat.pages;

import static com.torvalin.mobilechat.AppTestSupport.waitUntil;

import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvalin.mobilechat.AppTestSupport;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.staticobjects.MessageDaoSingleton;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.stubs.StubServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/** The app logged in to the in-process stub server, its main screen and its pages. */
final class PagesTestSupport {
    final AppTestSupport app;

    PagesTestSupport() throws Exception {
        // The process-wide singletons outlive a test in Robolectric's class loader: start each test as a new process.
        for (Class<?> singleton : new Class<?>[]{MessagesStatic.class, MessageDaoSingleton.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MobileChatApplication.NotificationMessageID = "";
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

    /** A pull on the page's list: the spinner starts and the page's refresh runs; returns once the spinner stops. */
    static void pull(AbstractPage page) {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);
        page.refreshData(true); // what AbstractPage's refresh listener does
        waitUntil(() -> !swipe.isRefreshing());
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
        app.stop();
    }
}
