/*
 * Restarts the intro's background video each time playback completes, so it loops, using the
 * videoView field of the IntroActivity2 passed in.
 */
package app.ui;

import android.media.MediaPlayer;

/**
 * 循环播放监听器：视频播放完成后从头开始播放，实现循环播放效果。
 */
final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {

    private IntroActivity2 activity;

    LoopCompletionListener(IntroActivity2 activity) {
        this.activity = activity;
    }

    /**
     * 播放完成回调：重新开始播放实现循环。
     *
     * @param mediaPlayer 媒体播放器
     */
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        activity.videoView.start();
    }
}
