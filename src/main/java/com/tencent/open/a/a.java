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

    private File logFile;
    private FileWriter fileWriter;

    private b config;

    // Whether or not the buffers are currently being flushed
    private volatile boolean isFlushing = false;

    // The log buffers and log-buffer swapping logic
    private volatile g bufferA, bufferB, flushBuffer, activeBuffer;
    private char[] charBuffer;

    // The log worker thread and associated message handler
    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Create a new logger instance with the provided parameters.
     *
     * @param level     The level priority to emit logs at.
     * @param formatter The log formatter that builds formatted log strings from plain string log requests.
     * @param config    The log config: file, buffer size and worker thread settings.
     */
    public a(int level, boolean async, h formatter, b config) {
        super(level, async, formatter);

        // The config is stored first because the buffer size and getWriter() both read it through
        // c().
        a(config);

        bufferA = new g();
        bufferB = new g();
        // activeBuffer receives appended messages and flushBuffer is the one written out;
        // swapBuffers() swaps them.
        activeBuffer = bufferA;
        flushBuffer = bufferB;

        charBuffer = new char[config.d()];

        // Opens the writer up front; on failure it stays null and getWriter() retries on the next
        // flush.
        getWriter();

        String threadName = config.c();

        workerThread = new HandlerThread(threadName, config.f());
        if (workerThread != null) {
            workerThread.start();
        }

        if (workerThread.isAlive() && workerThread.getLooper() != null) {
            workerHandler = new Handler(workerThread.getLooper(), this);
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
        if (workerHandler.hasMessages(1024)) {
            workerHandler.removeMessages(1024);
        }
        workerHandler.sendEmptyMessage(1024);

    }

    /**
     * Closes the file writer and stops the worker thread.
     */
    public void b() {
        // The writer is flushed and closed before the thread quits; quit() discards queued flush
        // requests.
        closeWriter();
        workerThread.quit();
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
        activeBuffer.a(message);

        // Requests a flush once activeBuffer.a() reaches config.d(), the same value that sizes
        // charBuffer.
        if (activeBuffer.a() >= c().d()) {
            a();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int messageID = msg.what;

        switch (messageID) {
            // flush request
            case 1024:
                flush();
                break;
            default:
                break;
        }
        return true;
    }

    private void flush() {
        // Runs only on the worker thread, and never starts while another flush is still in
        // progress.
        if (Thread.currentThread() != workerThread || isFlushing) {
            return;
        }

        isFlushing = true;
        // Swapping first lets new messages go to the other buffer while flushBuffer is written;
        // flushBuffer.b() runs even if the write throws.
        swapBuffers();
        try {
            flushBuffer.a(getWriter(), charBuffer);
        } catch (IOException ignored) {
            // Ignore error
        } finally {
            flushBuffer.b();
        }
        isFlushing = false;
    }

    private Writer getWriter() {
        File file = c().a();
        // Reopens in append mode when the configured file changes or no writer is open, flushing
        // and closing the old writer first.
        if ((file != null && !file.equals(logFile)) || (fileWriter == null && file != null)) {
            logFile = file;
            closeWriter();
            try {
                fileWriter = new FileWriter(logFile, true);
            } catch (IOException e) {
                // return null this time. caller will attempt again to get the writer.
                fileWriter = null;
                return null;
            }
        }
        return fileWriter;
    }

    private void closeWriter() {
        try {
            if (fileWriter != null) {
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Atomically swaps buffers (current buffer becomes the spare, spare becomes the current buffer).
     */
    private void swapBuffers() {
        // Both references are reassigned under the instance lock, so activeBuffer and flushBuffer
        // point at different buffers after every swap.
        synchronized (this) {
            if (activeBuffer == bufferA) {
                activeBuffer = bufferB;
                flushBuffer = bufferA;
            } else {
                activeBuffer = bufferA;
                flushBuffer = bufferB;
            }
        }
    }

    public b c() {
        return config;
    }

    public void a(b config) {
        this.config = config;
    }

}
