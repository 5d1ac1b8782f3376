/*
 * Persists events as lines in a file under the app's files directory and drains it to the events
 * server in file order. addEvent appends a line. trySendEvent reads every line, posts each
 * converted one, and rewrites the file with what was not sent. After a failure it arms one timer
 * task that calls it again after a growing delay. Every public method is synchronized on the
 * controller and the timer task takes the same lock, so appends and rewrites never interleave.
 * initialize must run first, since it sets the file and the DeviceInfoHelper.
 */
package play.war.backoffice;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import play.war.backoffice.net.HttpClient;
import play.war.backoffice.utilities.ConvertSavedEventForSend;
import play.war.backoffice.utilities.Log;

/**
 * Keeps the events, one saved string a line, in a file until the events server has taken them.
 */
public class EventController {
    /**
     * A daemon timer, so a pending resend does not keep the process alive.
     */
    private final Timer resendTimer = new Timer(true);
    private File file;
    private DeviceInfoHelper deviceInfoHelper;
    /**
     * Current backoff in milliseconds, as Timer.schedule takes it; it is reset after a pass with
     * no failure.
     */
    private int delay = Constants.DELAY_RESEND_EVENT;
    /**
     * True while a resend is pending, which makes trySendEvent return early, so at most one timer
     * task is queued at a time.
     */
    private boolean resendScheduled;

    public synchronized void initialize(Context context, DeviceInfoHelper deviceInfoHelper) {
        File directory = new File(context.getFilesDir(), Constants.CacheDirectory);
        directory.mkdirs();
        file = new File(directory, "events");
        this.deviceInfoHelper = deviceInfoHelper;
    }

    /**
     * Takes no new line once the file holds Constants.MAX_EVENT_FILE_SIZE bytes.
     */
    public synchronized void addEvent(String event) {
        // The size is checked before writing, so the last accepted line may take the file past the
        // limit.
        if (file.length() >= Constants.MAX_EVENT_FILE_SIZE) {
            Log.warning("[EventController][addEvent] The events file is full, the event is dropped");
            return;
        }
        try {
            write(event + "\n", true);
        } catch (IOException e) {
            Log.warning("[EventController][addEvent] Error = " + e.getMessage());
        }
    }

    /**
     * Sends the kept events in order while the game user id is set. A line that can't be converted
     * is dropped; after a failed send the rest are kept and tried again later, the delay doubling.
     */
    public synchronized void trySendEvent() {
        String gameUserId = deviceInfoHelper.getGameUserId();
        // Without a game user id the events simply wait in the file, because each line is
        // converted with that id.
        if (gameUserId == null || gameUserId.isEmpty() || resendScheduled)
            return;

        StringBuilder kept = new StringBuilder();
        boolean failed = false;
        try {
            for (String line : readLines()) {
                // After the first failure, later lines are not sent and fall through to be kept,
                // so their order is preserved for the next attempt.
                if (!failed) {
                    ConvertSavedEventForSend event = new ConvertSavedEventForSend(line, gameUserId);
                    if (event.isError())
                        continue;
                    try {
                        HttpClient.request(Constants.NEW_HOST_NAME_POST, event.getEvent());
                        // A sent line skips the append below, so it is gone once the file is
                        // rewritten.
                        continue;
                    } catch (IOException e) {
                        Log.log("[EventController][trySendEvent] Not sent: " + e.getMessage());
                        failed = true;
                    }
                }
                kept.append(line).append('\n');
            }
            // Writing with append false replaces the file with only the kept lines, and an empty
            // string leaves it empty.
            write(kept.toString(), false);
        } catch (IOException e) {
            Log.warning("[EventController][trySendEvent] Error = " + e.getMessage());
            failed = true;
        }

        if (!failed) {
            delay = Constants.DELAY_RESEND_EVENT;
            return;
        }
        resendScheduled = true;
        resendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (EventController.this) {
                    resendScheduled = false;
                    trySendEvent();
                }
            }
        }, delay);
        // Successive waits double, for a base d giving d, 2d, 4d and so on, until
        // MAX_DELAY_RESEND_EVENT caps them.
        delay = Math.min(delay * 2, Constants.MAX_DELAY_RESEND_EVENT);
    }

    private List<String> readLines() throws IOException {
        List<String> lines = new ArrayList<String>();
        if (!file.exists())
            return lines;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            // Blank lines are skipped, so the trailing newline of each event adds no empty event.
            for (String line; (line = reader.readLine()) != null; )
                if (!line.isEmpty())
                    lines.add(line);
        } finally {
            reader.close();
        }
        return lines;
    }

    private void write(String text, boolean append) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
