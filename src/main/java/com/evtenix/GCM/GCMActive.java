/*
 * Registers the device for GCM through GCMRegistrar and turns each pushed message into a system
 * notification. registGCM stores the sender ID in a static field that the intent services read
 * when constructed. showGCM reads the message extras, downloads an optional image synchronously,
 * builds a notification for the device's API level and posts it. When usePopup is present it
 * updates a running PopupActivity or starts a new one.
 */
package com.evtenix.GCM;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class GCMActive 
{
    private static final String TAG = "Unity";  
    /**
     * Empty until registGCM runs; each GCMIntentService passes it to its superclass constructor.
     */
    public static String _SENDER_ID = "";
    /**
     * Written by GCMIntentService.onRegistered with non-empty IDs only; GetRegID asks GCMRegistrar
     * directly rather than reading this field.
     */
    public static String _RegID = "";
    
    public static void registGCM( String strSender, Context currentContext)
    {
    	Log.v(TAG, "registGCM, Context: " + currentContext );

    	// Stored before the device check, so the sender stays set even when that check fails and
    	// the method returns early.
    	_SENDER_ID = strSender;
    	
    	try {
			GCMRegistrar.checkDevice(currentContext);
		} catch (UnsupportedOperationException e) {
			Log.v(TAG, "checkDevice error ");
			return;
		}
    	Log.v(TAG, "checkDevice OK");

        try
        {
        	String RegID = GCMRegistrar.getRegistrationId(currentContext);
        	// Registration is requested only when no ID is stored (null or empty); otherwise the
        	// method does nothing more.
        	if ( RegID == null || (RegID != null && RegID.equals("")) )
        	{
        		Log.v(TAG, "GCMRegistrar.register");
        		GCMRegistrar.register(currentContext, _SENDER_ID);
        	}
        } catch ( Exception e ) {
        	Log.v(TAG, "register error ");
        }
    }
    
    public static void UnRegistGCM( Context currentContext )
    {
    	GCMRegistrar.unregister(currentContext);
    }
    
    public static String GetRegID( Context currentContext )
    {
    	// Returned unchanged when the registrar lookup throws, so callers can tell that case apart
    	// from a real ID.
    	String strRegID = "GCMregisterException";
    	try
    	{
    		strRegID = GCMRegistrar.getRegistrationId(currentContext);
    	} catch (Exception e) {
    		
    	}
    	
    	return strRegID;
    }
    
    @SuppressLint("NewApi")
   	public static class AirBopImageDownloader {

        /**
         * Blocks the calling thread for the whole HTTP GET. Returns null on a non-200 status, on
         * any exception, when the response has no entity, or when decoding fails; the client is
         * closed in every case.
         */
        public static Bitmap downloadBitmap(String url) 
        {
            final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            final HttpGet getRequest = new HttpGet(url);

            Bitmap bitmap = null;

            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // For example, a 404 logs the status and returns null at once, and the outer
                // finally still closes the client.
                if (statusCode != HttpStatus.SC_OK) { 
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url); 
                    return null;
                }

                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent(); 
                                                bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();  
                        }
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
                getRequest.abort();
                Log.w("ImageDownloader", "Error while retrieving bitmap from " + url + e.toString());
            } finally {
                if (client != null) 
                {
                    client.close();
                }
            }

            return bitmap;
        }   
        
        // Keeps skip() going when the underlying stream skips 0 bytes before EOF
        static class FlushedInputStream extends FilterInputStream {
            public FlushedInputStream(InputStream inputStream) {
                super(inputStream);
            } 

            @Override
            public long skip(long n) throws IOException {
                long totalBytesSkipped = 0L;
                while (totalBytesSkipped < n) {
                    long bytesSkipped = in.skip(n - totalBytesSkipped);
                    if (bytesSkipped == 0L) {
                          int num_byte = read();
                          if ( num_byte < 0)
                          {
                              break;  // we reached EOF
                          }
                          else 
                          {
                              bytesSkipped = 1; // we read one byte
                          }
                   }
                    totalBytesSkipped += bytesSkipped;
                }//while
                return totalBytesSkipped;
            }
        }     
    }    
    
    @SuppressLint("NewApi")
	public static void showGCM(Context context, Intent intent )
    {
		String strTitle = intent.getStringExtra("title");
		String strMessage = intent.getStringExtra("message");
		String strTicker = intent.getStringExtra("ticker");
		String image_url = intent.getStringExtra("image");
		String usePopup = intent.getStringExtra("usePopup");
		
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        PendingIntent pintent = PendingIntent.getActivity(context, 1, LaunchIntent, 0);
        
        Bitmap message_bitmap = null;
        // An image URL triggers a synchronous download on this thread; if the download fails the
        // bitmap stays null and a plain notification is built.
        if (image_url != null && !image_url.equals(""))
        {
        	message_bitmap = AirBopImageDownloader.downloadBitmap(image_url);
        }
        
        Notification notification;
        // API 16 and up use Notification.Builder; older devices take the field-based path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder16 = new Notification.Builder(context.getApplicationContext());
            builder16.setTicker(strTicker);
            builder16.setContentText(strMessage);
            builder16.setContentTitle(strTitle);
            builder16.setSmallIcon(R.drawable.app_icon);
            builder16.setDefaults(Notification.DEFAULT_ALL);
            builder16.setAutoCancel(false);
            builder16.setWhen(System.currentTimeMillis());
            builder16.setContentIntent(pintent);
            if (message_bitmap != null) {
                // With an image, the expanded view shows the bitmap, with the message as summary
                // text.
                notification = new Notification.BigPictureStyle(builder16)
                .bigPicture(message_bitmap)
                .setBigContentTitle(strTitle)
                .setSummaryText(strMessage)
                .build();
            } else {                
                notification = builder16.build();
            }
        } else {
            notification = new Notification();
            notification.icon = R.drawable.app_icon;
            notification.tickerText = strTicker;
            notification.when = System.currentTimeMillis();
            notification.defaults |= Notification.DEFAULT_ALL;
            notification.setLatestEventInfo(context, strTitle, strMessage, pintent);
        }
        
        // Only presence is checked: any non-null usePopup value, even "false", shows the popup.
        if (usePopup != null) 
        {
        	if (PopupActivity.isActive)
        	{
	        	// The running popup's views are changed on the main thread; only its message text
	        	// is replaced and its title stays.
	        	Handler handler = new Handler(Looper.getMainLooper());
	        	handler.post(new Runnable() 
	        	{
	        		@Override
	        		public void run() 
	        		{
	        			PopupActivity.setMessage(strMessage);
	        	    }
	        	});
        	} else {
        		// The keys "title" and "msg" match what PopupActivity.onCreate reads.
        		Bundle bundle = new Bundle();
        		bundle.putString("title", strTitle);
        		bundle.putString("msg", strMessage);
        		
        		Intent popupIntent = new Intent(context, PopupActivity.class);
        		popupIntent.putExtras(bundle);
        		// NEW_TASK is needed to start an activity from a non-activity context such as the
        		// service.
        		popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startActivity( popupIntent );
        	}
        }
        
        // Because the id is fixed at 1, each call replaces the earlier notification instead of
        // adding another.
        mNotificationManager.notify(1, notification);
    }
    
}
