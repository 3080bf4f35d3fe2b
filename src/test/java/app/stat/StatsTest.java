package app.stat;

import android.app.Application;
import android.os.Looper;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.module.launcher.view.PrivacyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.device.id.DeviceIdUtils;
import app.privacy.PrivacyDialogs;
import app.server.LocalAppServer;
import tortero.cache.SqlitePersist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stats as consent starts them: events to the app server's stats endpoint, the local store, crash flush. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final AtomicReference<Throwable> handedOn = new AtomicReference<>();
    private LocalAppServer server;
    private int seen;

    @Before
    public void consentStartsTheStats() throws Exception {
        server = LocalAppServer.start(LocalAppServer.configuredPort());
        // Only lines after this count belong to this test, because the server outlives single
        // tests.
        seen = server.statLines().size();
        // the handler the crash reporters hand a crash on to
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.set(error));
        PrivacyDialogs.acceptPrivacy();
        if (FrameworkFacade.INSTANCE.isInitialized()) {
            // an earlier test of this JVM started them with its Application: start them with this one
            FrameworkFacade.INSTANCE.getInitializer().init(app);
        } else {
            FrameworkFacade.INSTANCE.initOnce();
        }
    }

    @After
    public void restoreTheHandler() {
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    /** The events of that id the server received in this test, waiting for them up to 5 s. */
    private List<JSONObject> received(String eventId, int atLeast) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Polls up to 100 × 50 ms = 5 s, idling the main looper each round so posted uploads run.
        // The list is rebuilt from scratch every round.
        for (int i = 0; i < 100 && events.size() < atLeast; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            events.clear();
            List<String> lines = server.statLines();
            for (String line : lines.subList(seen, lines.size())) {
                if (line.contains("\"ei\":\"" + eventId + "\"")) {
                    events.add(new JSONObject(line));
                }
            }
        }
        return events;
    }

    /** A moment passes (rows are taken by insert time, "before now"). */
    private static void later() throws InterruptedException {
        // The real sleep puts rows strictly before "now". idleFor advances the looper clock by 1
        // s.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static SqlitePersist store() {
        return (SqlitePersist) StatManager.getInstance().config.getPersist();
    }

    @Test
    public void theSessionTimeIsUploadedOnBackgroundAndASwitchStartupOnForeground() throws Exception {
        ActivityController<PrivacyActivity> page = Robolectric.buildActivity(PrivacyActivity.class).setup();
        // Five seconds on screen, then going to the background, is reported as ts_duration 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        page.pause().stop();
        JSONObject active = received("evt_active", 1).get(0);
        assertEquals("atv_sys", active.getJSONObject("kv").getString("scenes"));
        assertEquals(5, active.getJSONObject("kv").getInt("ts_duration"));
        assertEquals("official", active.getString("channel"));
        assertEquals("Android 15", active.getString("os"));

        // Coming back to the foreground reports evt_startup with scenes "switch".
        page.start().resume();
        JSONObject startup = received("evt_startup", 1).get(0);
        assertEquals("switch", startup.getJSONObject("kv").getString("scenes"));
    }

    @Test
    public void savedEventsAreStoredUploadedInABatchAndExpire() throws Exception {
        StatDispatcher dispatcher = StatManager.getInstance().getDispatcher();
        StatEvent.create("evt_saved").putExtra("page", "home").save();
        // what the scheduler does every 10 s: the memory cache goes to the database
        dispatcher.flush();
        // flush moves the single cached event into the database.
        assertEquals(1, store().count());

        // what it does every 30 s: a batch of the stored rows goes to the server, one line a row
        // (the line is empty: the AES key of SqlitePersist is "", so each row's data is NULL)
        later();
        dispatcher.reportBatch(2);
        // Only one row is stored, so exactly one line arrives.
        assertEquals(seen + 1, server.statLines().size());

        // rows older than the retention time go
        StatEvent.create("evt_saved").putExtra("page", "mine").save();
        dispatcher.flush();
        // With a retention of 0, every row inserted before now counts as expired, and later()
        // makes sure time has passed.
        dispatcher.eventManager.maxAgeMillis = 0;
        later();
        dispatcher.eventManager.deleteExpired();
        assertEquals(0, store().count());
    }

    @Test
    public void anUncaughtCrashIsWrittenByTheCrashReporterAfterTheSessionIsStored() throws Exception {
        Robolectric.buildActivity(PrivacyActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the handler installed during init, which replaced the one set in @Before. That
        // handler must hand the same crash on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn.get());
        // The session row must already be stored when the crash is handled.
        assertEquals(1, store().count());
        File[] reports = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report, report.contains("channel=official deviceId=" + DeviceIdUtils.getDeviceId()));
        assertTrue(report, report.contains("IllegalStateException: boom"));
    }
}
