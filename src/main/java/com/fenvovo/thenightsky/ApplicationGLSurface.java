/*
 * Has only a Context constructor, so it is created in code and cannot be inflated from a layout.
 */
package com.fenvovo.thenightsky;

import android.content.Context;
import android.opengl.GLSurfaceView;

/*
 * The surface the native engine draws the sky on; GLRenderer is its renderer.
 */
public class ApplicationGLSurface extends GLSurfaceView
{
	public ApplicationGLSurface(Context context)
	{
		super(context);
	}
}
