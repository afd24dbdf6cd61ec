/*
 * Builds a multi-page onboarding screen that pages sideways with a half-speed background, a row of
 * page dots, looping hint animations, an animated graph and solar system, a drag list and a
 * tutorial video. Setup runs once from the constructors; a one-shot pre-draw hook then starts the
 * looping animations and a 16 ms frame timer, and the welcome fade's end triggers the video URL
 * fetch. Once the URL arrives, a second 16 ms timer pauses and resumes app sound to match video
 * playback. The start button and detaching from the window both cancel the timers and undo any
 * sound pause.
 */
package com.fenvovo.nightsky;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.terlici.dragndroplist.DragNDropListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be created with an Activity as its context, because the page width, UI-thread posting and
 * video callbacks all cast the context to Activity.
 */
public class SetupWizardView extends FrameLayout {
    /**
     * Frame timer created in the pre-draw hook; it stays null if the view is never drawn, which is
     * why the cancel paths null-check it.
     */
    private Timer updateTimer = null;
    /**
     * Wall-clock milliseconds of the previous frame tick, used to turn each tick into a delta in
     * seconds.
     */
    private long lastUpdateTime = 0;
    /**
     * Seconds accumulated from frame deltas since the timer started; only the conditions graph
     * reads it.
     */
    private float animationTime = 0;
    private Timer videoUpdateTimer = null;
    /**
     * True while app sound is paused because the video was seen playing; any path that stops the
     * video poll must resume sound and clear it.
     */
    private boolean isPreviouslyPlayed = false;
    /**
     * Stays null until a video URL arrives, so the scroll handler must null-check it before
     * pausing or showing it.
     */
    private VideoView videoView = null;
    /**
     * Set by the prepared callback; the play button uses it to decide whether to show the loading
     * view while the video buffers.
     */
    private boolean videoCanStart = false;

    public SetupWizardView(Context context) {
        super(context);
        initComponent(context);
    }

    public SetupWizardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    /**
     * The page count and widths set here must agree with the layout: for example, on a 1080 px
     * display the full version gets a 9720 px content strip and a 5400 px background.
     */
    private void initComponent(Context context) {
        // Inflating with a null root drops the XML root's layout params, so the inflated tree gets
        // default FrameLayout params from addView.
        View view = LayoutInflater.from(context).inflate(R.layout.setup_wizard_view, null, false);
        addView(view);

        // Hiding two page views and the last two dots takes the strip from nine pages to seven,
        // matching the count on the next line.
        if (!VersionManager.isPro(context)) {
            findViewById(R.id.setup_wizard_page3_view).setVisibility(GONE);
            findViewById(R.id.setup_wizard_page4_view).setVisibility(GONE);
            findViewById(R.id.setup_wizard_page8_dot).setVisibility(GONE);
            findViewById(R.id.setup_wizard_page9_dot).setVisibility(GONE);
        }
        int pagesCounter = VersionManager.isPro(context) ? 9 : 7;
        // One page is exactly one display width, which the snapping arithmetic below relies on.
        int pageWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        // The background moves at half the scroll speed, so it needs about half as many page
        // widths plus one: 9 / 2 + 1 = 5 widths for nine pages, 7 / 2 + 1 = 4 for seven.
        int backgroundWidth = (pagesCounter / 2 + 1) * pageWidth;
        int contentWidth = pagesCounter * pageWidth;
        findViewById(R.id.setup_wizard_background).setLayoutParams(new LayoutParams(backgroundWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.setup_wizard_content).setLayoutParams(new LayoutParams(contentWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // Final copy so the anonymous delegate can read the page count.
        final int pages = pagesCounter;
        ((ResponsiveHorizontalScrollView)findViewById(R.id.setup_wizard_pages_container)).setDelegate(new ResponsiveHorizontalScrollView.ResponsiveHorizontalScrollViewDelegate() {
            @Override
            public void onScrollStarted() {

            }

            @Override
            public void onScrollChanged(int scrollX) {
                // Halving the scroll offset gives the parallax; a negative overscroll offset is
                // clamped to 0 so the background never shifts the other way.
                int backgroundX = scrollX / 2;
                findViewById(R.id.setup_wizard_background).setTranslationX(backgroundX < 0 ? 0 : backgroundX);
            }

            @Override
            public void onScrollFinished() {
                // Snaps to the page holding the viewport's centre: with 1000 px pages and scrollX
                // 1600, the centre is 2100, so page 2 is chosen and the strip scrolls back to
                // 2000.
                int viewportCenter = findViewById(R.id.setup_wizard_pages_container).getScrollX() + pageWidth / 2;
                int currentPage = viewportCenter / pageWidth;
                // The video sits on the second-to-last page, index 7 of nine or 5 of seven;
                // leaving that page pauses it.
                if (currentPage != pages - 2 && videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                // The video view is only made visible once the user settles on its page.
                if (currentPage == pages - 2 && videoView != null && videoView.getVisibility() != VISIBLE) {
                    videoView.setVisibility(VISIBLE);
                }

                findViewById(R.id.setup_wizard_pages_container).scrollTo(currentPage * pageWidth, 0);
                // The offset is re-read after scrollTo rather than taken from the page math, so
                // the background follows wherever the container actually ended up.
                int backgroundX = findViewById(R.id.setup_wizard_pages_container).getScrollX() / 2;
                findViewById(R.id.setup_wizard_background).setTranslationX(backgroundX < 0 ? 0 : backgroundX);

                // Runs after every snap, even when the page did not change, so the dots always
                // reflect the settled page.
                activatePageDot(currentPage);
            }
        });

        // Drag and drop is turned on, but both listener callbacks are empty, so no extra work
        // happens here on drag or drop.
        DragNDropListView listView = (DragNDropListView)findViewById(R.id.setup_wizard_tracks_list);
        listView.setDragNDropAdapter(new TracksListAdapter(context));
        listView.setDraggingEnabled(true);
        listView.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {
            @Override
            public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
                // Do nothing
            }

            @Override
            public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
                // Do nothing
            }
        });

        // The like and follow buttons hand a web address to whatever app handles ACTION_VIEW.
        findViewById(R.id.setup_wizard_like).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.facebook.com/SampleStudio"));
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.setup_wizard_follow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://twitter.com/SampleStudio"));
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.setup_wizard_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timers are cancelled so that no more UI updates or SoundManager calls are
                // posted once the wizard is hidden, and app sound paused for the video resumes.
                // The closed flag is stored before hiding.
                MainActivity.getInstance().resumeRendering();
                // Both timers are null-checked because the pre-draw hook or the video URL may
                // never have arrived before the user taps start.
                if (updateTimer != null) {
                    updateTimer.cancel();
                }
                if (videoUpdateTimer != null) {
                    videoUpdateTimer.cancel();
                }
                if (isPreviouslyPlayed) {
                    isPreviouslyPlayed = false;
                    SoundManager.getInstance().resumePlayback();
                }

                // Stored before the view is hidden so that later launches can skip the wizard.
                AppSettings.getInstance().setSetupWizardClosed(true);
                setVisibility(GONE);
            }
        });

        // A pre-draw hook runs after layout, so the animation methods can read real view widths;
        // it removes itself first so the setup runs only once.
        findViewById(R.id.setup_wizard_background).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                findViewById(R.id.setup_wizard_background).getViewTreeObserver().removeOnPreDrawListener(this);
                animateWelcomeScreen();
                animateSkyViewScreen();
                animateLightSpectrumPage();
                animateTimeMachinePage();
                // Seeding the clock right before scheduling makes the first delta close to zero
                // instead of the time since the epoch.
                lastUpdateTime = System.currentTimeMillis();
                updateTimer = new Timer();
                // Period 0 delay, 16 ms repeat, about 60 ticks a second; ticks run on the timer's
                // own thread, so delta math happens there and only view work is posted.
                updateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        // Converted to seconds, so a tick arriving 18 ms after the last gives
                        // 0.018; late ticks yield larger deltas rather than being dropped.
                        final float delta = (currentTime - lastUpdateTime) / 1000f;
                        lastUpdateTime = currentTime;
                        animationTime += delta;
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The graph reads animationTime directly, while the solar system
                                // is advanced by this tick's delta captured in the final local.
                                updateConditionsGraph();
                                ((SolarSystemAnimationView) findViewById(R.id.setup_wizard_solar_system)).update(delta);
                            }
                        });
                    }
                }, 0, 16);
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    /**
     * Widens the active dot to 30 and sets the rest to 9, both passed through
     * Utilities.convertToPixels; all nine dots are touched even where two are hidden.
     */
    private void activatePageDot(int page) {
        for (int i = 0; i < 9; i++) {
            ImageView dotView = getPageDot(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)dotView.getLayoutParams();
            layoutParams.width = Utilities.convertToPixels(i == page ? 30 : 9, getContext());
            dotView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fetches a playable URL for a fixed video id; both callbacks post to the UI thread before
     * touching views.
     */
    private void loadVideo() {
        VimeoLoader.getInstance().loadVideo("108376727", new VimeoLoader.VideoURLListener() {
            @Override
            public void onURLReceived(final String videoURL) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading view is hidden as soon as the URL arrives and shown again
                        // only if play is tapped before the video is prepared.
                        findViewById(R.id.setup_wizard_tutorial_loading).setVisibility(GONE);
                        // Assigning the field here is what makes the scroll handler start pausing
                        // and revealing the video.
                        videoView = (VideoView) findViewById(R.id.setup_wizard_tutorial);

                        // The controller is bound to this VideoView so its play, pause and seek
                        // controls drive it.
                        MediaController mediaController = new MediaController(getContext());
                        mediaController.setMediaPlayer(videoView);
                        videoView.setMediaController(mediaController);

                        // Setting the URI starts preparation; onPrepared fires later and flips
                        // videoCanStart.
                        videoView.setVideoURI(Uri.parse(videoURL));
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // Signalling that video player can be started now
                                videoCanStart = true;
                                // Hiding loading view
                                findViewById(R.id.setup_wizard_tutorial_loading).setVisibility(GONE);
                            }
                        });
                        // The play button appears only once a URL exists, so start is never called
                        // on a view with no source.
                        findViewById(R.id.setup_wizard_tutorial_play).setVisibility(VISIBLE);
                        // start is called even before preparation finishes; in that case the
                        // loading view covers the wait.
                        findViewById(R.id.setup_wizard_tutorial_play).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hiding play button
                                v.setVisibility(GONE);
                                // If video player is not ready to start yet
                                if (!videoCanStart) {
                                    // Showing loading view
                                    findViewById(R.id.setup_wizard_tutorial_loading).setVisibility(VISIBLE);
                                }
                                // Starting video playback
                                videoView.start();
                            }
                        });

                        // This polls every 16 ms and mirrors the video state into SoundManager:
                        // app sound pauses when the video starts playing and resumes when it
                        // stops. isPreviouslyPlayed holds the last seen state, so each change
                        // triggers exactly one call. An exception is logged and the next tick
                        // tries again. A wizard already closed or detached starts no poll.
                        if (getVisibility() == GONE || !isAttachedToWindow()) {
                            return;
                        }
                        // Created only after the guard above, so a closed wizard never starts the
                        // poll that would pause app sound.
                        videoUpdateTimer = new Timer();
                        videoUpdateTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try{
                                    if (!isPreviouslyPlayed && videoView.isPlaying()) {
                                        isPreviouslyPlayed = true;
                                        SoundManager.getInstance().pausePlayback();
                                    } else if (isPreviouslyPlayed && !videoView.isPlaying()) {
                                        isPreviouslyPlayed = false;
                                        SoundManager.getInstance().resumePlayback();
                                    }
                                } catch (Exception e) {
                                    // Only the exception message is logged; the timer keeps
                                    // running.
                                    Log.e("SetupWizard", "Unable to update video state: " + e.getMessage());
                                }
                            }
                        }, 0, 16);
                    }
                });
            }

            // Shows an error dialog on a failed fetch; the loading view stays visible and no play
            // button appears.
            @Override
            public void onError() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A detached wizard's activity may be gone, so it shows no dialog.
                        if (!isAttachedToWindow()) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(R.string.video_tutorial_error);
                        // A null listener means the button simply dismisses the dialog.
                        builder.setNeutralButton("Ok", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        });
    }

    /**
     * When the activity closes without the start button, the timers stop posting to it and app
     * sound paused for the video resumes, as on start.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cleanup mirrors the start button, so leaving either way ends with the timers cancelled
        // and sound resumed if the video had paused it.
        super.onDetachedFromWindow();

        if (updateTimer != null) {
            updateTimer.cancel();
        }
        if (videoUpdateTimer != null) {
            videoUpdateTimer.cancel();
        }
        if (isPreviouslyPlayed) {
            isPreviouslyPlayed = false;
            SoundManager.getInstance().resumePlayback();
        }
    }

    /**
     * Maps page index 0 to 8 onto the nine dot views; any other index returns null.
     */
    private ImageView getPageDot(int page) {
        return page == 0 ? (ImageView) findViewById(R.id.setup_wizard_page1_dot) :
                page == 1 ? (ImageView) findViewById(R.id.setup_wizard_page2_dot) :
                        page == 2 ? (ImageView) findViewById(R.id.setup_wizard_page3_dot) :
                                page == 3 ? (ImageView) findViewById(R.id.setup_wizard_page4_dot) :
                                        page == 4 ? (ImageView) findViewById(R.id.setup_wizard_page5_dot) :
                                                page == 5 ? (ImageView) findViewById(R.id.setup_wizard_page6_dot) :
                                                        page == 6 ? (ImageView) findViewById(R.id.setup_wizard_page7_dot) :
                                                                page == 7 ? (ImageView) findViewById(R.id.setup_wizard_page8_dot) :
                                                                        page == 8 ? (ImageView) findViewById(R.id.setup_wizard_page9_dot) :
                                                                                null;
    }

    /**
     * A 3 s decelerating fade-in whose end starts the video fetch, so the URL is requested only
     * after the welcome screen has appeared.
     */
    private void animateWelcomeScreen() {
        // Animating background view
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(3000);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadVideo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The same animation object drives both the background and the logo, so both fade together
        // and share one end callback.
        findViewById(R.id.setup_wizard_background).setAnimation(fadeInAnimation);
        findViewById(R.id.setup_wizard_logo).setAnimation(fadeInAnimation);
    }

    /**
     * Sweeps the hands left, then right, then back to centre over 20 s, and calls itself when the
     * set ends to loop forever.
     */
    private void animateSkyViewScreen() {
        int width = findViewById(R.id.setup_wizard_page_view).getWidth();
        // Travel is 40% of the page width minus half the hands' width, keeping the hands' centre
        // inside the page: 1000 px page and 200 px hands give 400 - 100 = 300 px.
        int xOffset = (int) (width * 0.4) - findViewById(R.id.setup_wizard_page1_hands).getWidth() / 2;
        // The constellation drifts a fixed 10 units through Utilities.convertToPixels, opposite to
        // the hands.
        int xConstellationOffset = Utilities.convertToPixels(10, getContext());

        // Animating hands
        Animation animationFromCenterToLeft = new TranslateAnimation(0, -xOffset, 0, 0);
        animationFromCenterToLeft.setInterpolator(new LinearInterpolator());
        animationFromCenterToLeft.setDuration(5000);

        // Starts at -xOffset after a 5 s offset so it picks up where the first leg ended, covering
        // twice the distance in twice the time at the same speed.
        Animation animationFromLeftToRight = new TranslateAnimation(-xOffset, xOffset, 0, 0);
        animationFromLeftToRight.setInterpolator(new LinearInterpolator());
        animationFromLeftToRight.setDuration(10000);
        animationFromLeftToRight.setStartOffset(5000);

        // The last leg starts at 15 s and ends at 20 s back at the origin, so the loop restarts
        // without a jump.
        Animation animationFromRightBackToCenter = new TranslateAnimation(xOffset, 0, 0, 0);
        animationFromRightBackToCenter.setInterpolator(new LinearInterpolator());
        animationFromRightBackToCenter.setDuration(5000);
        animationFromRightBackToCenter.setStartOffset(15000);

        // false keeps each child's own linear interpolator instead of a shared one.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animationFromCenterToLeft);
        animationSet.addAnimation(animationFromLeftToRight);
        animationSet.addAnimation(animationFromRightBackToCenter);
        // Only the hands' set has an end listener; the constellation restarts because this whole
        // method runs again.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateSkyViewScreen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        findViewById(R.id.setup_wizard_page1_hands).setAnimation(animationSet);

        // Animating constellation
        Animation xLeftAnimation = new TranslateAnimation(0, xConstellationOffset, 0, 0);
        xLeftAnimation.setInterpolator(new LinearInterpolator());
        xLeftAnimation.setDuration(5000);

        Animation xRightAnimation = new TranslateAnimation(xConstellationOffset, -xConstellationOffset, 0, 0);
        xRightAnimation.setInterpolator(new LinearInterpolator());
        xRightAnimation.setDuration(10000);
        xRightAnimation.setStartOffset(5000);

        Animation xCenterAnimation = new TranslateAnimation(-xConstellationOffset, 0, 0, 0);
        xCenterAnimation.setInterpolator(new LinearInterpolator());
        xCenterAnimation.setDuration(5000);
        xCenterAnimation.setStartOffset(15000);

        // Uses the same 5 s, 10 s, 5 s timing as the hands so both stay in step on every loop.
        AnimationSet constellationAnimation = new AnimationSet(false);
        constellationAnimation.addAnimation(xLeftAnimation);
        constellationAnimation.addAnimation(xRightAnimation);
        constellationAnimation.addAnimation(xCenterAnimation);

        findViewById(R.id.setup_wizard_page1_constellation).setAnimation(constellationAnimation);
    }

    /**
     * Same 20 s left, right, centre sweep as the sky page, looping through its own end callback.
     */
    private void animateLightSpectrumPage() {
        // Travel is 45% of the line's width each way, so 600 px gives 270 px and the hands cover
        // 90% of the line.
        int xOffset = (int) (findViewById(R.id.setup_wizard_page2_line).getWidth() * 0.45);

        // Animating hands
        Animation animationFromCenterToLeft = new TranslateAnimation(0, -xOffset, 0, 0);
        animationFromCenterToLeft.setInterpolator(new LinearInterpolator());
        animationFromCenterToLeft.setDuration(5000);

        Animation animationFromLeftToRight = new TranslateAnimation(-xOffset, xOffset, 0, 0);
        animationFromLeftToRight.setInterpolator(new LinearInterpolator());
        animationFromLeftToRight.setDuration(10000);
        animationFromLeftToRight.setStartOffset(5000);

        Animation animationFromRightBackToCenter = new TranslateAnimation(xOffset, 0, 0, 0);
        animationFromRightBackToCenter.setInterpolator(new LinearInterpolator());
        animationFromRightBackToCenter.setDuration(5000);
        animationFromRightBackToCenter.setStartOffset(15000);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animationFromCenterToLeft);
        animationSet.addAnimation(animationFromLeftToRight);
        animationSet.addAnimation(animationFromRightBackToCenter);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateLightSpectrumPage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        findViewById(R.id.setup_wizard_page2_hands).setAnimation(animationSet);
    }

    /**
     * Same looping sweep applied to the third page's single hand.
     */
    private void animateTimeMachinePage() {
        // Uses 45% of the third page's line width, for example 800 px gives 360 px.
        int xOffset = (int) (findViewById(R.id.setup_wizard_page3_line).getWidth() * 0.45);

        // Animating hands
        Animation animationFromCenterToLeft = new TranslateAnimation(0, -xOffset, 0, 0);
        animationFromCenterToLeft.setInterpolator(new LinearInterpolator());
        animationFromCenterToLeft.setDuration(5000);

        Animation animationFromLeftToRight = new TranslateAnimation(-xOffset, xOffset, 0, 0);
        animationFromLeftToRight.setInterpolator(new LinearInterpolator());
        animationFromLeftToRight.setDuration(10000);
        animationFromLeftToRight.setStartOffset(5000);

        Animation animationFromRightBackToCenter = new TranslateAnimation(xOffset, 0, 0, 0);
        animationFromRightBackToCenter.setInterpolator(new LinearInterpolator());
        animationFromRightBackToCenter.setDuration(5000);
        animationFromRightBackToCenter.setStartOffset(15000);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animationFromCenterToLeft);
        animationSet.addAnimation(animationFromLeftToRight);
        animationSet.addAnimation(animationFromRightBackToCenter);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateTimeMachinePage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        findViewById(R.id.setup_wizard_page3_hand).setAnimation(animationSet);
    }

    /**
     * Turns elapsed time into a 0 to 1 to 0 triangle wave with a 10 s period and interpolates five
     * bar values from it.
     */
    private void updateConditionsGraph() {
        // Folding the second half back makes the value rise for 5 s and fall for 5 s: 13 s gives 3
        // then 0.6, and 17 s gives 7, folded to 3, also 0.6.
        float normalizedAnimationTime = animationTime % 10;
        if (normalizedAnimationTime > 5) {
            normalizedAnimationTime = 10 - normalizedAnimationTime;
        }
        normalizedAnimationTime /= 5f;

        // Preparing graph data
        ArrayList<String> graphTitles = new ArrayList<>();
        // The five time labels stay fixed; only the values animate.
        graphTitles.add("22:00");
        graphTitles.add("00:00");
        graphTitles.add("02:00");
        graphTitles.add("04:00");
        graphTitles.add("06:00");
        ArrayList<Integer> graphValues = new ArrayList<>();
        // At t = 0.6, this gives 45 - 18 = 27; across the wave the five bars move between 45 and
        // 15, 87 and 100, 56 and 6, 70 and 90, and 39 and 69.
        graphValues.add(45 - (int)(30 * normalizedAnimationTime));
        graphValues.add(87 + (int)(13 * normalizedAnimationTime));
        graphValues.add(56 - (int)(50 * normalizedAnimationTime));
        graphValues.add(70 + (int)(20 * normalizedAnimationTime));
        graphValues.add(39 + (int)(30 * normalizedAnimationTime));

        // Updating data
        ((StargazingConditionsGraphView)findViewById(R.id.setup_wizard_conditions)).setData(graphTitles, graphValues);
    }
}
