/*
 * Part of the phone stand-in (see Phone.java): Android's activity manager for the app's task. It opens the activities
 * the app starts (launch modes and CLEAR_TASK / CLEAR_TOP / SINGLE_TOP flags), runs their lifecycle as Android does,
 * finishes them and hands results back; starts the services the app starts; and plays the outside apps an intent can
 * reach: the system permission dialog, the camera app, any other app (shown, closed with back).
 */
package com.torvalin.stubs.phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

final class Tasks {

    static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** One activity of the task: the app's own (controller set) or an outside app's (outside set). */
    static final class Entry {
        final Intent intent;
        final int requestCode;
        final Entry caller;
        ActivityController<? extends Activity> controller;
        String outside;
        boolean started;
        boolean resumed;

        Entry(Intent intent, int requestCode, Entry caller) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    private final Phone phone;
    private final Application app;
    private final ShadowApplication shadowApp;
    final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** False while the user is on the home screen. */
    boolean inFront = true;

    Tasks(Phone phone) {
        this.phone = phone;
        this.app = phone.app;
        this.shadowApp = shadowOf(app);
    }

    Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Picks up what the app asked of the system since the last call; true when something happened. */
    boolean sync() {
        boolean changed = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowApp.getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);
        }
        while (shadowApp.getNextStartedActivity() != null) {
            // the same starts, listed a second time by Robolectric
        }
        for (ShadowActivity.IntentForResult s : started) {
            Entry caller = top();
            start(s.intent, s.requestCode, caller);
            changed = true;
        }
        for (Entry e : new ArrayList<>(stack)) {
            if (e.controller != null && stack.contains(e) && e.activity().isFinishing()) {
                finish(e, 0, null);
                changed = true;
            }
        }
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            startService(intent);
            changed = true;
        }
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; ) {
            stopService(intent);
            changed = true;
        }
        for (Map.Entry<String, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet())) {
            if (shadowOf(s.getValue().get()).isStoppedBySelf()) {
                services.remove(s.getKey());
                s.getValue().destroy();
                changed = true;
            }
        }
        return changed;
    }

    // ----- activities -----

    void openFromLauncher() {
        setInFront(true);
        Entry top = top();
        if (top == null) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) throw new IllegalStateException("the manifest names no launcher activity");
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            start(launch, -1, null);
        } else if (top.controller != null) {
            bringUp(top);
        }
    }

    void home() {
        Entry top = top();
        if (top != null && top.controller != null) {
            pause(top);
            stop(top);
        }
        setInFront(false);
    }

    /** The app comes to the front or leaves it: the system's process importance follows (the push service asks it). */
    void setInFront(boolean front) {
        inFront = front;
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                Process.myPid(), new String[]{app.getPackageName()});
        process.uid = Process.myUid();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    private void start(Intent intent, int requestCode, Entry caller) {
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Entry entry = new Entry(intent, requestCode, caller);
        // An intent that no activity resolves is kept here as an outside app on the stack. Android
        // would instead have startActivity throw ActivityNotFoundException.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            startOutside(entry);
            return;
        }
        ActivityInfo info;
        Class<? extends Activity> type;
        try {
            info = pm.getActivityInfo(component, 0);
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("activity not in the manifest or not built: " + component, e);
        }
        int flags = intent.getFlags();
        boolean newTask = (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        boolean clearTask = newTask && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        // singleInstance is handled like singleTask on this one stack. Android puts a
        // singleInstance activity alone in a task of its own, so any activity it starts goes to
        // another task.
        boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask;

        if (!clearTask) {
            Entry existing = null;
            if (clearTop) {
                for (Entry e : stack) {
                    if (e.controller != null && e.activity().getClass() == type) existing = e;
                }
            } else if (singleTop && top() != null && top().controller != null && top().activity().getClass() == type) {
                existing = top();
            }
            if (existing != null) {
                while (top() != existing) {
                    finish(top(), Activity.RESULT_CANCELED, null);
                }
                if (singleTop || singleTask) {
                    Entry e = existing;
                    boolean wasResumed = e.resumed;
                    if (wasResumed) pause(e);
                    e.controller.newIntent(intent);
                    if (inFront) bringUp(e);
                    return;
                }
                finish(existing, Activity.RESULT_CANCELED, null);
            }
        }
        List<Entry> old = clearTask ? new ArrayList<>(stack) : new ArrayList<>();
        Entry below = top();
        if (below != null && below.controller != null && below.resumed) pause(below);
        entry.controller = Robolectric.buildActivity(type, intent);
        if (requestCode >= 0 && caller != null && caller.controller != null) {
            shadowOf(entry.activity()).setCallingActivity(caller.activity().getComponentName());
        }
        stack.add(entry);
        entry.controller.create().start().postCreate(null);
        entry.started = true;
        if (inFront) {
            resume(entry);
        } else {
            stop(entry);
        }
        if (below != null && below.controller != null) stop(below);
        for (int i = old.size() - 1; i >= 0; i--) {
            Entry e = old.get(i);
            stack.remove(e);
            destroy(e);
        }
    }

    private void startOutside(Entry entry) {
        Intent intent = entry.intent;
        Entry below = top();
        String action = String.valueOf(intent.getAction());
        if (ACTION_REQUEST_PERMISSIONS.equals(action)) {
            String[] names = intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
            boolean all = names != null;
            for (String name : names == null ? new String[0] : names) {
                all &= app.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
            }
            if (all) {
                // Android asks nothing for permissions the app holds.
                stack.add(entry);
                answerPermissions(entry, true);
                return;
            }
            entry.outside = "permission";
            if (below != null && below.controller != null && below.resumed) pause(below);
            stack.add(entry);
            return;
        }
        entry.outside = MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ? "camera" : "app";
        if (below != null && below.controller != null) {
            if (below.resumed) pause(below);
            stop(below);
        }
        stack.add(entry);
    }

    /** The user's answer in the system permission dialog. */
    void answerPermissions(Entry entry, boolean allow) {
        String[] names = entry.intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
        if (names == null) names = new String[0];
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // One answer here covers every requested name at once. Android's dialog asks per
            // permission group, so the user can grant some permissions and deny others.
            if (allow) shadowApp.grantPermissions(names[i]);
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent data = new Intent(ACTION_REQUEST_PERMISSIONS)
                .putExtra(EXTRA_PERMISSION_NAMES, names)
                .putExtra(EXTRA_PERMISSION_RESULTS, results);
        finish(entry, Activity.RESULT_OK, data);
    }

    /** The camera app takes the given picture: writes it where the app asked and returns RESULT_OK. */
    String camera(File picture) throws Exception {
        Entry top = top();
        if (top == null || !"camera".equals(top.outside)) return "the camera app is not open";
        if (!picture.isFile()) return "no such file: " + picture;
        Uri output = top.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        Intent data = null;
        if (output != null) {
            try (OutputStream to = app.getContentResolver().openOutputStream(output);
                 InputStream from = Files.newInputStream(picture.toPath())) {
                from.transferTo(to);
            }
        } else {
            data = new Intent().putExtra("data", android.graphics.BitmapFactory.decodeFile(picture.getPath()));
        }
        finish(top, Activity.RESULT_OK, data);
        phone.settle(1500, 30000);
        return null;
    }

    /** Closes the top outside app with back (its answer: RESULT_CANCELED; the permission dialog: denied). */
    boolean backOutside() {
        Entry top = top();
        if (top == null || top.controller != null) return false;
        if ("permission".equals(top.outside)) {
            answerPermissions(top, false);
        } else {
            finish(top, Activity.RESULT_CANCELED, null);
        }
        return true;
    }

    /** Ends an entry; for the top one the one below comes back and gets the result. */
    void finish(Entry entry, int outsideResult, Intent outsideData) {
        boolean wasTop = top() == entry;
        if (entry.controller != null && entry.resumed) pause(entry);
        stack.remove(entry);
        int resultCode = outsideResult;
        Intent data = outsideData;
        if (entry.controller != null) {
            resultCode = shadowOf(entry.activity()).getResultCode();
            data = shadowOf(entry.activity()).getResultIntent();
        }
        Entry below = top();
        if (wasTop && below != null && below.controller != null && inFront) {
            if (!below.started) {
                below.controller.restart();
                below.started = true;
            }
            deliverResult(entry, resultCode, data);
            resume(below);
        } else {
            deliverResult(entry, resultCode, data);
        }
        if (entry.controller != null) destroy(entry);
    }

    private void deliverResult(Entry entry, int resultCode, Intent data) {
        if (entry.requestCode < 0 || entry.caller == null || entry.caller.controller == null
                || !stack.contains(entry.caller)) {
            return;
        }
        shadowOf(entry.caller.activity()).receiveResult(entry.intent, resultCode, data);
    }

    private void bringUp(Entry e) {
        if (!e.started) {
            e.controller.restart();
            e.started = true;
        }
        resume(e);
    }

    private void resume(Entry e) {
        if (!e.resumed) {
            e.controller.resume().visible().topActivityResumed(true);
            if (e.activity().getWindow().getDecorView().getViewRootImpl() != null) e.controller.windowFocusChanged(true);
            e.resumed = true;
        }
    }

    private void pause(Entry e) {
        if (e.resumed) {
            // the window loses the focus: the keyboard closes
            InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
            View decor = e.activity().getWindow().peekDecorView();
            if (decor != null) imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
            if (decor != null && decor.getViewRootImpl() != null) e.controller.windowFocusChanged(false);
            e.controller.topActivityResumed(false).pause();
            e.resumed = false;
        }
    }

    private void stop(Entry e) {
        if (e.started) {
            e.controller.stop();
            e.controller.saveInstanceState(new Bundle());
            e.started = false;
        }
    }

    private void destroy(Entry e) {
        if (e.controller == null) return;
        pause(e);
        stop(e);
        e.controller.destroy();
    }

    /** A system configuration change (language): Android relaunches each activity that does not handle it. */
    void configurationChanged(Configuration configuration) {
        app.onConfigurationChanged(configuration);
        for (Entry e : stack) {
            if (e.controller != null) {
                e.controller.configurationChange(configuration);
                if (e.resumed) e.controller.visible();
            }
        }
    }

    // ----- services and pushes -----

    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) return;
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        // A service of another package is never started here. Android starts an exported service
        // of another app.
        if (!component.getPackageName().equals(app.getPackageName())) return;
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        try {
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
                controller.create();
                services.put(component.getClassName(), controller);
            } else {
                controller.withIntent(intent);
            }
            // The start id passed is always 1. Android gives each start request a new, increasing
            // id, which stopSelf(int) compares against the latest one.
            controller.startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("service not built: " + component, e);
        }
    }

    private void stopService(Intent intent) {
        ComponentName component = intent.getComponent();
        ServiceController<? extends Service> controller = component == null ? null : services.remove(component.getClassName());
        if (controller != null) controller.destroy();
    }

    /** A push message arrives: the system hands it to the app's receivers and to its messaging service. */
    String push(List<String> pairs) {
        Bundle data = new Bundle();
        for (String pair : pairs) {
            String word = Words.unquote(pair);
            int eq = word.indexOf('=');
            if (eq <= 0) return "not key=value: " + pair;
            data.putString(word.substring(0, eq), Words.unquote(word.substring(eq + 1)));
        }
        Intent broadcast = new Intent(ACTION_C2DM_RECEIVE).setPackage(app.getPackageName()).putExtras(data);
        app.sendBroadcast(broadcast);
        Intent event = new Intent(ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()).putExtras(data);
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentServices(event, 0);
        if (handlers.isEmpty()) return "the app has no service for " + ACTION_MESSAGING_EVENT;
        for (ResolveInfo info : handlers) {
            startService(new Intent(event).setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
        }
        phone.settle(800, 10000);
        return null;
    }
}
