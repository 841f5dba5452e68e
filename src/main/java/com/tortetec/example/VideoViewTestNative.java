/*
 * Plays the video whose address arrives in the launching intent's "url" extra, using a VideoView
 * with standard media controls. A static helper tests whether a URL can be opened for reading.
 */
package com.tortetec.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.vericam.sz.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoViewTestNative extends Activity {

	VideoView videoView;
	MediaController mediaController;

	private static String videoPath=null;
	private static String videoPathcopy=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myplayer);
		// The launching intent must carry extras with a "url" string; if the extras are absent
		// this line throws, and if the string is absent the replace below throws.
		videoPath = getIntent().getExtras().getString("url");
		videoPathcopy = videoPath.replace("MOVIE", "MovieShare");

		Uri uri =  Uri.parse(videoPath); 
		videoView = (VideoView) findViewById(R.id.video);    
		mediaController = new MediaController(this);    
		videoView.setMediaController(mediaController);    
		mediaController.setMediaPlayer(videoView);    
		videoView.setVideoURI( uri);
		videoView.requestFocus();
		videoView.start();   
	}

	/**
	 * Any IOException returns false. On success the reference stays non-null after the finally
	 * block closes the stream, so the final check still reports true.
	 */
	public static boolean isNetFileAvailable(String strUrl) 
	{
		InputStream netFileInputStream = null;
		try 
		{      
			URL url = new URL(strUrl);      
			URLConnection urlConn = url.openConnection();                
			netFileInputStream = urlConn.getInputStream();     
		}      
		catch (IOException e) 
		{          
			return false;      
		}
		finally 
		{          
			if (netFileInputStream != null) 
			{
				try 
				{   
					netFileInputStream.close();    
				}
				catch (IOException e) 
				{
				}          
			}          
		}    
		return netFileInputStream != null;  
	}
}
