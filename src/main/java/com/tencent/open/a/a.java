package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A file logger that writes to a file on an independent thread.
 *
 * @see i
 */
public class a extends i implements Handler.Callback {

    private File c_3;
    private FileWriter b;

    private b a;

    // Whether or not the buffers are currently being flushed
    private volatile boolean i = false;

    // The log buffers and log-buffer swapping logic
    private volatile g e, f, h_2, g;
    private char[] d;

    // The log worker thread and associated message handler
    private HandlerThread j;
    private Handler k;

    /**
     * Create a new logger instance with the provided parameters.
     *
     * @param level     The level priority to emit logs at.
     * @param formatter The log formatter that builds formatted log strings from plain string log requests.
     * @param config    The log config: file, buffer size and worker thread settings.
     */
    public a(int level, boolean async, h formatter, b config) {
        super(level, async, formatter);

        // The config is stored first because the buffer size and g() both read it through c().
        a(config);

        e = new g();
        f = new g();
        // g receives appended messages and h_2 is the one written out; i() swaps them.
        g = e;
        h_2 = f;

        d = new char[config.d()];

        // Opens the writer up front; on failure it stays null and g() retries on the next flush.
        g();

        String threadName = config.c();

        j = new HandlerThread(threadName, config.f());
        if (j != null) {
            j.start();
        }

        if (j.isAlive() && j.getLooper() != null) {
            k = new Handler(j.getLooper(), this);
        }
    }

    /**
     * Creates a new logger instance with the specified config, using {@link c#b} as the level
     * and {@link h#a} as the formatter.
     */
    public a(b config) {
        this(c.b, true, h.a, config);
    }

    /**
     * Requests that the contents of the buffers be flushed to the file.
     */
    public void a() {
        // Replacing any pending 1024 message keeps at most one flush request queued.
        if (k.hasMessages(1024)) {
            k.removeMessages(1024);
        }
        k.sendEmptyMessage(1024);

    }

    /**
     * Closes the file writer and stops the worker thread.
     */
    public void b() {
        // The writer is flushed and closed before the thread quits; quit() discards queued flush
        // requests.
        h();
        j.quit();
    }

    @Override
    protected void a(int level, Thread thread, long timestamp, String tag, String msg, Throwable tr) {
        a(e().a(level, thread, timestamp, tag, msg, tr));
    }

    /**
     * Appends the provided message to the currently active buffer.
     *
     * @param message The message to append to the currently active buffer.
     */
    protected void a(String message) {
        g.a(message);

        // Requests a flush once g.a() reaches config.d(), the same value that sizes the char array
        // d.
        if (g.a() >= c().d()) {
            a();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int messageID = msg.what;

        switch (messageID) {
            // flush request
            case 1024:
                f();
                break;
            default:
                break;
        }
        return true;
    }

    private void f() {
        // Runs only on the worker thread, and never starts while another flush is still in
        // progress.
        if (Thread.currentThread() != j || i) {
            return;
        }

        i = true;
        // Swapping first lets new messages go to the other buffer while h_2 is written; h_2.b()
        // runs even if the write throws.
        i();
        try {
            h_2.a(g(), d);
        } catch (IOException ignored) {
            // Ignore error
        } finally {
            h_2.b();
        }
        i = false;
    }

    private Writer g() {
        File file = c().a();
        // Reopens in append mode when the configured file changes or no writer is open, flushing
        // and closing the old writer first.
        if ((file != null && !file.equals(c_3)) || (b == null && file != null)) {
            c_3 = file;
            h();
            try {
                b = new FileWriter(c_3, true);
            } catch (IOException e) {
                // return null this time. caller will attempt again to get the writer.
                b = null;
                return null;
            }
        }
        return b;
    }

    private void h() {
        try {
            if (b != null) {
                b.flush();
                b.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Atomically swaps buffers (current buffer becomes the spare, spare becomes the current buffer).
     */
    private void i() {
        // Both references are reassigned under the instance lock, so g and h_2 point at different
        // buffers after every swap.
        synchronized (this) {
            if (g == e) {
                g = f;
                h_2 = e;
            } else {
                g = e;
                h_2 = f;
            }
        }
    }

    public b c() {
        return a;
    }

    public void a(b config) {
        this.a = config;
    }

}
