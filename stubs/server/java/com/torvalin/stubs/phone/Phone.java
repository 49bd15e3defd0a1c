/*
 * Stand-in for the phone: the Android device the app runs on, with its system parts the app meets (activity manager,
 * window manager, touch screen and keyboard, launcher, system permission dialog, camera app, push delivery, system
 * language). The app runs under Robolectric as a JUnit class: the Application and the manifest's content providers
 * are created as Android creates them, the launcher activity is opened, the main looper keeps running in step with
 * the wall clock, and commands read on standard input act on the screen, which is printed after each command.
 * Start: bash stubs/run-phone.sh (after bash stubs/run-server.sh). Commands: see the usage text below.
 */
package com.torvalin.stubs.phone;

import android.app.Application;
import android.app.QueuedWork;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(Phone.Runner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Phone {

    static final String USAGE = String.join("\n",
            "commands (the screen is printed after each):",
            "  screen                          print the screen again",
            "  tap <id|\"text\">[#n]             touch a view (n: the n-th match); also a notification or a system dialog button",
            "  longtap <id|\"text\">[#n]         touch and hold",
            "  type <id|\"text\"> <text>         tap the field and type text into it (replaces what it holds; \\n is a new line)",
            "  back                            the back key (first closes the keyboard when it is open)",
            "  swipe <id|\"text\"> left|right|up|down|leftcorner   a quick swipe on the view (leftcorner: from the screen's left edge)",
            "  scroll <id|\"text\"> bottom       drag the view until it shows its end",
            "  camera <image file>             the camera app takes that picture and returns it to the app",
            "  push key=value ...              a push message with that data, delivered to the app (key=\"two words\": a value",
            "                                  with spaces; gcm.notification.title=... gcm.notification.body=...: a notification message)",
            "  locale <tag>                    the system language changes (e.g. de, sl, en-US)",
            "  home | open                     the app goes to the background / is opened from the launcher",
            "  shot <file.png>                 a picture of the screen",
            "  wait <ms>                       let time pass",
            "  quit");

    /** Runtime ("dangerous") permissions: granted only through the system dialog; the others at install. */
    static final Set<String> RUNTIME_PERMISSIONS = new HashSet<>(Arrays.asList(
            "CAMERA", "POST_NOTIFICATIONS", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION",
            "ACCESS_BACKGROUND_LOCATION", "ACCESS_MEDIA_LOCATION", "BLUETOOTH_SCAN", "BLUETOOTH_CONNECT",
            "BLUETOOTH_ADVERTISE", "NEARBY_WIFI_DEVICES", "UWB_RANGING", "READ_EXTERNAL_STORAGE",
            "WRITE_EXTERNAL_STORAGE", "READ_MEDIA_IMAGES", "READ_MEDIA_VIDEO", "READ_MEDIA_AUDIO",
            "READ_MEDIA_VISUAL_USER_SELECTED", "RECORD_AUDIO", "READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS",
            "READ_PHONE_STATE", "READ_PHONE_NUMBERS", "CALL_PHONE", "ANSWER_PHONE_CALLS", "READ_CALL_LOG",
            "WRITE_CALL_LOG", "ADD_VOICEMAIL", "USE_SIP", "READ_CALENDAR", "WRITE_CALENDAR", "BODY_SENSORS",
            "BODY_SENSORS_BACKGROUND", "ACTIVITY_RECOGNITION", "SEND_SMS", "RECEIVE_SMS", "READ_SMS",
            "RECEIVE_WAP_PUSH", "RECEIVE_MMS"));

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Android installs the manifest's content providers before Application.onCreate; Robolectric does so when asked. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final PrintStream out = System.out;
    Application app;
    Tasks tasks;
    Screen screen;
    Fingers fingers;
    private final List<String> crashes = java.util.Collections.synchronizedList(new ArrayList<>());

    @Test
    public void run() throws Exception {
        // What the app stored on the phone stays between runs, as on a phone between starts of the app.
        Path kept = Paths.get(System.getProperty("phone.data", "target-phone/data"));
        restoreData(kept);
        app = RuntimeEnvironment.getApplication();
        String logcat = System.getProperty("phone.logcat");
        if (logcat != null) {
            ShadowLog.stream = new PrintStream(new FileOutputStream(logcat, true), true, "UTF-8");
        }
        // An exception no code catches, on any of the app's threads, stops the app on a phone: shown on the screen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash(e));
        // The phone's clock shows the time of day: the app's System.currentTimeMillis() is Robolectric's clock.
        pump();
        grantInstallTimePermissions();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // view animations run as the display draws its frames (Screen.frame), not on Robolectric's own timer
        ShadowView.setUseRealViewAnimations(true);
        // the display asks for a frame every 16 ms of the phone's clock: left at Robolectric's default, each frame asked
        // for runs at once and puts the clock on, so a running animator (a touched view's ripple) ran to its end in one step
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        installLauncher();
        tasks = new Tasks(this);
        screen = new Screen(this);
        fingers = new Fingers(this);
        tasks.openFromLauncher();
        settle(1500, 15000);
        out.println(screen.text());
        out.flush();
        crashes.clear();

        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.put(line);
                }
            } catch (Exception ignored) {
                // standard input closed
            }
            input.add("quit");
        }, "phone-input");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = input.poll(15, TimeUnit.MILLISECONDS);
            pump();
            if (line == null) {
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                saveData(kept);
                out.println("bye");
                out.flush();
                return;
            }
            String error;
            try {
                error = command(line);
            } catch (Throwable t) {
                crash(t);
                error = null;
            }
            if (error != null) {
                out.println("error: " + error);
            }
            out.println(screen.text());
            out.flush();
            crashes.clear();
        }
    }

    /** Runs one command; returns an error text, or null. */
    private String command(String line) throws Exception {
        List<String> words = Words.split(line);
        String verb = words.get(0);
        switch (verb) {
            case "screen":
                settle(0, 2000);
                return null;
            case "tap":
            case "longtap":
                if (words.size() < 2) return "usage: " + verb + " <id|\"text\">";
                return fingers.tap(words.get(1), verb.equals("longtap"));
            case "type":
                if (words.size() < 3) return "usage: type <id|\"text\"> <text>";
                return fingers.type(words.get(1), Words.rest(line, 2).replace("\\n", "\n"));
            case "back":
                return fingers.back();
            case "swipe":
                if (words.size() < 3) return "usage: swipe <id|\"text\"> left|right|up|down|leftcorner";
                return fingers.swipe(words.get(1), words.get(2));
            case "scroll":
                if (words.size() < 3 || !words.get(2).equals("bottom")) return "usage: scroll <id|\"text\"> bottom";
                return fingers.scrollToBottom(words.get(1));
            case "camera":
                if (words.size() < 2) return "usage: camera <image file>";
                return tasks.camera(new File(Words.rest(line, 1)));
            case "push":
                return tasks.push(words.subList(1, words.size()));
            case "locale":
                if (words.size() < 2) return "usage: locale <tag>";
                return locale(words.get(1));
            case "home":
                tasks.home();
                settle(1000, 5000);
                return null;
            case "open":
                tasks.openFromLauncher();
                settle(1000, 15000);
                return null;
            case "shot":
                if (words.size() < 2) return "usage: shot <file.png>";
                return screen.shot(new File(Words.rest(line, 1)));
            case "wait":
                if (words.size() < 2 || !words.get(1).matches("\\d+")) return "usage: wait <ms>";
                runFor(Long.parseLong(words.get(1)));
                return null;
            case "help":
                out.println(USAGE);
                return null;
            default:
                return "unknown command; " + USAGE;
        }
    }

    /** The user changes the system language: the configuration changes for every activity and the broadcast goes out. */
    private String locale(String tag) {
        Locale locale = Locale.forLanguageTag(tag);
        if (locale.getLanguage().isEmpty()) return "not a language tag: " + tag;
        String qualifier = locale.getScript().isEmpty() && locale.getVariant().isEmpty()
                ? locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry())
                : "b+" + locale.toLanguageTag().replace('-', '+');
        RuntimeEnvironment.setQualifiers("+" + qualifier);
        LocaleList.setDefault(new LocaleList(locale));
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        tasks.configurationChanged(configuration);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED).addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY));
        settle(1000, 10000);
        return null;
    }

    /** Puts the kept app data where the app (created lazily, right after this) finds it. */
    private static void restoreData(Path kept) throws IOException {
        if (!Files.isDirectory(kept)) return;
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(kept)) {
            for (Path dir : dirs) {
                copyTree(dir, RuntimeEnvironment.getTempDirectory().createIfNotExists(dir.getFileName().toString()));
            }
        }
    }

    private void saveData(Path kept) throws IOException {
        QueuedWork.waitToFinish();
        Path dataDir = Paths.get(app.getApplicationInfo().dataDir);
        Path target = kept.resolve(dataDir.getFileName().toString());
        if (Files.exists(target)) {
            try (Stream<Path> walk = Files.walk(target)) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        copyTree(dataDir, target);
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(q);
                } else {
                    Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The launcher's badge on the app's icon, as the app last set it (0: none). */
    int badge;

    /** The phone's home screen app: it shows a count on the app's icon when asked with the badge broadcast. */
    private void installLauncher() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);
        ComponentName badges = new ComponentName("com.android.launcher3", "com.android.launcher3.BadgeReceiver");
        pm.addReceiverIfNotPresent(badges);
        pm.addIntentFilterForReceiver(badges, new IntentFilter(ACTION_BADGE));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (app.getPackageName().equals(intent.getStringExtra("badge_count_package_name"))) {
                    badge = intent.getIntExtra("badge_count", 0);
                }
            }
        }, new IntentFilter(ACTION_BADGE), Context.RECEIVER_EXPORTED);
    }

    static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private void grantInstallTimePermissions() throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions == null) return;
        for (String permission : info.requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(permission.substring(permission.lastIndexOf('.') + 1))) {
                shadowOf(app).grantPermissions(permission);
            }
        }
    }

    // ----- time -----

    static long wallClock() {
        return Instant.now().toEpochMilli();
    }

    /**
     * Brings the phone's clock up to the wall clock, running what falls due on the main looper, then the system's part,
     * then draws a frame of the display.
     */
    void pump() {
        for (int round = 0; round < 20; round++) {
            try {
                long behind = wallClock() - SystemClock.uptimeMillis();
                if (behind > 0) {
                    ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(behind));
                } else {
                    ShadowLooper.shadowMainLooper().idle();
                }
                if (tasks == null || !tasks.sync()) {
                    if (screen != null) screen.frame();
                    return;
                }
            } catch (Throwable t) {
                crash(t);
            }
        }
    }

    /** Lets the given real time pass with the looper running. */
    void runFor(long millis) {
        long end = wallClock() + millis;
        do {
            pump();
            sleep(10);
        } while (wallClock() < end);
        pump();
    }

    /**
     * Runs until the screen has not changed for a while and shows no progress indicator (at least min ms, at most
     * max ms), as a user waits for the app.
     */
    void settle(long min, long max) {
        long start = wallClock();
        String last = null;
        long lastChange = start;
        while (true) {
            runFor(100);
            String now = screen.text();
            long t = wallClock();
            if (!now.equals(last)) {
                last = now;
                lastChange = t;
            }
            boolean busy = now.contains(" ProgressBar");
            if ((t - start >= min && t - lastChange >= 800 && !busy) || t - start >= max) {
                return;
            }
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The app threw and nothing caught it: on a phone the app would stop here. Shown on the screen and kept going. */
    void crash(Throwable t) {
        System.err.println("phone: the app threw on thread " + Thread.currentThread().getName() + ":");
        t.printStackTrace();
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        String where = "";
        for (StackTraceElement e : root.getStackTrace()) {
            if (e.getClassName().startsWith("com.torvalin.") && !e.getClassName().startsWith("com.torvalin.stubs.phone")) {
                where = " at " + e;
                break;
            }
        }
        crashes.add(root.getClass().getName() + ": " + root.getMessage() + where);
    }

    /** Crashes since the last screen print. */
    List<String> crashes() {
        synchronized (crashes) {
            return new ArrayList<>(crashes);
        }
    }

    static String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) return null;
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
