/*
 * A hold-to-talk button records microphone audio as AMR-NB into savePath while it is pressed, and
 * shows a dialog with a volume icon and a hint. A press calls startRecord, which opens the
 * recorder, shows the dialog and starts the volume poll. Moves call setCancel, which tracks
 * whether the finger has slid far enough above the button. Lifting the finger, or a cancelled
 * gesture, calls finishRecord. The field recorder is the shared "recording in progress" flag:
 * every handler does nothing while it is null.
 */
package com.liu.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.chat.act.R;
import com.liu.chat.util.DensityUtils;
import com.liu.chat.util.LogUtils;
import com.liu.chat.util_app.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音：按下开始用麦克风录到 savePath，松开结束并回调；上滑超过一定距离后松开则取消；不足 1 秒不发送。
 * 录音时弹出提示框（chat_record_layout：音量图 imageView、提示文字 textView）。
 */
public class RecordButton extends Button {
    /**
     * Length is counted in whole seconds, truncated, so 1.9 s gives 1 and is kept, while 0.9 s
     * gives 0 and is dropped.
     */
    private static final int MIN_SECONDS = 1;
    /**
     * Distance above the button's top edge; getY is relative to the view, so it is negative once
     * the finger is above the button.
     */
    private static final int CANCEL_DISTANCE_DP = 50;
    /**
     * Six levels, from quietest (index 0) to loudest.
     */
    private static final int[] VOLUME_ICONS = {R.drawable.chat_icon_voice0, R.drawable.chat_icon_voice1,
            R.drawable.chat_icon_voice2, R.drawable.chat_icon_voice3, R.drawable.chat_icon_voice4,
            R.drawable.chat_icon_voice5};

    private String savePath;
    private RecordEventListener recordEventListener;
    private MediaRecorder recorder;
    private long startTime;
    private boolean cancel;
    private Dialog dialog;
    private ImageView volumeView;
    private TextView hintView;
    private final Handler handler = new Handler();
    /**
     * The poll re-posts itself every 100 ms and stops on its own once recorder has been set to
     * null.
     */
    private final Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                // getMaxAmplitude gives the peak since the previous call, from 0 to 32767. For
                // example, 16000 * 6 / 32768 = 2; the min below keeps the index at 5 or lower.
                int level = recorder.getMaxAmplitude() * VOLUME_ICONS.length / 32768;
                volumeView.setImageResource(VOLUME_ICONS[Math.min(level, VOLUME_ICONS.length - 1)]);
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * The only constructor, so the button can only be created by layout inflation.
     */
    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The same path is used for every recording and is deleted when a recording is cancelled or
     * too short; it must be set before the first press.
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setRecordEventListener(RecordEventListener recordEventListener) {
        this.recordEventListener = recordEventListener;
    }

    /**
     * Returning true for every action keeps MOVE and UP events coming after DOWN; super is never
     * called, so normal click handling does not happen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving back below the threshold clears the cancel state again.
                setCancel(event.getY() < -DensityUtils.dp2Px(getContext(), CANCEL_DISTANCE_DP));
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger uses the cancel state left by the last move.
                finishRecord(cancel);
                break;
            // A gesture taken away by a parent always discards the recording.
            case MotionEvent.ACTION_CANCEL:
                finishRecord(true);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRecord() {
        recorder = new MediaRecorder();
        // MediaRecorder needs this order (source, format, encoder, file, prepare, start); a wrong
        // order throws a RuntimeException that is caught below. On failure recorder stays null, so
        // the rest of the gesture is ignored.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.logException(e);
            recorder.release();
            recorder = null;
            return;
        }
        startTime = System.currentTimeMillis();
        setPressed(true);
        // The dialog is built on first use and reused for later recordings.
        if (dialog == null) {
            dialog = new Dialog(getContext(), R.style.chat_record_button_toast_dialog_style);
            dialog.setContentView(R.layout.chat_record_layout);
            volumeView = (ImageView) dialog.findViewById(R.id.imageView);
            hintView = (TextView) dialog.findViewById(R.id.textView);
        }
        // Setting the opposite value first makes setCancel(false) pass its change check, so the
        // hint is reset even if the last recording ended in the cancel state.
        cancel = true;
        setCancel(false);
        volumeView.setImageResource(VOLUME_ICONS[0]);
        dialog.show();
        // The first volume update comes 100 ms after recording starts.
        handler.postDelayed(volumeRunnable, 100);
        if (recordEventListener != null) {
            recordEventListener.onStartRecord();
        }
    }

    /**
     * The method acts only while recording and only when the value changes, so repeated moves do
     * not reset the hint.
     */
    private void setCancel(boolean cancel) {
        if (recorder == null || this.cancel == cancel) {
            return;
        }
        this.cancel = cancel;
        if (cancel) {
            hintView.setText(R.string.chat_record_button_releaseToCancel);
            hintView.setBackgroundResource(R.color.chat_record_btn_red);
        } else {
            hintView.setText(R.string.chat_record_button_slideUpToCancel);
            hintView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * The null check makes a second call, or a call after a failed start, do nothing.
     */
    private void finishRecord(boolean cancelled) {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(volumeRunnable);
        dialog.dismiss();
        setPressed(false);
        // Computed before stop and release, so their time is not counted.
        int secs = (int) ((System.currentTimeMillis() - startTime) / 1000);
        boolean recorded = true;
        // stop throws when no audio data was captured.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时没有录到数据
            recorded = false;
        }
        recorder.release();
        recorder = null;
        // A cancelled recording is deleted without a toast and without a callback.
        if (cancelled) {
            new File(savePath).delete();
            return;
        }
        // A failed stop and a recording shorter than MIN_SECONDS are handled the same way: the
        // file is deleted and "say more" is shown.
        if (!recorded || secs < MIN_SECONDS) {
            new File(savePath).delete();
            ToastUtils.makeText(getContext(), R.string.chat_record_button_pleaseSayMore, true).show();
            return;
        }
        if (recordEventListener != null) {
            recordEventListener.onFinishedRecord(savePath, secs);
        }
    }

    /**
     * onStartRecord comes after the dialog is shown; onFinishedRecord comes only for a kept
     * recording, with secs at least MIN_SECONDS.
     */
    public interface RecordEventListener {
        void onFinishedRecord(String audioPath, int secs);

        void onStartRecord();
    }
}
