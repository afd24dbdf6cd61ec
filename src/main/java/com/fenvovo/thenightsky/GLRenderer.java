package com.fenvovo.thenightsky;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * GLRenderer binds C++ realization code and Java UI code. 
 * Realization code located in C++  and native methods 
 * implement interface for it.
 */
public class GLRenderer implements GLSurfaceView.Renderer 
{	
	// Instance of the renderer. There is only one of them.
	private static GLRenderer instance = null;
	// Rendered Frames counter
	private int renderedFrames = 0;
	// Time of last loop
	private long lastTime;

	// Activity UI flags
	// Used to detect changes between current C++ state of the app 
	// and UI state which was updated last time
	private boolean satellitesEnabled = false;		
	private boolean coreLocationEnabled = false;
	private boolean starsViewEnabled = false;
	private boolean compassEnabled = false;
	private boolean changeLocationEnabled = false;
	
	// Red vision toggle
	private boolean redVisionEnabled = false;
	
	public GLRenderer() 
	{
		super();
		
		// Starting the clock here means the first frame's delta covers the time from construction
		// to the first draw.
		lastTime = System.currentTimeMillis();
		
		// Each new renderer replaces the shared instance. getInstance returns null until one has
		// been constructed.
		instance = this;
	}
	
	static GLRenderer getInstance() 
	{
		return instance;
	}
	
	public void onSurfaceCreated(GL10 unused, EGLConfig config) 
	{
		// Native initialization
		jniStartApplication();
		
		// Inform
		Log.e("GLRenderer", "OpenGL surface created.");
	}
	
	public void onSurfaceChanged(GL10 unused, int width, int height) 
	{
		// Native reshaping
		jniReshape(width, height);
	}

	public void updateSelectedObject()
	{
		TheNightSkyActivity.setSelectedObject(jniGetSelectedObject());
	}
	
	public void onDrawFrame(GL10 unused) 
	{	
		renderedFrames++;
		// The check is ==, so the splash is hidden once, on the fifth frame, and never again.
		if (renderedFrames == 5)
			TheNightSkyActivity.hideSplash();

		// Drawing
		jniDisplay();
		
		// Info pack handling
		TheNightSkyActivity.setSelectedObject(jniGetSelectedObject());
		// The UI flags below start false. A native state that is already on makes its "ON" message
		// show on the first frame.
		TheNightSkyActivity.setInfoPackVisible(jniIsStarsView());
		
		// Rest of the UI update
		if (satellitesEnabled!=jniIsSatellitesEnabled()) {
			satellitesEnabled = jniIsSatellitesEnabled();
			if (satellitesEnabled)
				TheNightSkyActivity.showMessage("Satellites ON");
			else
				TheNightSkyActivity.showMessage("Satellites OFF");
		}

		if (coreLocationEnabled!=jniIsCoreLocationUsed())
		{
			coreLocationEnabled = jniIsCoreLocationUsed();
			if (coreLocationEnabled)
				TheNightSkyActivity.showMessage("Current GPS location selected");
		}

		
		if (starsViewEnabled!=jniIsStarsView()) {
			starsViewEnabled = jniIsStarsView();
			if (starsViewEnabled)
				TheNightSkyActivity.showMessage("Sky Mode");
			else
				TheNightSkyActivity.showMessage("3D Earth Mode");
		}
		
		if (compassEnabled!=jniIsCompassUsed())
		{
			compassEnabled = jniIsCompassUsed();
			if (compassEnabled)
				TheNightSkyActivity.showMessageWithHint("Sky tracking ON", "Hold your device to the sky");
			else
				TheNightSkyActivity.showMessageWithHint("Sky tracking OFF", "Browse the sky with your finger");
		}
				
		if (changeLocationEnabled!=jniIsLocationChanging())
		{
			changeLocationEnabled = jniIsLocationChanging();
			if (changeLocationEnabled)
				TheNightSkyActivity.showMessageWithHint(
						"Rotate the earth to change location",
						"once new location selected tap crosshair again to lock");
			else
				TheNightSkyActivity.showMessage("Location selected");
		}
		
		long newTime = System.currentTimeMillis();
		
		// Updating night factor if it != red vision flag
		float newNF = 0.0f;
		if (redVisionEnabled)
			newNF = 1.0f;
		// The night factor moves toward 0 or 1 at 1.0 per second of frame time and is clamped to
		// [0, 1]. For example, a 16 ms frame moves it 0.016, so a full switch takes about one
		// second.
		if (newNF != jniGetNightFactor()) 
		{
			float delta = 0.0f;
			if (newNF-jniGetNightFactor()<0)
				delta=-1.0f;
			if (newNF-jniGetNightFactor()>0)
				delta=1.0f;
			delta *= (newTime - lastTime)/1000.0f;
			
			jniSetNightFactor(jniGetNightFactor()+delta);
			if (jniGetNightFactor() < 0)
				jniSetNightFactor(0.0f);
			if (jniGetNightFactor() > 1)
				jniSetNightFactor(1.0f);		
			
			TheNightSkyActivity.setNightFactor(jniGetNightFactor());
		}
		
		// Updating various manages using current frame delta
		float deltaTime = (newTime - lastTime)/1000.0f;
		// This is updated after the night factor step, so both use the same interval.
		lastTime = newTime;
        TheNightSkyActivity.update(deltaTime);        
	}
	
	public void setCoreLocationEnabled() {
	}
	
	public void setCompassEnabled() {		
	}
	
	/**
	 * This only flips the target. The fade itself happens frame by frame in onDrawFrame.
	 */
	public void switchRedVision() {
		redVisionEnabled = !redVisionEnabled;
	}
	
	////////////////////////////////////////
	///////////   Native part    ///////////
	////////////////////////////////////////
	
	private static native void jniStartApplication();
	private static native void jniReshape(int w, int h);
	private static native void jniDisplay();
	
	private static native float jniGetNightFactor();
	private static native void jniSetNightFactor(float value);	
	
	private static native String jniGetSelectedObject();
	private static native boolean jniIsSatellitesEnabled();
	private static native boolean jniIsCoreLocationUsed();
	private static native boolean jniIsStarsView();
	private static native boolean jniIsCompassUsed();
	private static native boolean jniIsLocationChanging();	
}
