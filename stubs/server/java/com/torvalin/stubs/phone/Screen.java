/*
 * Part of the phone stand-in (see Phone.java): the screen. It lists the windows in front (the top activity's window,
 * its dialogs and pop-ups, the status bar's notifications, toasts, the keyboard, outside apps), prints their visible
 * views as text, finds a view by id name or by its text, draws each frame of the display and a picture of the screen.
 */
package com.torvalin.stubs.phone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

final class Screen {

    /** A window on the screen: its root view and what kind it is. */
    static final class Window {
        final View root;
        final String kind;

        Window(View root, String kind) {
            this.root = root;
            this.kind = kind;
        }
    }

    /** A view found on the screen, or a notification. */
    static final class Found {
        final View view;
        final StatusBarNotification notification;

        Found(View view, StatusBarNotification notification) {
            this.view = view;
            this.notification = notification;
        }
    }

    private final Phone phone;
    private int toastsSeen;
    private final List<Object[]> toasts = new ArrayList<>();
    private Canvas display;

    Screen(Phone phone) {
        this.phone = phone;
    }

    /**
     * One frame of the display: the windows in front that changed since the last one are drawn at the frame's time. View
     * animations advance only here, as on a phone, and end with their views' onAnimationEnd.
     */
    void frame() {
        for (Window window : windows()) {
            if (!window.root.isDirty()) continue;
            if (display == null) {
                DisplayMetrics metrics = phone.app.getResources().getDisplayMetrics();
                display = new Canvas(Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
            }
            // Android starts a frame from the Choreographer's vsync callback and takes the frame
            // time from it; here the drawing time in the root's attach info is set directly to the
            // current uptime, and only the windows whose root is dirty are drawn into one shared
            // canvas that is never cleared or shown.
            ReflectionHelpers.setField(ReflectionHelpers.getField(window.root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            window.root.draw(display);
        }
    }

    /** The windows of the top activity, bottom to top; empty when an outside app or the home screen is in front. */
    List<Window> windows() {
        List<Window> windows = new ArrayList<>();
        Tasks.Entry top = phone.tasks.top();
        if (!phone.tasks.inFront || top == null || top.controller == null) return windows;
        Activity activity = top.activity();
        View decor = activity.getWindow().peekDecorView();
        Set<IBinder> tokens = new HashSet<>();
        tokens.add(activity.getActivityToken());
        if (decor != null && decor.getWindowToken() != null) tokens.add(decor.getWindowToken());
        List<View> views = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        boolean grew = true;
        List<View> members = new ArrayList<>();
        while (grew) {
            grew = false;
            for (View view : views) {
                if (members.contains(view)) continue;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                IBinder token = lp instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) lp).token : null;
                if (view == decor || (token != null && tokens.contains(token)) || activityOf(view.getContext()) == activity) {
                    members.add(view);
                    if (view.getWindowToken() != null) tokens.add(view.getWindowToken());
                    grew = true;
                }
            }
        }
        // the activity's window is the base; its dialogs and pop-ups lie above it in the order they were added
        views.remove(decor);
        views.add(0, decor);
        for (View view : views) {
            if (!members.contains(view) || view.getVisibility() != View.VISIBLE || !view.isAttachedToWindow()) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            String kind;
            if (view == decor) {
                kind = "activity";
            } else if (lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                kind = "popup";
            } else if (lp.type == WindowManager.LayoutParams.TYPE_TOAST) {
                kind = "toast";
            } else {
                kind = "dialog";
            }
            windows.add(new Window(view, kind));
        }
        return windows;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The screen as text. */
    String text() {
        StringBuilder sb = new StringBuilder();
        Tasks.Entry top = phone.tasks.top();
        for (String crash : phone.crashes()) {
            sb.append("crash: ").append(crash).append('\n');
        }
        if (phone.badge > 0) sb.append("launcher: the app's icon shows ").append(phone.badge).append('\n');
        for (StatusBarNotification n : notifications()) {
            sb.append("notification: ").append(notificationText(n)).append('\n');
        }
        if (!phone.tasks.inFront) {
            sb.append("home screen (the app is in the background; `open` opens it)\n");
        } else if (top == null) {
            sb.append("home screen (the app has no open activity; `open` starts it)\n");
        } else if (top.controller == null) {
            sb.append(outsideText(top));
        } else {
            Activity activity = top.activity();
            sb.append("activity: ").append(activity.getClass().getName());
            CharSequence title = activity.getTitle();
            if (title != null && title.length() > 0) sb.append(" \"").append(oneLine(title)).append('"');
            sb.append('\n');
            InputMethodManager imm = (InputMethodManager) phone.app.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (shadowOf(imm).isSoftInputVisible()) sb.append("keyboard: open\n");
            for (Window window : windows()) {
                sb.append("[").append(window.kind).append("]\n");
                dump(window.root, 1, sb);
            }
        }
        for (String toast : toasts()) {
            sb.append("toast: \"").append(toast).append("\"\n");
        }
        return sb.toString();
    }

    private String outsideText(Tasks.Entry top) {
        if ("permission".equals(top.outside)) {
            String[] names = top.intent.getStringArrayExtra(Tasks.EXTRA_PERMISSION_NAMES);
            StringBuilder what = new StringBuilder();
            for (String name : names == null ? new String[0] : names) {
                if (what.length() > 0) what.append(", ");
                what.append(name.substring(name.lastIndexOf('.') + 1));
            }
            CharSequence label = phone.app.getApplicationInfo().loadLabel(phone.app.getPackageManager());
            return "[system dialog] Allow " + label + " to use: " + what + "?\n  button \"Allow\"\n  button \"Don't allow\"\n";
        }
        if ("camera".equals(top.outside)) {
            return "outside app: the camera is open (`camera <image file>` takes a picture, `back` cancels)\n";
        }
        return "outside app: " + top.intent.toUri(0) + " (`back` returns to the app)\n";
    }

    private List<StatusBarNotification> notifications() {
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<StatusBarNotification> list = new ArrayList<>();
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) list.add(n);
        return list;
    }

    private static String notificationText(StatusBarNotification n) {
        Notification notification = n.getNotification();
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        return "\"" + oneLine(title) + "\" \"" + oneLine(text) + "\"";
    }

    /** Toasts that are still on the screen (short: 2 s, long: 3.5 s). */
    private List<String> toasts() {
        // Android queues toasts and shows them one at a time, each for its full length. Here only
        // the latest toast is read each time the count grows, so several toasts shown between two
        // calls leave just the last one. Toasts added on different calls can be listed together.
        // Their 2 s or 3.5 s are counted from this call, not from when the toast was shown.
        int shown = ShadowToast.shownToastCount();
        if (shown > toastsSeen) {
            Toast latest = ShadowToast.getLatestToast();
            long until = Phone.wallClock() + (latest.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
            toasts.add(new Object[] {ShadowToast.getTextOfLatestToast(), until});
            toastsSeen = shown;
        }
        List<String> list = new ArrayList<>();
        long now = Phone.wallClock();
        toasts.removeIf(t -> (Long) t[1] < now);
        for (Object[] t : toasts) list.add(String.valueOf(t[0]));
        return list;
    }

    static boolean onScreen(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    private void dump(View view, int depth, StringBuilder sb) {
        if (!onScreen(view)) return;
        String line = describe(view);
        if (line != null && view.getParent() instanceof View && ((View) view.getParent()).isSelected()) {
            line = line.replace(" selected", "");
        }
        if (line != null) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(line).append('\n');
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth, sb);
            }
        }
    }

    /** One line for a view the user can see something on or act on; null for a plain layout. */
    static String describe(View view) {
        String id = Phone.idName(view);
        StringBuilder sb = new StringBuilder();
        String cls = view.getClass().getSimpleName();
        if (cls.isEmpty()) cls = view.getClass().getSuperclass().getSimpleName();
        if (view.getClass().getName().contains("Snackbar")) cls = "snackbar " + cls;
        // a plain layout shows only when it takes touches (a swipe area); a view with an id shows when it is no layout
        boolean worth = view.isClickable() || view.isLongClickable() || view instanceof Checkable
                || view instanceof ProgressBar || cls.startsWith("snackbar") || hasTouchListener(view)
                || (id != null && (!(view instanceof ViewGroup) || view instanceof AdapterView
                || view.canScrollVertically(1) || view.canScrollVertically(-1) || view.canScrollHorizontally(1)
                || view.canScrollHorizontally(-1) || view.getClass().getName().contains("RecyclerView")));
        sb.append(id == null ? "-" : id).append(' ').append(cls);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0) {
                if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    text = "•".repeat(text.length());
                }
                sb.append(" \"").append(oneLine(text)).append('"');
                worth = true;
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                sb.append(" hint=\"").append(oneLine(tv.getHint())).append('"');
                worth = true;
            }
            if (view instanceof EditText) worth = true;
        }
        CharSequence description = view.getContentDescription();
        if (description != null && description.length() > 0) {
            sb.append(" desc=\"").append(oneLine(description)).append('"');
            worth = true;
        }
        if (!worth) return null;
        if (view instanceof Checkable && checkable(view)) sb.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
        if (!view.isEnabled()) sb.append(" disabled");
        if (view.isSelected()) sb.append(" selected");
        if (view instanceof EditText && view.isFocused()) sb.append(" focused");
        return sb.toString();
    }

    private static boolean hasTouchListener(View view) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            if (listeners == null) return false;
            java.lang.reflect.Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(listeners) != null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** A Checkable that can be checked now (a MaterialButton is Checkable but mostly not checkable). */
    private static boolean checkable(View view) {
        try {
            return (Boolean) view.getClass().getMethod("isCheckable").invoke(view);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return true;
        }
    }

    static String oneLine(CharSequence text) {
        if (text == null) return "";
        String s = text.toString().replace("\n", "\\n");
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }

    /**
     * Finds a view by id name or by "text" (its text, hint or description; exact first, then contained), the
     * topmost window first; name#n picks the n-th match. A "text" may also be a notification's title or text.
     */
    Found find(String spec) {
        int nth = 1;
        int hash = spec.lastIndexOf('#');
        if (hash > 0 && hash < spec.length() - 1 && spec.substring(hash + 1).matches("\\d+")
                && (!spec.startsWith("\"") || spec.lastIndexOf('"') < hash)) {
            nth = Integer.parseInt(spec.substring(hash + 1));
            spec = spec.substring(0, hash);
        }
        boolean byText = spec.startsWith("\"");
        String wanted = Words.unquote(spec);
        List<Window> windows = windows();
        for (int pass = 0; pass < (byText ? 2 : 1); pass++) {
            List<View> matches = new ArrayList<>();
            for (int w = windows.size() - 1; w >= 0; w--) {
                int flags = ((WindowManager.LayoutParams) windows.get(w).root.getLayoutParams()).flags;
                if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
                collect(windows.get(w).root, wanted, byText, pass == 1, matches);
                // a window that is not "touch modal" lets touches outside it reach the windows below
                if (!matches.isEmpty() || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) break;
            }
            if (matches.size() >= nth) return new Found(matches.get(nth - 1), null);
        }
        if (byText) {
            for (StatusBarNotification n : notifications()) {
                if (notificationText(n).contains(wanted)) return new Found(null, n);
            }
        }
        return null;
    }

    private static void collect(View view, String wanted, boolean byText, boolean contains, List<View> matches) {
        if (!onScreen(view)) return;
        if (byText) {
            List<CharSequence> texts = new ArrayList<>();
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText());
                if (((TextView) view).getText().length() == 0) texts.add(((TextView) view).getHint());
            }
            texts.add(view.getContentDescription());
            for (CharSequence t : texts) {
                if (t == null) continue;
                String s = t.toString();
                if (contains ? s.toLowerCase().contains(wanted.toLowerCase()) : s.equals(wanted)) {
                    matches.add(view);
                    break;
                }
            }
        } else if (wanted.equals(Phone.idName(view))) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), wanted, byText, contains, matches);
            }
        }
    }

    /** Draws the windows in front into a PNG of the screen's size. */
    String shot(File file) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return "a picture needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE: Linux x86_64, Mac)";
        }
        DisplayMetrics metrics = phone.app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        for (Window window : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // Android places a window by its gravity on the screen; an activity's window fills it.
            Rect frame = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            if (!window.kind.equals("activity")) {
                int gravity = lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity;
                Gravity.apply(gravity, window.root.getWidth(), window.root.getHeight(), new Rect(frame), lp.x, lp.y, frame,
                        window.root.getLayoutDirection());
            }
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.root.draw(canvas);
            canvas.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return null;
    }
}
