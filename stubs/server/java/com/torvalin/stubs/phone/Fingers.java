/*
 * Part of the phone stand-in (see Phone.java): the touch screen, the keyboard and the back key. Touches are real
 * motion events sent into the window at the view's place on the screen, typing goes through the input connection as
 * a keyboard's does, back is the back key.
 */
package com.torvalin.stubs.phone;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

final class Fingers {

    private final Phone phone;

    Fingers(Phone phone) {
        this.phone = phone;
    }

    String tap(String spec, boolean hold) throws Exception {
        Tasks.Entry top = phone.tasks.top();
        if (phone.tasks.inFront && top != null && "permission".equals(top.outside)) {
            String button = Words.unquote(spec);
            // Only "Allow" and "Don't allow" are answered here. Android's dialog for camera,
            // microphone or location offers "While using the app" and "Only this time" in place of
            // a plain Allow.
            if (button.equalsIgnoreCase("Allow")) {
                phone.tasks.answerPermissions(top, true);
            } else if (button.equalsIgnoreCase("Don't allow")) {
                phone.tasks.answerPermissions(top, false);
            } else {
                return "the system dialog has the buttons \"Allow\" and \"Don't allow\"";
            }
            phone.settle(500, 10000);
            return null;
        }
        Screen.Found found = phone.screen.find(spec);
        if (found == null) return "nothing on the screen matches " + spec;
        if (found.notification != null) {
            Notification notification = found.notification.getNotification();
            if (notification.contentIntent != null) {
                // a tap that opens an activity brings the app to the front
                if (notification.contentIntent.isActivity()) phone.tasks.setInFront(true);
                notification.contentIntent.send();
            }
            if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(found.notification.getTag(), found.notification.getId());
            }
            phone.settle(800, 15000);
            return null;
        }
        touch(found.view, hold);
        phone.settle(500, 15000);
        return null;
    }

    private void touch(View view, boolean hold) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        View root = view.getRootView();
        float x = r.exactCenterX();
        float y = r.exactCenterY();
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, x, y);
        phone.runFor(hold ? ViewConfiguration.getLongPressTimeout() + 300 : 60);
        send(root, down, MotionEvent.ACTION_UP, x, y);
        phone.pump();
        // A touched text field that took the focus brings up the keyboard.
        View focused = root.findFocus();
        if (focused instanceof TextView && focused.onCheckIsTextEditor() && focused.isEnabled() && contains(view, focused)) {
            InputMethodManager imm = (InputMethodManager) phone.app.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!shadowOf(imm).isSoftInputVisible()) imm.showSoftInput(focused, 0);
        }
    }

    private static boolean contains(View outer, View inner) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) return true;
        }
        return false;
    }

    private void send(View root, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // The event goes straight to the root view's dispatchTouchEvent, with pressure and size
        // left at MotionEvent.obtain's defaults. A real touch comes through the system's input
        // dispatch instead.
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger moved from (x0, y0) to (x1, y1) in the given number of 10 ms steps. */
    private void drag(View root, float x0, float y0, float x1, float y1, int steps) {
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            phone.runFor(10);
            send(root, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        send(root, down, MotionEvent.ACTION_UP, x1, y1);
        phone.pump();
    }

    String swipe(String spec, String direction) {
        Screen.Found found = phone.screen.find(spec);
        if (found == null || found.view == null) return "nothing on the screen matches " + spec;
        Rect r = new Rect();
        found.view.getGlobalVisibleRect(r);
        View root = found.view.getRootView();
        float cx = r.exactCenterX();
        float cy = freeY(found.view, r);
        float dx = r.width() * 0.3f;
        float dy = r.height() * 0.3f;
        switch (direction) {
            case "left":
                drag(root, cx + dx, cy, cx - dx, cy, 8);
                break;
            case "right":
                drag(root, cx - dx, cy, cx + dx, cy, 8);
                break;
            case "up":
                drag(root, cx, cy + dy, cx, cy - dy, 8);
                break;
            case "down":
                drag(root, cx, cy - dy, cx, cy + dy, 8);
                break;
            case "leftcorner":
                float edge = Math.max(r.left, 0) + 2;
                drag(root, edge, cy, edge + root.getWidth() * 0.6f, cy, 8);
                break;
            default:
                return "swipe left|right|up|down|leftcorner";
        }
        phone.settle(500, 15000);
        return null;
    }

    /** A height on the view, nearest its middle, where none of its children lies (a swipe there starts on the view itself). */
    private static float freeY(View view, Rect visible) {
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) return visible.exactCenterY();
        ViewGroup group = (ViewGroup) view;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int step = 0; step <= 20; step++) {
            for (int sign = -1; sign <= 1; sign += 2) {
                float y = visible.exactCenterY() + sign * step * visible.height() / 42f;
                boolean free = true;
                for (int i = 0; i < group.getChildCount() && free; i++) {
                    View child = group.getChildAt(i);
                    float top = at[1] + child.getY();
                    free = child.getVisibility() != View.VISIBLE || y < top || y >= top + child.getHeight();
                }
                if (free && y > visible.top && y < visible.bottom) return y;
            }
        }
        return visible.exactCenterY();
    }

    String scrollToBottom(String spec) {
        Screen.Found found = phone.screen.find(spec);
        if (found == null || found.view == null) return "nothing on the screen matches " + spec;
        View view = scrollable(found.view);
        if (view == null) return spec + " does not scroll";
        for (int i = 0; i < 100 && view.canScrollVertically(1); i++) {
            Rect r = new Rect();
            view.getGlobalVisibleRect(r);
            drag(view.getRootView(), r.exactCenterX(), r.top + r.height() * 0.8f, r.exactCenterX(), r.top + r.height() * 0.2f, 10);
            phone.runFor(150);
        }
        phone.settle(500, 15000);
        return view.canScrollVertically(1) ? spec + " did not reach its end" : null;
    }

    private static View scrollable(View view) {
        if (view.canScrollVertically(1) || view.canScrollVertically(-1)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollable(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return view.canScrollVertically(1) ? view : (view instanceof android.widget.AbsListView
                || view instanceof android.widget.ScrollView || view.getClass().getName().contains("RecyclerView") ? view : null);
    }

    /** Taps the field, then types as a keyboard does (what it held is replaced); a closing \n is the keyboard's action key. */
    String type(String spec, String text) {
        Screen.Found found = phone.screen.find(spec);
        if (found == null || found.view == null) return "nothing on the screen matches " + spec;
        if (!(found.view instanceof TextView)) return spec + " is not a text field";
        TextView field = (TextView) found.view;
        if (!field.isFocused()) touch(field, false);
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        if (connection == null) return spec + " takes no typing";
        boolean action = text.endsWith("\n") && (field.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;
        if (action) text = text.substring(0, text.length() - 1);
        connection.beginBatchEdit();
        // The whole text is committed in one step over a selection of everything the field held. A
        // real keyboard sends keys or composing text as the user types, and does not clear the
        // field first.
        connection.setSelection(0, field.getText().length());
        connection.commitText(text, 1);
        connection.endBatchEdit();
        phone.pump();
        if (action) {
            int id = info.imeOptions & EditorInfo.IME_MASK_ACTION;
            connection.performEditorAction(id == EditorInfo.IME_ACTION_UNSPECIFIED || id == EditorInfo.IME_ACTION_NONE
                    ? EditorInfo.IME_ACTION_DONE : id);
        }
        phone.settle(500, 15000);
        return null;
    }

    /** The back key: closes the keyboard if it is open, else goes to the window in front. */
    String back() {
        InputMethodManager imm = (InputMethodManager) phone.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<Screen.Window> windows = phone.screen.windows();
        if (shadowOf(imm).isSoftInputVisible() && !windows.isEmpty()) {
            imm.hideSoftInputFromWindow(windows.get(windows.size() - 1).root.getWindowToken(), 0);
        } else if (phone.tasks.backOutside()) {
            // an outside app or the permission dialog closed
        } else if (!windows.isEmpty()) {
            View root = windows.get(windows.size() - 1).root;
            long now = SystemClock.uptimeMillis();
            // Back reaches only the root view of the last window in the list, as a key down and
            // then, about 50 ms later, a key up. A real phone sends the key through the system's
            // input dispatch.
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            phone.runFor(50);
            root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else {
            return "the app is not in front";
        }
        phone.settle(500, 15000);
        return null;
    }
}
