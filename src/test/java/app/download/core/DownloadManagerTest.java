/*
 * Runs the download engine end to end against a local HTTP server on a free port. Each test
 * registers random files on FileServer, enqueues their URLs, and polls task state while running
 * the Robolectric main looper. The module's observer records each task's final status code by URL
 * in results. Closing the server's gate holds every response body halfway, so a test can catch
 * tasks in the middle of a transfer to pause them or to fill the queue.
 */
package app.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.download.core.ResponseCodes.ErrorCodes;
import app.download.core.config.DownloadModule;

import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.request.DownloadState;
import com.draverel.swan.request.DownloadStats;
import com.draverel.swan.request.DownloadTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Maps each URL to the stats.status of its latest result. Later results for the same URL
     * overwrite earlier ones.
     */
    private final Map<String, Integer> results = new ConcurrentHashMap<>();
    private FileServer server;

    /**
     * Built as the app builds its engine: options on the ManagerBuilder, then the listeners.
     */
    private final DownloadModule module = new DownloadModule() {
        @Override
        public void applyOptions(Context context, ManagerBuilder builder) {
            builder.setCacheDirPath(new File(context.getFilesDir(), "downloads").getPath());
            // Resumable lets a paused task continue with a Range request, which the pause test
            // checks.
            builder.setResumable(true);
        }

        @Override
        public void setupManager(Context context, DownloadManager manager) {
            manager.setObserver(new ResultListener() {
                @Override
                public void onTaskResult(DownloadTask task, DownloadStats stats) {
                    results.put(task.getTaskInfo().getUrl(), stats.status);
                }
            });
        }
    };

    @Before
    public void setUp() throws IOException {
        server = new FileServer();
        // Each test gets a manager freshly built through module. The restart test calls init again
        // to get a second manager.
        DownloadManager.init(context, module);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.server.stop(0);
    }

    @Test
    public void filesDownloadWholeAndComeBackAfterARestart() throws Exception {
        byte[] small = server.add("/small.bin", 1000);
        byte[] large = server.add("/large.bin", 300_000);
        DownloadManager manager = DownloadManager.getInstance();
        assertEquals(ErrorCodes.NO_ERROR, manager.enqueue(server.url("/small.bin"), "small.bin", null, null));
        assertEquals(ErrorCodes.NO_ERROR, manager.enqueue(server.url("/large.bin"), "large.bin", null, null));
        awaitStatus(server.url("/small.bin"), DownloadState.completed);
        awaitStatus(server.url("/large.bin"), DownloadState.completed);
        // Enqueuing the same URL and name again after it completed is refused with
        // ERROR_FILE_EXISTS.
        assertEquals(ErrorCodes.ERROR_FILE_EXISTS, manager.enqueue(server.url("/small.bin"), "small.bin", null, null));

        // A second init acts as a restart. The new manager has to load both completed tasks from
        // what the first one saved, and have no active ones.
        DownloadManager.init(context, module);
        assertNotSame(manager, DownloadManager.getInstance());
        List<DownloadInfo> completed = DownloadManager.getInstance().getCompletedDownloads();
        assertEquals(2, completed.size());
        assertArrayEquals(small, read(find(server.url("/small.bin"))));
        assertArrayEquals(large, read(find(server.url("/large.bin"))));
        assertEquals(0, DownloadManager.getInstance().getActiveDownloads().size());
    }

    @Test
    public void pauseThenResumeAsksForTheRest() throws Exception {
        byte[] data = server.add("/video.mp4", 200_000);
        // With the gate closed, the server sends the first 100000 bytes and then waits, so the
        // download stalls at half.
        server.gate = new CountDownLatch(1);
        String url = server.url("/video.mp4");
        DownloadManager.getInstance().enqueue(url, null, null, null);
        DownloadInfo info = awaitStatus(url, DownloadState.active);
        // Polls for up to 1000 rounds of 10 ms until at least 100000 bytes have arrived, so part
        // of the file is on disk before the pause.
        for (int i = 0; i < 1000 && info.getDownloadedBytes() < data.length / 2; i++) {
            Thread.sleep(10);
        }
        DownloadManager.getInstance().pauseTask(info.getKey());
        // Opening the gate lets the held handler send the rest, or fail if the engine has closed
        // the connection. The handler swallows that failure.
        server.gate.countDown();
        awaitStatus(url, DownloadState.paused);
        long onDisk = new File(info.getFilePath()).length();
        // The partial file must be neither empty nor whole, that is between 1 and 199999 bytes.
        assertTrue(onDisk > 0 && onDisk < data.length);

        DownloadManager.getInstance().resumeTask(info.getId());
        awaitStatus(url, DownloadState.completed);
        // The first request had no Range header, so the only recorded range is the one from
        // resuming. It must start at the bytes already on disk, for example "bytes=100000-" after
        // 100000 bytes.
        assertEquals("bytes=" + onDisk + "-", server.ranges.get(0));
        assertArrayEquals(data, read(info));
    }

    @Test
    public void missingFileAndClosedPortFail() throws Exception {
        String missing = server.url("/missing");
        // Binding port 0 picks a free port. Closing the socket right after leaves a URL with
        // nothing listening, so connecting to it fails.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/file";
        socket.close();
        DownloadManager.getInstance().enqueue(missing, null, null, null);
        DownloadManager.getInstance().enqueue(closed, null, null, null);
        awaitStatus(missing, DownloadState.stopped);
        awaitStatus(closed, DownloadState.stopped);
        // The server's 404 must be reported as ERROR_NOT_FOUND, and the refused connection as
        // ERROR_IO.
        assertEquals(ErrorCodes.ERROR_NOT_FOUND, (int) results.get(missing));
        assertEquals(ErrorCodes.ERROR_IO, (int) results.get(closed));
    }

    @Test
    public void aFullQueueStartsTheNextWhenOneFinishes() throws Exception {
        server.gate = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            // Sizes 50000+i differ, so each file gets its own seed and its own bytes.
            server.add("/" + i, 50_000 + i);
            assertEquals(ErrorCodes.NO_ERROR, DownloadManager.getInstance().enqueue(server.url("/" + i), null, null, null));
        }
        // Only the first three are expected to become active. The fourth must stay queued while
        // they are held.
        for (int i = 0; i < 3; i++) {
            awaitStatus(server.url("/" + i), DownloadState.active);
        }
        // The 300 ms wait plus idling gives the engine time to start a fourth task if it were
        // going to. The fourth must still be ready.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadState.ready.getCode(), find(server.url("/3")).getStatus());
        // Enqueuing a URL that is already queued returns CODE_STARTED rather than NO_ERROR.
        assertEquals(ResponseCodes.CODE_STARTED, DownloadManager.getInstance().enqueue(server.url("/3"), null, null, null));

        // Opening the gate lets the three held bodies finish. The fourth task then starts, and its
        // body is sent in full because the latch is already at zero.
        server.gate.countDown();
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(server.files.get("/" + i), read(awaitStatus(server.url("/" + i), DownloadState.completed)));
        }
    }

    /**
     * Scans every task and returns the first whose URL matches, or null if none does.
     */
    private static DownloadInfo find(String url) {
        for (DownloadInfo info : DownloadManager.getInstance().getAllTasks()) {
            if (info.getUrl().equals(url)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Runs the main looper, where the engine's events arrive, until the download reaches state.
     */
    private static DownloadInfo awaitStatus(String url, DownloadState state) throws InterruptedException {
        // Allows 10 seconds. Each round runs the main looper first, so posted status updates are
        // applied before the task is read.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            DownloadInfo info = find(url);
            if (info != null && info.getStatus() == state.getCode()) {
                return info;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(url + " never reached " + state);
    }

    private static byte[] read(DownloadInfo info) throws IOException {
        return Files.readAllBytes(new File(info.getFilePath()).toPath());
    }

    /**
     * Serves the files it makes, honouring "Range: bytes=N-". While gate is closed every body stops
     * halfway.
     */
    public static class FileServer implements HttpHandler {
        public final HttpServer server;
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        final List<String> ranges = new CopyOnWriteArrayList<>();
        public volatile CountDownLatch gate;

        public FileServer() throws IOException {
            // Port 0 picks a free port, and url reads the chosen port back. Backlog 0 means the
            // system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this);
            // A cached pool gives each exchange its own thread, so bodies held at the gate do not
            // block other requests.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public byte[] add(String path, int size) {
            byte[] data = new byte[size];
            // The generator is seeded with the size, so a given size always gets the same bytes.
            new Random(size).nextBytes(data);
            files.put(path, data);
            return data;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] data = files.get(exchange.getRequestURI().getPath());
            if (data == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // Removing every non-digit leaves the start offset, so "bytes=100000-" gives
                // 100000. Only this open-ended form is read.
                from = Integer.parseInt(range.replaceAll("\\D", ""));
            }
            // The declared length is what remains after from. For example, from = 100000 on 200000
            // bytes declares 100000, with 206 for a ranged request.
            exchange.sendResponseHeaders(range != null ? 206 : 200, data.length - from);
            // The body is cut at the midpoint of what remains. From 0 of 200000 that is 100000,
            // and from 100000 it is 150000.
            int half = from + (data.length - from) / 2;
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, from, half - from);
                out.flush();
                // The volatile field is read once, so one request uses the same latch throughout
                // even if a test replaces it.
                CountDownLatch gate = this.gate;
                if (gate != null) {
                    // The 10-second timeout keeps a latch that is never opened from holding the
                    // handler forever. After it, the rest of the body is still sent.
                    gate.await(10, TimeUnit.SECONDS);
                }
                out.write(data, half, data.length - half);
            } catch (InterruptedException | IOException e) {
                // the engine paused and hung up
            } finally {
                // Closing here ends the exchange on every path, including after the engine has
                // hung up.
                exchange.close();
            }
        }
    }
}
