/*
 * Runs the storage module under Robolectric with a plain Application and checks which data
 * survives a second initialization, which stands for an app restart. Each test calls start, writes
 * through the key-value storages and the SharedDataService repository, then reads back. The first
 * test waits for the background database writes before starting again. The second checks how local
 * data is keyed by user and host.
 */
package app.storage;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import app.cache.service.SharedDataService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {

    /** What the Application does at start (DGAppApplication.onCreate). */
    private static SharedDataService start() {
        Application app = RuntimeEnvironment.getApplication();
        // Initializing again with the same Application is how the first test simulates a restart;
        // the repository is fetched after this call, so it belongs to the newest initialization.
        StorageManager.INSTANCE.initialize(app, new StorageConfig.Builder(app).build());
        return StorageManager.INSTANCE.getRepository();
    }

    /**
     * Polls a read that may return null while an asynchronous write lands: up to 100 tries 20 ms
     * apart, roughly 2 s, returning the first non-null value or null once the tries run out.
     */
    private static <T> T await(Callable<T> read) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = read.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void keyValuesAndLocalDataOutliveARestartSessionDataDoesNot() throws Exception {
        SharedDataService repository = start();
        StorageManager.INSTANCE.getStorage().putBoolean("privacy_can_fetch", true);
        StorageManager.INSTANCE.getNamedStorage("dg_share_data_file").putString("team", "{\"a\":1}");
        repository.setOpenLocalData("theme", "\"dark\"");
        repository.setOpenSessionData("draft", "1");
        repository.setLocalData("token", "\"t-alice\"", "a.example", "alice", Arrays.asList("a.example"));
        repository.setSessionData("step", "2", "a.example", null);
        assertEquals("\"dark\"", await(() -> repository.getOpenLocalData("theme")).getValue());
        assertEquals("1", await(() -> repository.getOpenSessionData("draft")).getValue());
        assertEquals("2", repository.getSessionData("step", "a.example", null).getValue());
        Thread.sleep(300); // the database writes run in the background

        // Session values written before this second start read back as null afterwards, while the
        // key-value entry, the named-file entry and both local values are still found.
        SharedDataService restarted = start();
        assertTrue(StorageManager.INSTANCE.getStorage().getBoolean("privacy_can_fetch", false));
        assertEquals("{\"a\":1}", StorageManager.INSTANCE.getNamedStorage("dg_share_data_file").getString("team", null));
        assertEquals("\"dark\"", restarted.getOpenLocalData("theme").getValue());
        assertEquals("\"t-alice\"", restarted.getLocalData("token", "a.example", "alice", null).getValue());
        assertNull(restarted.getOpenSessionData("draft"));
        assertNull(restarted.getSessionData("step", "a.example", null));
    }

    @Test
    public void userDataIsKeptPerUserAndHostAndScopeHidesItFromOtherHosts() {
        SharedDataService repository = start();
        repository.setLocalData("token", "\"t-alice\"", "a.example", "alice", Arrays.asList("a.example"));
        repository.setLocalData("token", "\"t-bob\"", "a.example", "bob", null);
        // After setUser, a null user argument reads Alice's entry, as the next assertion shows.
        repository.setUser("alice");
        assertEquals("\"t-alice\"", repository.getLocalData("token", "a.example", null, null).getValue());
        assertEquals("\"t-bob\"", repository.getLocalData("token", "a.example", "bob", null).getValue());
        // Alice's token was stored under host a.example, so a read from b.example with no scope
        // gets nothing.
        assertNull(repository.getLocalData("token", "b.example", "alice", null));
        // a page of another host reads through the owner's host only when the scope names it
        assertNull(repository.getLocalData("token", "b.example", "alice", "a.example"));
        // A key that was never written is reported as absent.
        assertFalse(StorageManager.INSTANCE.getStorage().contains("missing"));
    }
}
