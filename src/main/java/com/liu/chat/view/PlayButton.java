/*
 * Plays one voice file per button. The player, its path and the button showing it are kept in
 * static fields, so starting any button first stops whichever one is playing. A click stops
 * playback and starts this button's file only if it was not the one playing, so a second click
 * turns it off. The icon is recomputed from the shared playing path, so a recycled list row picks
 * up the animation when setPath gives it that path.
 */
package com.liu.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.liu.chat.act.R;
import com.liu.chat.util.LogUtils;

import java.io.IOException;

/**
 * 语音消息播放按钮：点击播放/停止，播放中显示声波动画。同一时刻只播放一条语音。
 * 属性 left（ChatPlayBtn）：图标在左侧（收到的消息）还是右侧（发出的消息）。
 */
public class PlayButton extends TextView implements View.OnClickListener {
    /**
     * Shared across all buttons, and null when nothing is playing.
     */
    private static MediaPlayer player;
    /**
     * Compared by value with each button's path, so any button holding this path is shown as
     * playing.
     */
    private static String playingPath;
    private static PlayButton playingBtn;

    private String path;
    private boolean leftSide;

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatPlayBtn);
        // Defaults to the left-side layout when the attribute is absent.
        leftSide = a.getBoolean(R.styleable.ChatPlayBtn_left, true);
        a.recycle();
        setOnClickListener(this);
        updateIcon();
    }

    public void setLeftSide(boolean leftSide) {
        this.leftSide = leftSide;
        updateIcon();
    }

    public void setPath(String path) {
        this.path = path;
        // 列表复用：正在播放的语音换到了这个按钮上
        if (isPlaying()) {
            playingBtn = this;
        }
        updateIcon();
    }

    private boolean isPlaying() {
        return path != null && path.equals(playingPath);
    }

    private void updateIcon() {
        int res;
        if (isPlaying()) {
            // Animated resources are used while playing, and static icons otherwise.
            res = leftSide ? R.anim.chat_anim_voice_left : R.anim.chat_anim_voice_right;
        } else {
            res = leftSide ? R.drawable.chat_voice_left : R.drawable.chat_voice_right;
        }
        Drawable icon = ContextCompat.getDrawable(getContext(), res);
        // The icon goes into the left or right compound slot, and the other slot is cleared.
        setCompoundDrawablesWithIntrinsicBounds(leftSide ? icon : null, null, leftSide ? null : icon, null);
        setGravity(Gravity.CENTER_VERTICAL | (leftSide ? Gravity.LEFT : Gravity.RIGHT));
        // A freshly loaded AnimationDrawable shows only its first frame until it is started.
        if (icon instanceof AnimationDrawable) {
            ((AnimationDrawable) icon).start();
        }
    }

    @Override
    public void onClick(View v) {
        boolean wasPlaying = isPlaying();
        // Stopping first releases the player and resets the icon of whichever button is playing,
        // before this one may start.
        stopPlaying();
        if (!wasPlaying && path != null) {
            startPlaying();
        }
    }

    private void startPlaying() {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion goes through the static stop, which resets whichever button
                    // playingBtn refers to at that moment.
                    stopPlaying();
                }
            });
            // prepare is synchronous, so start can follow directly.
            player.prepare();
            player.start();
        } catch (IOException e) {
            LogUtils.logException(e);
            // On failure the player is released and playingPath stays null from the earlier stop,
            // so the icon stays idle.
            player.release();
            player = null;
            return;
        }
        playingPath = path;
        playingBtn = this;
        updateIcon();
    }

    private static void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The button is saved before the fields are cleared, so its icon is recomputed after the
        // shared state says nothing is playing.
        PlayButton btn = playingBtn;
        playingPath = null;
        playingBtn = null;
        if (btn != null) {
            btn.updateIcon();
        }
    }
}
