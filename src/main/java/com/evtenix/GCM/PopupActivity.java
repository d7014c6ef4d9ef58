/*
 * Shows a pushed title and message in a window that can appear over the lock screen, with one
 * button that opens the app and one that only closes the window. The static isActive flag and the
 * mPopupActivity reference let GCMActive.showGCM update a visible popup instead of starting
 * another.
 */
package com.evtenix.GCM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PopupActivity extends Activity {
	
	/**
	 * True from onStart until onStop, so only a started popup is updated in place.
	 */
	public static boolean isActive = false;

	@Override
	public void onStart() 
	{
		super.onStart();
		isActive = true;
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		isActive = false;
	}
		
	/**
	 * Set in onCreate and not reset on stop, so it holds the most recently created instance.
	 */
	public static Activity mPopupActivity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPopupActivity = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Layout and view ids are resolved by name at runtime; an id that is not found comes back
		// as 0.
		int nActivityID = getResources().getIdentifier("gcm_activity_popup", "layout", getPackageName());
		setContentView(nActivityID);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);			
		Bundle bun = getIntent().getExtras();
		String strMessage = bun.getString("msg");
		String strTitle = bun.getString("title");
		
     int ID_message = getResources().getIdentifier("gcm_popup_message", "id", getPackageName());
     int ID_title = getResources().getIdentifier("gcm_popup_title", "id", getPackageName());
     int ID_buttonOK = getResources().getIdentifier("gcm_button_ok", "id", getPackageName());
     int ID_buttonClose = getResources().getIdentifier("gcm_button_close", "id", getPackageName());
		
		TextView message = (TextView)findViewById(ID_message);
		// Each view is optional, and a missing one is left out of the setup.
		if ( message != null )
			message.setText( strMessage );

		TextView title = (TextView)findViewById(ID_title);
		if ( title != null )
			title.setText( strTitle );

		Button buttonOK = (Button) findViewById( ID_buttonOK );
		if ( buttonOK != null )
		{
			buttonOK.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
					startActivity(intent);
					finish();
				}
			});
		}
		
		Button buttonClose = (Button) findViewById(ID_buttonClose);
		if ( buttonClose != null )
		{
			buttonClose.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					finish();				
				}
			});
		}
	}
	
	/**
	 * Expects onCreate to have run so that mPopupActivity is set, and must run on the main thread;
	 * showGCM posts the call there.
	 */
	public static void setMessage( String text )
	{
	     int ID_message = mPopupActivity.getResources().getIdentifier("gcm_popup_message", "id", mPopupActivity.getPackageName());
		
		TextView message = (TextView)mPopupActivity.findViewById(ID_message);
		if ( message != null )
			message.setText( text );
	}
}
