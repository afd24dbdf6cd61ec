/*
 * Main screen of the sky viewer. It lays out an absolute-position overlay of buttons, fading
 * labels, a speech bubble and a Santa info panel over a GL surface, plays looping background
 * music, and wires up in-app purchases for the information pack and Santa tracker. Views and fade
 * counters live in static fields, so static methods can change the screen from other threads by
 * posting the view work through runOnUiThread. onCreate must run before any of those static
 * methods, because they dereference the static views. update(delta) is the clock that decays the
 * message, hint and Santa bubble alphas set by the show methods.
 */
package com.fenvovo.thenightsky;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Only the most recent instance is kept in a static field, and every static view field points into
 * that instance's layout.
 */
public class TheNightSkyActivity extends Activity implements View.OnClickListener {
/**
 * Set in onCreate; used wherever a static method or the purchase observer needs a Context to read
 * resources, create players or start activities.
 */
private static TheNightSkyActivity instance;

private ApplicationGLSurface glView;
private GLRenderer glRenderer;

private static ImageButton redEyeOnButton;
private ImageButton redEyeOffButton;
private static ImageButton infoPackButton;
private static ImageButton santaButton;
private static ImageButton targetButton;
private static ImageButton settingsButton;
private static ImageButton infoPackBubble;

private ImageView redView;
private static ImageView splashView;

private static TextView messageLabel;
private static TextView hintLabel;
/**
 * An alpha of 255 is fully shown. Once the delay below reaches zero, update subtracts 365 per
 * second, so a full label fades out in about 0.7 s.
 */
private static int messageAlpha = 0;
/**
 * Seconds to hold the label at full alpha before update starts fading it.
 */
private static float messageDelay = 0.0f;
private static int hintAlpha = 0;
private static float hintDelay = 0.0f;

private static TextView targetName;
private static TextView targetNameInfo;

private static DisplayMetrics metrics = null;

/**
 * Flipped by the info button once the pack is bought, or set on a successful purchase; it gates
 * setSelectedObject and setInfoPackVisible.
 */
private static boolean infoPackEnabled = false;
/**
 * An empty string means nothing is selected, and the target tap and openInfoPack then do nothing.
 */
private static String selectedObject = "";

private static float nightFactor = 0.0f;

private static PurchaseDatabase purchaseDatabase;

private SensorsHandler sensorsHandler;

private BillingService billingService;
private NightSkyPurchaseObserver purchaseObserver;
private Handler billingHandler;

private MediaPlayer player;	

private static ImageView santaBubble;
private static TextView santaMessage;
/**
 * May be set above 255; it is clamped to 255 only when applied to the views, so the excess acts as
 * a hold time.
 */
private static int santaAlpha = 0;

/**
 * Guards showInfoBubble so the popup sound and fade-in happen only once per hide, and tells update
 * whether the bubble accepts taps.
 */
private static boolean infoPackBubbleVisible = false;

private static AbsoluteLayout santaView;

private static ImageView santaCheck1;
private static ImageView santaCheck2;
private static ImageView santaCheck3;

private static String savedMessage;
private static String savedHint;

/**
 * Held in a static field so the posted runnable reads the value computed by the latest
 * setInfoPackVisible call.
 */
private static boolean forcedState = false;

/**
 * Shared by the idle and travel sounds, so at most one of them plays at a time; the completion
 * listener clears it.
 */
private static boolean santaSoundPlayed = false;

static {
	// Loads the native library when the class initialises, before jniSetPickObjects can be called.
	System.loadLibrary("nightsky");
}
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    instance = this;
    
    // Shows the splash layout while the real overlay is built; the absolute layout built below
    // replaces it later in this method.
    setContentView(R.layout.splash);
    
    com.fenvovo.nightsky.AssetsProvider.setAssetManager(getAssets());
    
    // Settings must be loaded before the music, Santa button, bubble and first-launch checks below
    // read them.
    SettingsManager.load(getPreferences(MODE_PRIVATE));
		
    player = new MediaPlayer();
    
    // Any failure opening or preparing the music is only logged, and the app runs silently.
    // prepare is synchronous, so start can follow at once.
    try {
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.music);
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        player.prepare();
        player.setLooping(true);
        player.setVolume(1.0f, 1.0f);
        
        // onPause and onResume check the same setting, so the music is paused and resumed only
        // when it was started here.
        if (SettingsManager.getMusicState()) {
        	player.start();
        }

    } catch (Exception e) {
    	Log.i("TheNightSkyActivity", "Unable to play music: " + e.getMessage());
    }
    
    // On a freshly created activity both fields are null, so the surface and renderer are always
    // created and linked here.
    if (glView == null) {	    
        glView = new ApplicationGLSurface(this);
       
        if (glRenderer == null)
        	glRenderer = new GLRenderer();
        
		glView.setRenderer(glRenderer);
		glView.setKeepScreenOn(true);
    }
    
    // Created on the UI thread, so this Handler is bound to the main looper for the observer.
    billingHandler = new Handler();
    
    purchaseObserver = new NightSkyPurchaseObserver(billingHandler);
    
	billingService = new BillingService();
    
    billingService.setContext(this);
	
    purchaseDatabase = new PurchaseDatabase(this);
    
	// The observer is registered before restoreTransactions, so restore responses can reach it.
	ResponseHandler.register(purchaseObserver);
	
	if (!billingService.checkBillingSupported()) {
        Log.e("NightSky", "Billing is not available");
    } else {
		Log.e("NightSky", "Billing is available");
		
		billingService.restoreTransactions();
	}
	
	// All absolute positions below are computed from these pixel sizes; the object is kept static
	// for buildSantaView.
	metrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
	// Children draw in the order they are added. The GL surface is at the bottom, then the red
	// overlay, buttons and labels, then the splash, then the Santa panel added by buildSantaView.
	AbsoluteLayout layout = new AbsoluteLayout(this);
	
	layout.addView(glView);
	
    redView = new ImageView(this);
    // The red overlay starts fully transparent.
    redView.setAlpha(0);
    redView.setImageDrawable(getResources().getDrawable(R.drawable.red));
    redView.setScaleType(ImageView.ScaleType.FIT_XY);
    
    layout.addView(redView, new AbsoluteLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels, 0, 0));
    
    // Both red-eye buttons share the same 40x40 slot 96 px in from the right edge. Only this one
    // is visible, and onClick handles it by toggling the renderer's red vision.
    redEyeOnButton = createButton(R.drawable.redeyeoff, R.drawable.redeyeoff);
    redEyeOnButton.setOnClickListener(this);
    layout.addView(redEyeOnButton, new AbsoluteLayout.LayoutParams(40, 40, metrics.widthPixels - 96, 8));
   
    redEyeOffButton = createButton(R.drawable.redeye, R.drawable.redeyeoff);
    redEyeOffButton.setVisibility(View.INVISIBLE);
    redEyeOffButton.setEnabled(false);
    redEyeOffButton.setOnClickListener(this);
    layout.addView(redEyeOffButton, new AbsoluteLayout.LayoutParams(40, 40, metrics.widthPixels - 96, 8));
    
    infoPackButton = createButton(R.drawable.info_button, R.drawable.info_button_pressed);
    infoPackButton.setOnClickListener(this);
    // 48 px in from the right and bottom edges: 40 px of button plus an 8 px margin.
    layout.addView(infoPackButton, new AbsoluteLayout.LayoutParams(40, 40, metrics.widthPixels - 48, metrics.heightPixels - 48));
    
    santaButton = createButton(R.drawable.santa, R.drawable.santa_pressed);
    santaButton.setOnClickListener(this);
    santaButton.setVisibility(SettingsManager.isSantaTrackerPending() ? View.VISIBLE : View.INVISIBLE);    
    layout.addView(santaButton, new AbsoluteLayout.LayoutParams(40, 40, metrics.widthPixels - 96, metrics.heightPixels - 48));

    targetButton = createButton(R.drawable.target, R.drawable.target_pressed);
    targetButton.setOnClickListener(this);
    targetButton.setVisibility(View.INVISIBLE);
    // The 50x50 target is centred by offsetting half its size, 25 px, and the name labels sit 20
    // and 40 px below centre.
    layout.addView(targetButton, new AbsoluteLayout.LayoutParams(50, 50, metrics.widthPixels / 2 - 25, metrics.heightPixels / 2 - 25));

	targetName = new TextView(this);
    targetName.setText("");
    targetName.setGravity(Gravity.CENTER);
    targetName.setVisibility(View.INVISIBLE);
    layout.addView(targetName, new AbsoluteLayout.LayoutParams(metrics.widthPixels, 50, 0, metrics.heightPixels / 2 + 20));
    
	targetNameInfo = new TextView(this);
	targetNameInfo.setText("tap for info");
	targetNameInfo.setTextSize(10);
	targetNameInfo.setGravity(Gravity.CENTER);
	targetNameInfo.setVisibility(View.INVISIBLE);
    layout.addView(targetNameInfo, new AbsoluteLayout.LayoutParams(metrics.widthPixels, 50, 0, metrics.heightPixels / 2 + 40));

    messageLabel = new TextView(this);
    messageLabel.setText("Sky Information Pack ON");
    messageLabel.setGravity(Gravity.CENTER);    
    // The labels start with text alpha 0, so they stay invisible until showMessage raises the
    // alpha and update applies it.
    messageLabel.setTextColor(messageLabel.getTextColors().withAlpha(0));
    layout.addView(messageLabel, new AbsoluteLayout.LayoutParams(metrics.widthPixels, 50, 0, metrics.heightPixels - 60));
    
    hintLabel = new TextView(this);
    hintLabel.setText("");
    hintLabel.setGravity(Gravity.CENTER);    
    // The hint's colours come from messageLabel, so both labels share the same base colour.
    hintLabel.setTextColor(messageLabel.getTextColors().withAlpha(0));
    hintLabel.setTextSize(11);
    layout.addView(hintLabel, new AbsoluteLayout.LayoutParams(metrics.widthPixels, 50, 0, metrics.heightPixels - 40));
    
    santaBubble = new ImageView(this);
    santaBubble.setAlpha(0);
    santaBubble.setImageDrawable(getResources().getDrawable(R.drawable.santa_bubble));
    santaBubble.setScaleType(ImageView.ScaleType.FIT_XY);
    
    // A 380x165 bubble centred on screen, offset by half its width (190) and roughly half its
    // height (83).
    layout.addView(santaBubble, new AbsoluteLayout.LayoutParams(380, 165, metrics.widthPixels / 2 - 190, metrics.heightPixels / 2 - 83));

    santaMessage = new TextView(this);
    santaMessage.setText("");
    santaMessage.setGravity(Gravity.CENTER);    
    santaMessage.setTextColor(santaMessage.getTextColors().withAlpha(0));
    santaMessage.setTextSize(14);
    // The message box starts 25 px left of centre and is 190 px wide, placing the text over the
    // right part of the bubble.
    layout.addView(santaMessage, new AbsoluteLayout.LayoutParams(190, 100, metrics.widthPixels / 2 - 25, metrics.heightPixels / 2 - 50));

    settingsButton = createButton(R.drawable.settings, R.drawable.settings_pressed);
    settingsButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
            
			intent.setClass(v.getContext(), SettingsActivity.class);
			
			startActivity(intent);
		}    	
    });
    layout.addView(settingsButton, new AbsoluteLayout.LayoutParams(40, 40, metrics.widthPixels-48, 8));

    infoPackBubbleVisible = false;
    
    // The bubble width is the screen width divided by 1.6, capped at 460, and its height is the
    // width divided by 2.3. For example, a 480 px wide screen gives 300x130, while an 800 px wide
    // screen gives 500, clamped to 460x200.
    int bubbleWidth = (int) (metrics.widthPixels / 1.6f);
    
    if (bubbleWidth > 460)
    	bubbleWidth = 460;
    
    int bubbleHeight = (int) (bubbleWidth / 2.3f);
    
    infoPackBubble = createButton(R.drawable.info_pack_bubble, R.drawable.info_pack_bubble);
    infoPackBubble.setOnClickListener(this);
    infoPackBubble.setVisibility(View.INVISIBLE);
    // The bubble's bottom-right corner is anchored 24 px from the right edge and 48 px from the
    // bottom, just above the info button it points at.
    layout.addView(infoPackBubble, new AbsoluteLayout.LayoutParams(bubbleWidth, bubbleHeight, metrics.widthPixels - 24 - bubbleWidth, metrics.heightPixels - 48 - bubbleHeight));

    splashView = new ImageView(this);    
    splashView.setImageDrawable(getResources().getDrawable(R.drawable.splash));
    splashView.setScaleType(ImageView.ScaleType.FIT_XY);
    
    // The splash covers the whole screen until hideSplash sets it to GONE.
    layout.addView(splashView, new AbsoluteLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels, 0, 0));
       
    setContentView(layout);
    
    if (SettingsManager.isFirstLaunch()) {
		new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("Welcome to The Night Sky")
        .setMessage("Would you like to view the user guide before using The Night Sky?")
        .setPositiveButton("Yes Please", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.userguide_url)));
                startActivity(browserIntent);
            }
        })
        .setNegativeButton("No Thanks", null)
		.show();       
    }

    // Built after the splash is added, so the Santa panel draws above everything while it is
    // visible.
    buildSantaView(layout);
    
    // Created last; onStop releases it and onRestart creates a new one.
    sensorsHandler = new SensorsHandler(this);
}
/**
 * Builds a full-screen black panel explaining the Santa tracker, with three boxes, their texts and
 * a Done button. The panel stays hidden until a Santa tracker purchase succeeds. posY centres
 * about 540 px of content: an 800 px tall screen gives posY 130, with the Done button at y 610.
 */
private void buildSantaView(AbsoluteLayout layout) {
	int width = metrics.widthPixels;
	int height = metrics.heightPixels;
	
	int posY = height / 2 - 270;
	
	santaView = new AbsoluteLayout(this);
	
	santaView.setBackgroundColor(Color.BLACK);
	santaView.setVisibility(View.INVISIBLE);
	
	layout.addView(santaView, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
	
    TextView santaInfo1 = new TextView(this);
    santaInfo1.setText("Thank you for using The Night Sky to track Santa!\nSome things you should know:");
    santaInfo1.setTextSize(12);
    santaInfo1.setGravity(Gravity.CENTER);
    santaView.addView(santaInfo1, new AbsoluteLayout.LayoutParams(width, 50, 0, posY));

    TextView santaInfo2 = new TextView(this);
    santaInfo2.setText("Enjoy tracking Santa with The Night Sky!");
    santaInfo2.setTextSize(12);
    santaInfo2.setGravity(Gravity.CENTER);
    santaView.addView(santaInfo2, new AbsoluteLayout.LayoutParams(width, 50, 0, posY + 430));
    
    ImageView ico1 = new ImageView(this);
    ico1.setImageDrawable(getResources().getDrawable(R.drawable.box));
    santaView.addView(ico1, new AbsoluteLayout.LayoutParams(75, 75, 25, posY + 70));
    
    ImageView ico2 = new ImageView(this);
    ico2.setImageDrawable(getResources().getDrawable(R.drawable.box));
    santaView.addView(ico2, new AbsoluteLayout.LayoutParams(75, 75, 25, posY + 200));

    ImageView ico3 = new ImageView(this);
    ico3.setImageDrawable(getResources().getDrawable(R.drawable.box));
    santaView.addView(ico3, new AbsoluteLayout.LayoutParams(75, 75, 25, posY + 330));

    // Each check is shifted 6 px right and 13 px up from its 75x75 box and is 85 px tall. All
    // three start hidden and fade in after the purchase.
    santaCheck1 = new ImageView(this);
    santaCheck1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.check));
    santaCheck1.setVisibility(View.INVISIBLE);
    santaView.addView(santaCheck1, new AbsoluteLayout.LayoutParams(75, 85, 31, posY + 57));

    santaCheck2 = new ImageView(this);
    santaCheck2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.check));
    santaCheck2.setVisibility(View.INVISIBLE);
    santaView.addView(santaCheck2, new AbsoluteLayout.LayoutParams(75, 85, 31, posY + 187));

    santaCheck3 = new ImageView(this);
    santaCheck3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.check));
    santaCheck3.setVisibility(View.INVISIBLE);
    santaView.addView(santaCheck3, new AbsoluteLayout.LayoutParams(75, 85, 31, posY + 317));
    
    TextView santaTxt1 = new TextView(this);
    santaTxt1.setText("Santa is based at the North Pole until he starts delivering presents on Christmas Eve, you can view him in the 3D globe.");
    santaTxt1.setTextSize(14);
    santaView.addView(santaTxt1, new AbsoluteLayout.LayoutParams(width - 120, 100, 120, posY + 70));

    TextView santaTxt2 = new TextView(this);
    santaTxt2.setText("On Christmas Eve Santa will start rotating around the globe and also be visible in the Sky View! He moves very quickly so he can deliver all of the presents!");
    santaTxt2.setTextSize(14);
    santaView.addView(santaTxt2, new AbsoluteLayout.LayoutParams(width - 120, 100, 120, posY + 200));

    TextView santaTxt3 = new TextView(this);
    santaTxt3.setText("After Santa has delivered all the presents, he will disappear from The Night Sky app on 26th December as we can't track him anymore.");
    santaTxt3.setTextSize(14);
    santaView.addView(santaTxt3, new AbsoluteLayout.LayoutParams(width - 120, 100, 120, posY + 330));

    ImageButton santaDone = createButton(R.drawable.done, R.drawable.done_pressed);
    santaDone.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Done only hides the panel; the views and their animation state are kept for the next
			// purchase callback.
			santaView.setVisibility(View.INVISIBLE);
		}    	
    });
    // The Done button is right-aligned, 20 px from the edge.
    santaView.addView(santaDone, new AbsoluteLayout.LayoutParams(102, 60, width - 122, posY + 480));
}

/**
 * Posts to the UI thread through the splash view's context, which is this activity. showInfoBubble
 * therefore also runs on the UI thread here.
 */
static void hideSplash() {
	((Activity)splashView.getContext()).runOnUiThread(new Runnable() {
		@Override
		public void run() {
			splashView.setVisibility(View.GONE);
			showInfoBubble();
		}			
	});
}
/**
 * The text is set later on the UI thread through savedMessage, while the alpha and delay are set
 * at once, so the next update holds the label for 2 s and then fades it. Any hint is cleared. If
 * two calls come before the runnable runs, both show the latest text.
 */
static void showMessage(String message) {
	savedMessage = message;
	
	((Activity)messageLabel.getContext()).runOnUiThread(new Runnable() {
		@Override
		public void run() {
			messageLabel.setText(savedMessage);
		}			
	});
	
    messageDelay = 2.0f;
    messageAlpha = 255;

    hintDelay = 0.0f;
    hintAlpha = 0;
}
/**
 * Same as showMessage, but the hint label gets the same 2 s hold and fade.
 */
static void showMessageWithHint(String message, String hint) {
	savedMessage = message;
	savedHint = hint;
	
	((Activity)messageLabel.getContext()).runOnUiThread(new Runnable() {
		@Override
		public void run() {
			messageLabel.setText(savedMessage);
			hintLabel.setText(savedHint);
		}			
	});
	
    messageDelay = 2.0f;
    messageAlpha = 255;

    hintDelay = 2.0f;
    hintAlpha = 255;
}
/**
 * delta is in seconds, matching the 2.0 s delays. The compound int subtraction truncates: with an
 * alpha of 255 and a delta of 0.016, 255 - 5.84 gives 249. A message held for 2 s therefore fades
 * to 0 after about 0.7 s more.
 */
static void update(float delta) {
	if (messageDelay > 0.0f) {
		messageDelay -= delta;
	} else {
		messageAlpha -= delta * 365;
	}
	if (messageAlpha < 0)
		messageAlpha = 0;

	if (hintDelay > 0.0f) {
		hintDelay -= delta;
	} else {
		hintAlpha -= delta * 365;
	}
	if (hintAlpha < 0)
		hintAlpha = 0;
	
	// Santa's alpha has no delay counter. From showSantaMessage's 1500, it stays clamped at 255
	// for about (1500 - 255) / 365 ≈ 3.4 s, then fades over about 0.7 s.
	santaAlpha -= delta * 365;
	if (santaAlpha < 0)
		santaAlpha = 0;			

	((Activity)messageLabel.getContext()).runOnUiThread(new Runnable() {
		@Override
		public void run() {
			messageLabel.setTextColor(messageLabel.getTextColors().withAlpha(messageAlpha));	
			hintLabel.setTextColor(hintLabel.getTextColors().withAlpha(hintAlpha));	
	
			santaBubble.setAlpha((santaAlpha > 255) ? 255 : santaAlpha);
			santaMessage.setTextColor(santaMessage.getTextColors().withAlpha((santaAlpha > 255) ? 255 : santaAlpha));	
			
			santaButton.setVisibility(View.INVISIBLE);
			
			// The bubble stays VISIBLE after its fade-out, so this flag is what stops a hidden
			// bubble from taking taps.
			infoPackBubble.setEnabled(infoPackBubbleVisible);
		}			
	});
}
/**
 * The bubble only appears if it is not already shown, the setting allows it and the pack is not
 * bought. The popup sound's player releases itself when it completes.
 */
static void showInfoBubble() {
	if (!infoPackBubbleVisible && SettingsManager.getBubbleState() && !SettingsManager.isInfoPackPurchased()) {
		infoPackBubbleVisible = true;
		
		MediaPlayer mp = MediaPlayer.create(infoPackBubble.getContext(), R.raw.popup);
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	mp.release();
            }
        });

		mp.start();
	
		((Activity)infoPackBubble.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				infoPackBubble.setVisibility(View.VISIBLE);
				infoPackBubble.clearAnimation();
				infoPackBubble.setAnimation(new AlphaAnimation(0.0f, 1.0f));
				infoPackBubble.getAnimation().setDuration(500);
				infoPackBubble.getAnimation().setFillAfter(true);
				infoPackBubble.invalidate();
			}			
		});
	}
}
/**
 * Runs on the calling thread and is reached from onClick on the UI thread. The fade uses fillAfter
 * and leaves visibility untouched, so the bubble stays laid out at alpha 0 until update disables
 * it.
 */
static void hideInfoBubble() {
	if (infoPackBubbleVisible) {
		infoPackBubbleVisible = false;
		infoPackBubble.clearAnimation();
		infoPackBubble.setAnimation(new AlphaAnimation(1.0f, 0.0f));
		infoPackBubble.getAnimation().setDuration(500);
		infoPackBubble.getAnimation().setFillAfter(true);
		infoPackBubble.invalidate();		
	}
}
/**
 * onStop released the sensors and unregistered the observer, so both are redone here before the
 * bubble is offered again.
 */
public void onRestart() {
	super.onRestart();
	
    sensorsHandler = new SensorsHandler(this);
    
    ResponseHandler.register(purchaseObserver);
    
    showInfoBubble();
}
/**
 * The handler is nulled after unregistering, so onRestart must create a new one.
 */
public void onStop() {
	super.onStop();
	
	ResponseHandler.unregister(purchaseObserver);
	
    sensorsHandler.unregister();
    sensorsHandler = null;
}
public void onPause()
{
	super.onPause();
	
	if (SettingsManager.getMusicState())
		player.pause();
}

public void onResume()
{
	super.onResume();
	
	if (SettingsManager.getMusicState())
		player.start();
}
/**
 * Billing is unbound and the music player released before the superclass teardown.
 */
@Override
protected void onDestroy() {	
	billingService.unbind();
	player.release();
	
	super.onDestroy();
}
/**
 * Receives billing results. Only successful purchase responses for the two known products change
 * state; the other callbacks only log or do nothing.
 */
private class NightSkyPurchaseObserver extends PurchaseObserver {
	public NightSkyPurchaseObserver(Handler handler) {
		super(TheNightSkyActivity.this, handler);
	}

	@Override
	public void onBillingSupported(boolean supported) {
	}

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload) {
		Log.e("INAPP BILLING", "onPurchaseStateChange(" + purchaseState + ", " + itemId + ", " + quantity + ", " + purchaseTime + ", " + developerPayload + ")");
	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		Log.e("INAPP BILLING", "onRequestPurchaseResponse(" + request.mProductId + ", " + responseCode + ")");
		
		// The product id is matched case-insensitively against the info pack resource string. A
		// match saves the purchase, turns the pack on, enables native picking and confirms it to
		// the user.
		if ((responseCode == Consts.ResponseCode.RESULT_OK) && (request.mProductId.equalsIgnoreCase(TheNightSkyActivity.instance.getResources().getString(R.string.info_pack_purchase)))) {
			SettingsManager.purchaseInfoPack();			
			
			infoPackEnabled = true;

			jniSetPickObjects(infoPackEnabled);
			
			showMessage("Sky Information Pack ON");
			
    		new AlertDialog.Builder(TheNightSkyActivity.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("The Night Sky Lite")
            .setMessage("Thank you, the Sky Information Pack has now been enabled.")
            .setNegativeButton("Ok", null)
    		.show();	
		}
		
		// A successful Santa tracker purchase opens the info panel. The three checks fade in over
		// 700 ms each, staggered by start offsets: the first from 0.7 to 1.4 s, the second from
		// 1.4 to 2.1 s and the third from 2.1 to 2.8 s. Each animation is attached to its own
		// view, and fillAfter keeps the checks visible afterwards.
		if ((responseCode == Consts.ResponseCode.RESULT_OK) && (request.mProductId.equalsIgnoreCase(TheNightSkyActivity.instance.getResources().getString(R.string.santa_tracker_purchase)))) {
			SettingsManager.purchaseSantaTracker();			
			
			santaView.setVisibility(View.VISIBLE);
			
			santaCheck1.clearAnimation();
			santaCheck2.clearAnimation();
			santaCheck3.clearAnimation();
			
			santaCheck1.setVisibility(View.VISIBLE);
			santaCheck2.setVisibility(View.VISIBLE);
			santaCheck3.setVisibility(View.VISIBLE);

			AnimationSet as = new AnimationSet(false);
			
			santaCheck1.setAnimation(new AlphaAnimation(0.0f, 1.0f));
			AlphaAnimation al1 = (AlphaAnimation) santaCheck1.getAnimation();
			al1.setDuration(700);
			al1.setStartOffset(700);
			al1.setFillAfter(true);
			as.addAnimation(al1);
			
			santaCheck2.setAnimation(new AlphaAnimation(0.0f, 1.0f));
			AlphaAnimation al2 = (AlphaAnimation) santaCheck2.getAnimation();
			al2.setDuration(700);
			al2.setStartOffset(1400);
			al2.setFillAfter(true);
			as.addAnimation(al2);

			santaCheck3.setAnimation(new AlphaAnimation(0.0f, 1.0f));
			AlphaAnimation al3 = (AlphaAnimation) santaCheck3.getAnimation();
			al3.setDuration(700);
			al3.setStartOffset(2100);
			al3.setFillAfter(true);
			as.addAnimation(al3);

			as.start();
			
			santaCheck1.invalidate();
			santaCheck2.invalidate();
			santaCheck3.invalidate();
		}
	}

	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
	}
}
public static boolean isInfoPackEnabled() {
	return infoPackEnabled;
}
/**
 * Ignored while the pack is off, so selectedObject keeps its previous value.
 */
public static void setSelectedObject(String name) {	
	if (infoPackEnabled) {
		selectedObject = name;
		
		((Activity)targetName.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				targetName.setText(selectedObject);
			}			
		});
	}
}
public static String getSelectedObject() {	
	return selectedObject;
}
public static void setInfoPackVisible(boolean visible) {
	// Always false while the pack is disabled, whatever the caller asks for.
	forcedState = (infoPackEnabled ? visible : false);
	
	((Activity)targetName.getContext()).runOnUiThread(new Runnable() {
		@Override
		public void run() {
			targetButton.setVisibility(forcedState ? View.VISIBLE : View.INVISIBLE);
			targetName.setVisibility(forcedState ? View.VISIBLE : View.INVISIBLE);
			targetNameInfo.setVisibility(forcedState ? View.VISIBLE : View.INVISIBLE);
		}			
	});
}
@Override
public void onClick(View view) {
	// Any tap handled here first hides the info bubble.
	hideInfoBubble();
	
	if (view == redEyeOnButton)
		glRenderer.switchRedVision();	

	if (view == santaButton)
		purchaseSantaTracker();	

	// Before purchase, the info button and the bubble start a purchase request. After purchase,
	// they toggle the pack and the native picking together, and flash the new state.
	if (view == infoPackButton || view == infoPackBubble) {
		if (!SettingsManager.isInfoPackPurchased()) {		
			billingService.requestPurchase(getResources().getString(R.string.info_pack_purchase), null);
		} else {
			infoPackEnabled = !infoPackEnabled;
		
			jniSetPickObjects(infoPackEnabled);
			
			if (infoPackEnabled) {
				showMessage("Sky Information Pack ON");
			} else {
				showMessage("Sky Information Pack OFF");
			}
		}
	}
	
	if (view == targetButton) {
		if (!selectedObject.equalsIgnoreCase("")) {
			// The object name is lower-cased with spaces and slashes replaced by underscores. For
			// example, "M31/M32 Pair" maps to info_pack/m31/m32_pair… becoming
			// info_pack/m31_m32_pair.html.
			String url = "file:///android_asset/info_pack/" + selectedObject.toLowerCase().replace(' ', '_').replace('/', '_') + ".html";

			Intent intent = new Intent();
			
			intent.putExtra("url", url);
			intent.setClass(view.getContext(), BrowserActivity.class);
			
			startActivity(intent);
		}
	}
}
public void purchaseSantaTracker() {
	billingService.requestPurchase(getResources().getString(R.string.santa_tracker_purchase), null);
}
/**
 * Static counterpart of the target tap; it starts the browser through the stored instance instead
 * of a view.
 */
public static void openInfoPack() {
	if (!selectedObject.equalsIgnoreCase("")) {
		String url = "file:///android_asset/info_pack/" + selectedObject.toLowerCase().replace(' ', '_').replace('/', '_') + ".html";

		Intent intent = new Intent();
		
		intent.putExtra("url", url);
		intent.setClass(targetButton.getContext(), BrowserActivity.class);
		
		instance.startActivity(intent);
	}
}
/**
 * The pressed state is added first because the drawable uses the first state set that matches. The
 * empty set matches every state, so it must come last as the default.
 */
private ImageButton createButton(int normal, int pressed) {
    StateListDrawable stateListDrawable = new StateListDrawable();     
    stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(pressed));     
    stateListDrawable.addState(new int[] {}, getResources().getDrawable(normal));
	
	ImageButton button = new ImageButton(this);

	button.setBackgroundDrawable(stateListDrawable);
	button.setScaleType(ImageView.ScaleType.FIT_XY);
	
	return button;
}
/**
 * MediaPlayer is created with the stored instance. A call made while either Santa sound is still
 * playing does nothing.
 */
static public void playSantaIdleSound() {
	if (!santaSoundPlayed) {
		santaSoundPlayed = true;
		
		MediaPlayer mp = MediaPlayer.create(instance, R.raw.santa_idle);
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	santaSoundPlayed = false;
            	mp.release();
            }
        });

		mp.start();
	}
}
static public void playSantaTravelSound() {
	if (!santaSoundPlayed) {
		santaSoundPlayed = true;
		
		MediaPlayer mp = MediaPlayer.create(instance, R.raw.santa_travel);

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	santaSoundPlayed = false;
            	mp.release();
            }
        });

		mp.start();
	}
}
static public void showSantaMessage(String message) {
	santaMessage.setText(message);
	
	// Values above 255 keep the bubble fully opaque for a while before it fades
	santaAlpha = 1500;
}
static public int getSantaPhase() {
	return 0;
}
/**
 * The factor is scaled by 255 into the alpha of a red SRC_ATOP tint on three buttons; for example,
 * 0.5 gives alpha 127. Setting the background again makes each button redraw.
 */
static public void setNightFactor(float factor) {
	nightFactor = factor;

	((Activity)redEyeOnButton.getContext()).runOnUiThread(new Runnable() {
		@Override
		public void run() {
			Drawable redEyeBackground = redEyeOnButton.getBackground();
			redEyeBackground.setColorFilter(Color.argb((int)(nightFactor * 255.0f), 255, 0, 0), PorterDuff.Mode.SRC_ATOP);
			redEyeOnButton.setBackgroundDrawable(redEyeBackground);

			Drawable settingsBackground = settingsButton.getBackground();
			settingsBackground.setColorFilter(Color.argb((int)(nightFactor * 255.0f), 255, 0, 0), PorterDuff.Mode.SRC_ATOP);
			settingsButton.setBackgroundDrawable(settingsBackground);
			
			Drawable infoPackBackground = infoPackButton.getBackground();
			infoPackBackground.setColorFilter(Color.argb((int)(nightFactor * 255.0f), 255, 0, 0), PorterDuff.Mode.SRC_ATOP);
			infoPackButton.setBackgroundDrawable(infoPackBackground);
		}			
	});	
}
/**
 * Implemented in the native library loaded by the static block; it enables or disables picking of
 * sky objects.
 */
static private native void jniSetPickObjects(boolean state);
}
