/*
 * Presents the settings screen and binds each control to SettingsManager: the slider sets fade
 * time, toggles set music and bubble state, and a button cycles horizon compensation while a label
 * names the current orientation. Every change goes through a SettingsManager setter, which saves
 * immediately. Further handlers open web pages or the licensing screen.
 */
package com.fenvovo.thenightsky;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity implements 
			SeekBar.OnSeekBarChangeListener
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settings);
        
        // Fade time slider
        final SeekBar fadebar = (SeekBar) findViewById(R.id.fadetimebar);
        // Inverse of onProgressChanged: the default 7.5 s gives (7.5 - 0.5) / 0.5 = 14, and the
        // int cast truncates values between steps. Set before the listener is attached so this
        // does not trigger a save.
        fadebar.setProgress(
        		(int)((SettingsManager.getFadeTime()-0.5f)/0.5f));
        // Add the listener to track slider value
        fadebar.setOnSeekBarChangeListener(this);
        
        // Music Toggle button
        final ToggleButton onOffButton = (ToggleButton) findViewById(R.id.music_toggle);
        // Initial state is applied before the listener is attached, so it is not written back as a
        // change.
        onOffButton.setChecked(SettingsManager.getMusicState());
        onOffButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
        		SettingsManager.setMusicState(isChecked);
            }
        });
        
        // Label for fade handle        
    	TextView fadeTimeLabel = (TextView)findViewById(R.id.fadetimelabel);
    	Resources res = getResources();
        // Same label format as onProgressChanged, for example "7.5 " followed by the seconds
        // string.
        fadeTimeLabel.setText(SettingsManager.getFadeTime() + " " +
				res.getString(R.string.seconds_to_fade));        
        
        //	Bubble checker
        final ToggleButton bubbleToggleButton = (ToggleButton) findViewById(R.id.bubble_togle);
        bubbleToggleButton.setChecked(SettingsManager.getBubbleState());
        bubbleToggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
        		SettingsManager.setBubbleState(isChecked);
            }
        });
        
        // BubbleChecker optional
        if (SettingsManager.isInfoPackPurchased()) {
	        // Once the info pack is bought the bubble group view is hidden, and GONE takes no
	        // layout space.
	        LinearLayout bubbleGroup = (LinearLayout) findViewById(R.id.bubblegroup);
	        bubbleGroup.setVisibility(View.GONE);
        }
        
        // Set up click listener
        Button rotateHorizonButton = (Button) findViewById(R.id.rotateHorizonButton);
        rotateHorizonButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {   				
        		// Advances the angle from 0 to 3 cyclically, then relabels; the four branches
        		// match the values rotateHorizon can produce.
        		SettingsManager.rotateHorizon();
        		if (SettingsManager.getHorizonAngle() == 0)
        			((TextView)findViewById(R.id.currentOrientation)).
        						setText(R.string.orientation_portrait);
        		else        		
        		if (SettingsManager.getHorizonAngle() == 1)
        			((TextView)findViewById(R.id.currentOrientation)).
        						setText(R.string.orientation_landscape_left);
        		else
        		if (SettingsManager.getHorizonAngle() == 2)
        			((TextView)findViewById(R.id.currentOrientation)).
        						setText(R.string.orientation_upsidedown);
        		else
        		if (SettingsManager.getHorizonAngle() == 3)
        			((TextView)findViewById(R.id.currentOrientation)).
        						setText(R.string.orientation_landscape_right);

        	}
        });

        // Repeats the click handler's mapping so the label shows the stored angle on opening.
        if (SettingsManager.getHorizonAngle() == 0)
			((TextView)findViewById(R.id.currentOrientation)).
						setText(R.string.orientation_portrait);
		else        		
		if (SettingsManager.getHorizonAngle() == 1)
			((TextView)findViewById(R.id.currentOrientation)).
						setText(R.string.orientation_landscape_left);
		else
		if (SettingsManager.getHorizonAngle() == 2)
			((TextView)findViewById(R.id.currentOrientation)).
						setText(R.string.orientation_upsidedown);
		else
		if (SettingsManager.getHorizonAngle() == 3)
			((TextView)findViewById(R.id.currentOrientation)).
						setText(R.string.orientation_landscape_right);
    }
	
	/////////////////////////////////////////
	//// OnSeekBarChangeListener methods ////
	/////////////////////////////////////////
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{		
    	// Half-second steps starting at 0.5 s: progress 0 gives 0.5, and 14 gives 7.5.
    	float fadeTime = 0.5f+0.5f*progress;
    	
    	// Runs on every change, including programmatic ones, and each call saves all settings.
    	SettingsManager.setFadeTime(fadeTime);
    	
    	// Label for fade handle        
    	TextView fadeTimeLabel = (TextView)findViewById(R.id.fadetimelabel);
    	Resources res = getResources();
        fadeTimeLabel.setText(fadeTime + " " +
				res.getString(R.string.seconds_to_fade));        
	}

	public void onStartTrackingTouch(SeekBar seekBar) 
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar) 
	{
	}	
	
	/////////////////////////////////////////
	//////// Buttons action handlers /////////
	/////////////////////////////////////////
	
	 private void openURL(String url)
	 {
		  // ACTION_VIEW lets the system pick an app for the URI; startActivity throws if none can
		  // handle it.
		  Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				  							Uri.parse(url));
		  startActivity(browserIntent);
	 }
	
	 /**
	  * Each open handler takes the clicked View to fit the click-handler signature.
	  */
	 public void openFacebook(View v)
	 {
		 openURL("http://www.facebook.com/ExampleStudio");		  
	 }
	 
	 public void openTwitter(View v)
	 {		
		 openURL("http://twitter.com/ExampleStudio");		  
	 }
	 
	 public void openUserGuide(View v)
	 {
		 Resources res = getResources();
		 // The guide address comes from a string resource, unlike the fixed addresses in the other
		 // handlers.
		 openURL(res.getString(R.string.userguide_url));		  
	 }
	 
	 public void openSite(View v)
	 {
		 openURL("http://www.examplestudio.example");		
	 }
 
	 public void openLicensing(View v)
	 {
		 Intent myIntent = new Intent();
		 // Uses the clicked view's context to build an explicit intent for the licensing screen.
		 myIntent.setClass(v.getContext(), LicensingActivity.class);
		 startActivity(myIntent);
	 }
	 
	 
}
