/*
 * Holds the content provider authority, its base content URI and a shared UriMatcher that maps
 * table paths under that authority to integer codes.
 */
package com.beldero.elseplatform.ui.chats;

import android.content.UriMatcher;
import android.net.Uri;

public class ContentDescriptor {
  public static final String AUTHORITY = "com.elseglobe.chatprovider";
  public static final Uri BASE_URI = Uri.parse("content://"+AUTHORITY);
  public static final UriMatcher URI_MATCHER = buildUriMatcher() ; 

  private static UriMatcher buildUriMatcher() { 
      // Any URI not added below matches as UriMatcher.NO_MATCH, and the user_friend_tables path
      // gets its own code, 11.
      UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH); 
      matcher.addURI(AUTHORITY, "user_table", 10); 
      matcher.addURI(AUTHORITY, "friend_table", 20);
      matcher.addURI(AUTHORITY, "user_friend_tables", 11);
      matcher.addURI(AUTHORITY, "friends_relation_table", 30);
      matcher.addURI(AUTHORITY, "dialog_table", 40);
      matcher.addURI(AUTHORITY, "message_table", 50);
      return matcher; 
      }
}
