/*
 * Runs once per process before any activity starts. It registers five ParseObject subclasses, then
 * starts the Parse client with the id, client key and server URL from string resources, then gives
 * the global ImageLoader its default configuration.
 */
package com.beldero.elseplatform;

import android.app.Application;

import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.model.ImageFile;
import com.beldero.elseplatform.model.InviteObject;
import com.beldero.elseplatform.model.PushObject;
import com.beldero.elseplatform.model.ReplyObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * The app's start: Parse pointed at the server of the settings, the model classes registered, and
 * the image loader set up.
 */
public class ElseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration comes before Parse.initialize, as the Parse SDK expects subclasses to be
		// registered first so that queries return these typed classes.
		ParseObject.registerSubclass(ElseUser.class);
		ParseObject.registerSubclass(ImageFile.class);
		ParseObject.registerSubclass(InviteObject.class);
		ParseObject.registerSubclass(PushObject.class);
		ParseObject.registerSubclass(ReplyObject.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
