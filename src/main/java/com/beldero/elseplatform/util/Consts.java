package com.beldero.elseplatform.util;

import com.beldero.elseplatform.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Constants shared by the screens.
 */
public class Consts {

	/**
	 * Universal Image Loader options for user avatars: a placeholder while loading and when there
	 * is no picture, kept in the memory and disk caches.
	 */
	public static final DisplayImageOptions UIL_USER_AVATAR_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.empty_placeholder)
			.showImageForEmptyUri(R.drawable.empty_placeholder)
			.showImageOnFail(R.drawable.empty_placeholder)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();

	/**
	 * Universal Image Loader options for group chat photos: the same as for user avatars.
	 */
	public static final DisplayImageOptions UIL_GROUP_AVATAR_DISPLAY_OPTIONS = UIL_USER_AVATAR_DISPLAY_OPTIONS;
}
