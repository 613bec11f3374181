package cn.renleno.www.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.SystemService;

/**
 * Runs the program in Robolectric as Android would: the launcher PlayerActivity, the activities
 * and services it starts, results handed back to the activity that asked for them, and the main
 * looper kept running. The server address points at this machine (prefs player/server_ip).
 */
public class PlayerHost {
    interface Listener {
        void onScreen(Activity activity, String text);

        void onService(Service service);
    }

    final List<Activity> screens = new ArrayList<>();
    final List<Service> services = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Listener listener;
    private String lastText;

    PlayerHost(Listener listener) {
        this.listener = listener;
    }

    void start() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                .putString("server_ip", "127.0.0.1").commit();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        // Each Robolectric test starts with empty preferences but keeps the program's static
        // caches (an earlier test's device id): the id goes back where the request header reads it.
        config.setPlayerDeviceId(app, SystemService.getDeviceId(app));
        provideMediaInfo();
        open(Robolectric.buildActivity(PlayerActivity.class).setup());
    }

    /**
     * Gives each file a MediaPlayer opens its length, ready at once: Robolectric's MediaPlayer
     * refuses a source it has no media info for. Robolectric drops the provider after each test.
     */
    public static void provideMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length(source), 0));
    }

    /**
     * A WAV: its data bytes over the byte rate of its header; any other file: 1 s per 16 kB
     * (128 kbit/s, a common MP3 rate), at least 1 s.
     */
    private static int length(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        File file = new File(name.startsWith("file:") ? Uri.parse(name).getPath() : name);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.seek(8);
            in.readFully(id);
            if (new String(id, StandardCharsets.US_ASCII).equals("WAVE")) {
                in.seek(28);
                long byteRate = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                for (long at = 12; at + 8 <= in.length() && byteRate > 0; ) {
                    in.seek(at);
                    in.readFully(id);
                    long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                    if (new String(id, StandardCharsets.US_ASCII).equals("data"))
                        return (int) (size * 1000 / byteRate);
                    at += 8 + size + (size & 1);
                }
            }
        } catch (IOException e) {
            // Not a file here (a content or web address, a descriptor), or shorter than a header.
        }
        return (int) Math.max(1000, file.length() * 1000 / 16384);
    }

    void run(Duration time) throws InterruptedException {
        runUntil(() -> false, time);
    }

    /** Runs until the condition holds or the time is up; true if it holds. */
    boolean runUntil(BooleanSupplier condition, Duration limit) throws InterruptedException {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
            if (condition.getAsBoolean())
                return true;
        }
        return false;
    }

    /**
     * Stops the services it started (their worker threads). The screens stay: PlayerActivity's
     * onDestroy ends the process, as the program's exit does.
     */
    void stop() {
        for (Service service : services)
            service.onDestroy();
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> activityClass = activityClass(intent);
            if (activityClass == null) {
                System.out.println("[no activity] " + intent);
                continue;
            }
            open(Robolectric.buildActivity(activityClass, intent).setup());
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null)
                continue;
            Service service = Robolectric.buildService(serviceClass(info.serviceInfo.name), intent)
                    .create().startCommand(0, services.size() + 1).get();
            services.add(service);
            listener.onService(service);
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity top = stack.get(i).get();
            if (top.isFinishing()) {
                ShadowActivity shadow = shadowOf(top);
                stack.remove(i).pause().stop().destroy();
                Activity below = stack.get(i - 1).get();
                shadowOf(below).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                show(below);
            }
        }
        if (!stack.isEmpty())
            show(stack.get(stack.size() - 1).get());
    }

    private void open(ActivityController<? extends Activity> controller) {
        stack.add(controller);
        screens.add(controller.get());
        show(controller.get());
    }

    private void show(Activity activity) {
        StringBuilder text = new StringBuilder();
        if (activity.getWindow() != null)
            collect(activity.getWindow().getDecorView(), text);
        String shown = activity.getClass().getSimpleName() + ": " + text.toString().trim();
        if (!shown.equals(lastText)) {
            lastText = shown;
            listener.onScreen(activity, text.toString().trim());
        }
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null)
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (component == null || !RuntimeEnvironment.getApplication().getPackageName().equals(component.getPackageName()))
            return null;
        return (Class<? extends Activity>) load(component.getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        return (Class<? extends Service>) load(name);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
