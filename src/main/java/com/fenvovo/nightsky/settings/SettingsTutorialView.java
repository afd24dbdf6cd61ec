/*
 * Shows a tutorial video fetched through VimeoLoader and keeps the app's own sound paused while
 * that video plays. initComponent inflates the layout and requests a video URL. Both listener
 * callbacks switch to the UI thread through the hosting Activity, so the view's context must be an
 * Activity. Once a URL arrives, the VideoView gets playback controls and starts, and a timer then
 * polls its state to pause or resume SoundManager. A load error shows a dialog instead. When the
 * page leaves the window, the detached flag stops late callbacks, the poll is cancelled and any
 * paused sound is resumed.
 */
package com.fenvovo.nightsky.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvovo.nightsky.R;
import com.fenvovo.nightsky.SoundManager;
import com.fenvovo.nightsky.VimeoLoader;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsTutorialView extends SettingsPageView {
    private Timer updateTimer = null;
    private boolean isPreviouslyPlayed = false;
    private VideoView videoView = null;
    /**
     * Set once the page is left; a video URL or error that arrives after that starts no poll and
     * shows no dialog.
     */
    private boolean detached = false;

    public SettingsTutorialView(Context context) {
        super(context);
        initComponent(context);
    }

    public SettingsTutorialView(Context context, AttributeSet attr) {
        super(context, attr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.settings_tutorial_view, null, false));

        // The callbacks may arrive on another thread, so each one posts its work to the UI thread
        // before touching views.
        VimeoLoader.getInstance().loadVideo("108376727", new VimeoLoader.VideoURLListener() {
            @Override
            public void onURLReceived(final String url) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Kept in a field so the timer task reads the same view.
                        videoView = (VideoView) findViewById(R.id.video_view);

                        MediaController mediaController = new MediaController(getContext());
                        mediaController.setMediaPlayer(videoView);
                        videoView.setMediaController(mediaController);

                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoURI(Uri.parse(url));
                        videoView.start();

                        // The video is set up and started before this check, so a URL that arrives
                        // late only skips the poll.
                        if (detached) {
                            return;
                        }

                        // Poll the video state to pause app sound while the video plays
                        updateTimer = new Timer();
                        // Runs on the Timer's own thread, starting at once and then every 16 ms.
                        updateTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    // isPreviouslyPlayed holds the last state seen, so sound
                                    // changes only on a transition. For example, the first tick
                                    // that sees playing pauses the sound once, later playing ticks
                                    // do nothing, and the first tick that sees it stopped resumes
                                    // the sound once.
                                    if (!isPreviouslyPlayed && videoView.isPlaying()) {
                                        isPreviouslyPlayed = true;
                                        SoundManager.getInstance().pausePlayback();
                                    } else if (isPreviouslyPlayed && !videoView.isPlaying()) {
                                        isPreviouslyPlayed = false;
                                        SoundManager.getInstance().resumePlayback();
                                    }
                                } catch (Exception e) {
                                    // Catching here keeps one failed tick from ending the Timer
                                    // thread, which would stop all later polls.
                                    Log.e("SettingsTutorialView", "Unable to change video state: " + e.getMessage());
                                }
                            }
                        }, 0L, 16L);
                    }
                });
            }

            @Override
            public void onError() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A page left, perhaps with its activity closed, shows no dialog.
                        if (detached) {
                            return;
                        }
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                        dialogBuilder.setTitle(R.string.app_name);
                        dialogBuilder.setMessage(R.string.video_tutorial_error);
                        dialogBuilder.setNeutralButton("Ok", null);
                        dialogBuilder.create().show();
                    }
                });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        detached = true;
        // Still null if no URL arrived before the page was left.
        if (updateTimer != null) {
            updateTimer.cancel();
        }

        // Restores the sound paused for the video, since the cancelled poll can no longer do it,
        // even while the video still plays: leaving the page ends it.
        if (isPreviouslyPlayed) {
            isPreviouslyPlayed = false;
            SoundManager.getInstance().resumePlayback();
        }
    }

    @Override
    public String getPageTitle() {
        // Fixed title taken from a string resource.
        return getResources().getString(R.string.settings_tutorial_title);
    }
}
