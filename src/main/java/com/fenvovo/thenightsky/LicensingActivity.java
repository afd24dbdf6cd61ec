/*
 * Shows the licensing screen by inflating its layout resource, with no further behavior.
 */
package com.fenvovo.thenightsky;

import android.app.Activity;
import android.os.Bundle;

public class LicensingActivity extends Activity 
{	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.licensing);
    }
}
