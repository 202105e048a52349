/*
 * Keeps the most recently constructed instance in a static field and offers static helpers that
 * end the media session and read an app property, turning the text NULL into null.
 */
package com.ea.sdk;

import unnamed.GameCanvas3;
import unnamed.MediaRenderer;

public class SDKMIDlet extends GameCanvas3
{
	public static SDKMIDlet instance;

    public SDKMIDlet()
    {
    	instance = this;
    }
	
	public static void clearSession() 
	{  
		MediaRenderer.finishSession();
	}

	public static String stringOrNull(String string)
	{
		string = MediaRenderer.readAppProperty(string);
		if (string.equals("NULL"))
			string = null;
		return string;
	}
}
