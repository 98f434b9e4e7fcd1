/*
 * Binds a list of PushObject posts to expandable cards. getTitleView fills the collapsed header
 * with a title that depends on the push type, a sender line, the sender picture and a read or
 * unread background. getContentView fills the expanded body with media, invite details, user grids
 * and action buttons. Both methods reuse recycled rows through a holder kept in the row's tag, so
 * any view one post shows, hides or fills must be set again for the next post. Clicks are not
 * handled here: each one is passed to the PostsAdapterListener from setPostsAdapterListener, and a
 * click does nothing while no listener is set.
 */
package com.beldero.elseplatform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.model.InviteObject;
import com.beldero.elseplatform.model.PushObject;
import com.beldero.elseplatform.model.ReplyObject;
import com.beldero.elseplatform.ui.view.ExpandableHeightGridView;
import com.beldero.elseplatform.util.EUtils;
import com.beldero.elseplatform.util.Typefaces;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PostsAdapter extends ExpandableListItemAdapter<PushObject>{
	
	private static final String TAG = "PostsAdapter";
	private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * May stay null; every click handler checks it before forwarding, so the cards render with no
     * listener but ignore taps.
     */
    private PostsAdapterListener mListener;

	public PostsAdapter(Context context, ArrayList<PushObject> objects) {

		// The base class uses this card layout and puts the views returned by getTitleView and
		// getContentView into the two containers with these ids.
		super(context,  R.layout.activity_expandablelistitem_card, 
				R.id.activity_expandablelistitem_card_title,
				R.id.activity_expandablelistitem_card_content,
				objects);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setPostsAdapterListener(PostsAdapterListener l) {
		mListener = l;
	}
	
	
	@Override
    public View getTitleView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflated without a parent, so the root's layout parameters are not resolved against
            // the list container.
            rowView = mInflater.inflate(R.layout.post_cell, null);
            // Let's optimize the View holding pattern a bit while we're at it.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            viewHolder.txtSubTitle = (TextView) rowView.findViewById(R.id.txtSubtitle);
            viewHolder.imgUser = (ImageView) rowView.findViewById(R.id.imgUserPicture);
            viewHolder.btnClose = (Button) rowView.findViewById(R.id.btnClose);
            // The holder rides in the tag, so the lookups run once per inflated row and the line
            // below reads it back for both new and recycled rows.
            rowView.setTag(viewHolder);    
        }
        
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // The handlers below are final captures of this post, and they are attached again on every
        // bind, so a recycled row never acts on the post it showed before.
        final PushObject pushObject = getItem(position);

        String pushType = pushObject.getPushType();
        boolean readStatus = pushObject.getReadStatus();
        final InviteObject inviteObject = pushObject.getInviteObject();
    	
        // Built on each bind; the pattern gives day-month-year with 24-hour time in the device
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        
        holder.txtSubTitle.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
        holder.txtTitle.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
        
        holder.txtSubTitle.setText(pushObject.getSenderName() + " | " + 
                    df.format(pushObject.getCreatedAt()));
        // For "invite" and "own_invite" the invite object must be non-null here. A date means a
        // real invitation; an invite without a date is titled as a message, which matches
        // getContentView hiding the user grid for dateless invites.
        if (pushType.equalsIgnoreCase("invite")) { 
        	if (inviteObject.getInviteDate() != null) {
        		holder.txtTitle.setText(R.string.invitation);
        	} else {
        		holder.txtTitle.setText(R.string.message);
        	}
        } else if (pushType.equalsIgnoreCase("own_invite")) {
        	if (inviteObject.getInviteDate() != null) {
            	holder.txtTitle.setText(R.string.own_invitation);
        	} else {
            	holder.txtTitle.setText(R.string.own_message);
        	}
        } else if (pushType.equalsIgnoreCase("reply")) {
        	holder.txtTitle.setText(R.string.reply);
        } else if (pushType.equalsIgnoreCase("own_reply")) {
        	holder.txtTitle.setText(R.string.own_reply);
        } else if (pushType.equalsIgnoreCase("else_message")) {
        	holder.txtTitle.setText(R.string.else_message);
        } else if (pushType.equalsIgnoreCase("accepted")) {
        	holder.txtTitle.setText(R.string.invitation_accepted);
        }

        String pictureUrl = pushObject.getSenderPictureUrl();
        
  	    // Without a URL, the pending Picasso load for this recycled ImageView is cancelled first,
  	    // so a picture requested for an earlier post cannot land on top of the logo set next.
  	    if (pictureUrl != null) {
  	        Picasso.with(mContext).load(pictureUrl).into(holder.imgUser);
  	    } else {
  	    	Picasso.with(mContext).cancelRequest(holder.imgUser);
  	    	holder.imgUser.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_logo));
  	    }
        
  	    holder.imgUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A post with no sender user makes the picture tap a no-op.
				ElseUser user = pushObject.getSenderUser();
				if (user != null) {
					if (mListener != null) {
						mListener.openProfile(user.getObjectId());
					}
				}
			}
  	    	
  	    });
  	    
        // Colors are set on every bind because a recycled row may carry another post's state.
        holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.base_text_color));
  	    holder.txtSubTitle.setTextColor(mContext.getResources().getColor(R.color.base_text_color));
  	    
        if (readStatus) {
            rowView.setBackgroundResource(R.drawable.posts_list_selector_read_background);
        } else {
            rowView.setBackgroundResource(R.drawable.posts_list_selector_unread_background);
        }	
        holder.btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDeletePost(pushObject);
				}
			}
        	
      });

        return rowView;
    }
	
	@Override
	public View getContentView(final int position, View convertView, ViewGroup parent) {
		 View rowView = convertView;
	        if (rowView == null) {
	            rowView = mInflater.inflate(R.layout.post_cell_content, null);
	            // Let's optimize the View holding pattern a bit while we're at it.
	            ViewHolderContent viewHolder = new ViewHolderContent();
	            viewHolder.btnAccept = (Button) rowView.findViewById(R.id.btnAccept);
	            viewHolder.btnIgnore = (Button) rowView.findViewById(R.id.btnIgnore);
	            viewHolder.btnReply = (Button) rowView.findViewById(R.id.btnReply);
	            viewHolder.btnReplyAll = (Button) rowView.findViewById(R.id.btnReplyAll);
	            viewHolder.layoutButtons = (RelativeLayout) rowView.findViewById(R.id.inviteButtonsLayout);
	            viewHolder.layoutReplyButtons = (RelativeLayout) rowView.findViewById(R.id.replyButtonsLayout);
	            viewHolder.txtRemark = (TextView) rowView.findViewById(R.id.txtRemark);
	            viewHolder.txtLocation = (TextView) rowView.findViewById(R.id.txtLocation);
	            viewHolder.txtDate = (TextView) rowView.findViewById(R.id.txtDate);
	            viewHolder.txtGridHeader = (TextView) rowView.findViewById(R.id.txtGridHeader);  
	            viewHolder.btnShare = (Button) rowView.findViewById(R.id.btnShare);  
	            viewHolder.gridview = (ExpandableHeightGridView) rowView.findViewById(R.id.gridview);   
	            viewHolder.imgMediaPost = (ImageView) rowView.findViewById(R.id.imgMediaPost);
	            viewHolder.btnVideoPost = (ImageView) rowView.findViewById(R.id.btnVideoPost);
	            viewHolder.layoutVideo = (FrameLayout) rowView.findViewById(R.id.layoutVideo);
	            rowView.setTag(viewHolder);        
	        }
	        
	        ViewHolderContent holder = (ViewHolderContent) rowView.getTag();
	        final PushObject pushObject = getItem(position);

	        String pushType = pushObject.getPushType();
	        boolean readStatus = pushObject.getReadStatus();
	        final InviteObject inviteObject = pushObject.getInviteObject();
	        final ReplyObject replyObject = pushObject.getReplyObject();

	        holder.txtRemark.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
	        holder.txtLocation.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
	        holder.txtDate.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
	        holder.txtGridHeader.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
	        holder.btnAccept.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
	        holder.btnIgnore.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
	        holder.btnReply.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
	        holder.btnReplyAll.setTypeface(Typefaces.get(mContext, mContext.getString(R.string.font_regular)));
	        // For each of the six listed types, an unread post ends up with this same text color
	        // as a read one, so only the background marks it as unread.
	        int colorText = mContext.getResources().getColor(R.color.base_text_color);
	        if (readStatus) {
	            rowView.setBackgroundResource(R.drawable.posts_list_selector_read_background);
	            updateTextViewsWithColor(holder, colorText);
	        } else {
	            rowView.setBackgroundResource(R.drawable.posts_list_selector_unread_background);
	            
	            // update invites
	            if (pushType.equalsIgnoreCase("invite")) {
	            	if (inviteObject.getAcceptedStatus()) {
	    	            updateTextViewsWithColor(holder, colorText); 
	            	} else {
		            	if (!readStatus) {
		            		updateTextViewsWithColor(holder, colorText); 
		            	}
	            	}  
	            } else if (pushType.equalsIgnoreCase("own_invite")) {
		            updateTextViewsWithColor(holder, colorText); 
	            } else if (pushType.equalsIgnoreCase("accepted")) {
		            updateTextViewsWithColor(holder, colorText); 
	            } else if (pushType.equalsIgnoreCase("else_message")) {
		            updateTextViewsWithColor(holder, colorText); 
	            } else if (pushType.equalsIgnoreCase("reply")) {
	            	updateTextViewsWithColor(holder, colorText);	
	            } else if (pushType.equalsIgnoreCase("own_reply")) {
	            	updateTextViewsWithColor(holder, colorText);
	            }
	        }
	        
	        // Hidden by default; only the last branch for posts without an invite object shows it
	        // again.
	        holder.btnShare.setVisibility(View.GONE);
	        String pictureUrl = pushObject.getImageFileUrl();
	        if (pictureUrl != null) {
	        	holder.imgMediaPost.setVisibility(View.VISIBLE);
	        	// The logo shows while loading, and the tap forwards the whole post so the
	        	// listener can find the image itself.
	        	Picasso.with(mContext).load(pictureUrl).placeholder(R.drawable.app_logo).into(holder.imgMediaPost);
		        holder.imgMediaPost.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onOpenImage(pushObject);
						}
					}
		        	
		        });
	        } else {
	        	holder.imgMediaPost.setVisibility(View.GONE);
	        }
	        
	        String videoUrl = pushObject.getVideoUrl();
	        Log.d(TAG, "videoUrl " + videoUrl);
	        // The video frame appears only for a non-null, non-empty URL; otherwise it is removed
	        // from the layout.
	        if (videoUrl != null && !videoUrl.isEmpty()) {
	        	// 16:9 video frame
	        	int videoWidth = EUtils.getScreenWidth(mContext);
	        	// 0.5625 is 9/16, so a 1080-pixel-wide screen gives 1080 × 0.5625 = 607.5, which
	        	// the int cast truncates to 607.
	        	int videoHeight = (int) (videoWidth * 0.5625f);

	        	Log.e(TAG, "videoWidth " + videoWidth + " videoHeight " + videoHeight);
	    	    // The cast requires layoutVideo's parent to be a LinearLayout; any other parent
	    	    // throws ClassCastException here.
	    	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.layoutVideo.getLayoutParams();
	    	    lp.height = videoHeight;
	    	    lp.width = videoWidth;
	    	    holder.layoutVideo.setLayoutParams(lp);
	        	holder.layoutVideo.setVisibility(View.VISIBLE);
	        	
	        	String videoId = EUtils.getYoutubeVideoId(videoUrl);
	        	// The thumbnail comes from YouTube's image host, keyed by the extracted id. When
	        	// no id is found, the pending load is cancelled and the image cleared, so a
	        	// recycled row shows no stale thumbnail.
	        	if (videoId != null) {
	            	Picasso.with(mContext).load("http://img.youtube.com/vi/" + videoId + 
	            			"/mqdefault.jpg").placeholder(R.drawable.app_logo).into(holder.btnVideoPost);
	        	} else {
	        		Picasso.with(mContext).cancelRequest(holder.btnVideoPost);
	        		holder.btnVideoPost.setImageDrawable(null);
	        		holder.btnVideoPost.setBackgroundColor(Color.TRANSPARENT);
	        	}
	        	
	        	holder.layoutVideo.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Log.e(TAG, "OPEN VIDEO!");
						if (mListener != null) {
							mListener.onPlayVideo(pushObject);
						}
						
					}
	        		
	        	});
	        } else {
	        	// video is empty, set visibility to gone
	        	holder.layoutVideo.setVisibility(View.GONE);
	        }
	        
	        if (inviteObject != null) {
		        // Accept and ignore buttons appear only for an invite that is not yet accepted and
		        // has a date.
		        if (!inviteObject.getAcceptedStatus() && inviteObject.getInviteDate() != null) {
		            holder.layoutButtons.setVisibility(View.VISIBLE);
		        } else {
		            holder.layoutButtons.setVisibility(View.GONE);
		        }

	        	// Both reply buttons start out visible, and the checks below narrow that for
	        	// single invitees and own invites.
	        	holder.layoutReplyButtons.setVisibility(View.VISIBLE);
	        	holder.btnReplyAll.setVisibility(View.VISIBLE);
	        	holder.btnReply.setVisibility(View.VISIBLE);
	        	
		        if (inviteObject.getOwnActivity() != null) {
		            holder.txtRemark.setText(pushObject.getInviteObject().getOwnActivity());
		        	holder.txtRemark.setVisibility(View.VISIBLE);
		        } else {
		        	holder.txtRemark.setVisibility(View.GONE);
		        }
		        
		        if (inviteObject.getLocation() != null) {
			        holder.txtLocation.setText(mContext.getString(R.string.location) + pushObject.getInviteObject().getLocation());
			        holder.txtLocation.setVisibility(View.VISIBLE);
		        } else {
		        	holder.txtLocation.setVisibility(View.GONE);
		        }
		        
		        if (inviteObject.getFormattedInviteDate() != null) {
			        holder.txtDate.setText(mContext.getString(R.string.when) + pushObject.getInviteObject().getFormattedInviteDate());
			        holder.txtDate.setVisibility(View.VISIBLE);
		        } else {
		        	holder.txtDate.setVisibility(View.GONE);
		        }
		        
		        
		        // With 3 invitees, the label is the post_to_all text followed by "3)". With
		        // exactly 1, the button is hidden again. For 0 or fewer, it keeps the visibility
		        // set above.
		        if (inviteObject.getNumberOfInvites() > 0) {
		            holder.btnReplyAll.setText(mContext.getString(R.string.post_to_all) + inviteObject.getNumberOfInvites() + ")");
		            holder.btnReplyAll.setVisibility(View.VISIBLE);
		            if (inviteObject.getNumberOfInvites() == 1) {
		            	holder.btnReplyAll.setVisibility(View.GONE);
		            }
		        }
		        // An own invite overrides the choices above and hides both button rows.
		        if (pushType.equalsIgnoreCase("own_invite")) {
		        	holder.layoutReplyButtons.setVisibility(View.GONE);
		        	holder.layoutButtons.setVisibility(View.GONE);
		        }
	        
		        final List<ElseUser> invitedUsers = inviteObject.getList("users");
		
				if (invitedUsers != null) {	
					// A dateless incoming invite is shown as a message, so its user grid stays
					// hidden even when the list exists.
					if (inviteObject.getInviteDate() == null && pushType.equalsIgnoreCase("invite")) {
			        	holder.gridview.setVisibility(View.GONE);
			        	holder.txtGridHeader.setVisibility(View.GONE);
					} else {
				        holder.gridview.setVisibility(View.VISIBLE);
					    holder.txtGridHeader.setVisibility(View.VISIBLE);
					    holder.txtGridHeader.setText(R.string.users);
						// A fresh adapter is made each bind over a copy of the list. The copy
						// keeps the order, so a grid position maps to the same index in
						// invitedUsers in the click handler.
						InviteUsersAdapters adapter = new InviteUsersAdapters(mContext,
								new ArrayList<ElseUser>(invitedUsers), true, colorText);
						holder.gridview.setAdapter(adapter);
						holder.gridview.setExpanded(true);
						holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								Log.e(TAG, "clicked " + position);
								ElseUser user = invitedUsers.get(position);
								if (mListener != null) {
									mListener.openProfile(user.getObjectId());
								}
							}
							
						});
					}
				} else {
		        	holder.gridview.setVisibility(View.GONE);
		        	holder.txtGridHeader.setVisibility(View.GONE);
				}
	        } else {
	        	holder.gridview.setVisibility(View.GONE);
	        	holder.txtGridHeader.setVisibility(View.GONE);
	        	holder.layoutButtons.setVisibility(View.GONE);
	        	holder.txtRemark.setVisibility(View.VISIBLE);
	        	// show message
	        	if (pushType.equalsIgnoreCase("reply")) {
	        		holder.txtRemark.setText(pushObject.getString("message"));
	        		holder.layoutReplyButtons.setVisibility(View.VISIBLE);
	        		holder.btnReplyAll.setVisibility(View.GONE);
	        	} else if (pushType.equalsIgnoreCase("own_reply")) {        		
	            	holder.txtRemark.setText(pushObject.getString("message"));
	        		holder.layoutReplyButtons.setVisibility(View.GONE);

	        		if (replyObject != null) {	
	        			final List<ElseUser> repliedToUsers = replyObject.getList("users");
	        			if (repliedToUsers != null) {	
					        holder.gridview.setVisibility(View.VISIBLE);
						    holder.txtGridHeader.setVisibility(View.VISIBLE);
						    holder.txtGridHeader.setText(R.string.replied_to);
							InviteUsersAdapters adapter = new InviteUsersAdapters(mContext,
									new ArrayList<ElseUser>(repliedToUsers), true, colorText);
							holder.gridview.setAdapter(adapter);
							holder.gridview.setExpanded(true);
							holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									Log.e(TAG, "clicked " + position);
									ElseUser user = repliedToUsers.get(position);
									if (mListener != null) {
										mListener.openProfile(user.getObjectId());
									}
								}
								
							});
	        			}
	        		}
	        	} else { // else type message
	        		final String elseMessageText = pushObject.getString("push_text");
	        		
	            	holder.btnShare.setVisibility(View.VISIBLE);
	            	holder.btnShare.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mListener != null) {
								// The shared text is the raw "push_text", with any HTML markup,
								// while the remark below shows it with the markup stripped.
								mListener.onShareText(elseMessageText);
							}
						}
	            		
	            	});

	            	// toString on the Spanned result drops styling and keeps only plain
	            	// characters, so tags like bold or links are lost in the remark.
	            	holder.txtRemark.setText(Html.fromHtml(elseMessageText).toString());
	            	holder.layoutReplyButtons.setVisibility(View.GONE);
	        	}
	        	// Location and date belong only to invites, so they are hidden for all
	        	// message-style posts.
	        	holder.txtLocation.setVisibility(View.GONE);
	            holder.txtDate.setVisibility(View.GONE);
	        }
	        
	        holder.btnAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The post and its invite are changed in place, marked read, modified and
						// accepted, before the listener is told. This happens only when a listener
						// is set, so an unheard tap leaves the data untouched.
						pushObject.setRead(true);
						pushObject.setObjectModified(true);
						inviteObject.setObjectModified(true);
						inviteObject.setAccepted(true);
						mListener.onInviteStatusChanged(pushObject, true);
					}
				}
	        	
	        });
	        
	        holder.btnIgnore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// Ignore makes no local changes; it only reports false to the listener.
						mListener.onInviteStatusChanged(pushObject, false);
					}
				}
	        	
	        });
	        
	        holder.btnReply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like the profile click in the title view, does nothing when the sender user
					// is null.
					ElseUser recipient = pushObject.getSenderUser();
					if (mListener != null && recipient != null) {
						mListener.onReplyTo(recipient.getObjectId());
					}
				}
	        	
	        });
	        
	        holder.btnReplyAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						if (inviteObject != null) {
							// Passes the invite's object id; for posts without an invite the tap
							// does nothing.
							mListener.onReplyToAll(inviteObject.getObjectId());
						}
					}
				}
	        	
	        });
	        
	        return rowView;
	}
	    
    
	/**
	 * Caches the title row's view lookups.
	 */
	static class ViewHolder {
        private Button btnClose;
        private ImageView imgUser;
        public TextView txtTitle;
        public TextView txtSubTitle;      
	}
	
	/**
	 * Caches the expanded body's view lookups; one instance per inflated content row.
	 */
	static class ViewHolderContent {
        private Button btnAccept;
        private Button btnIgnore;
        private Button btnReply;
        private Button btnReplyAll;
        private RelativeLayout layoutButtons;
        private RelativeLayout layoutReplyButtons;
        private FrameLayout layoutVideo;
        private TextView txtRemark;
        private TextView txtLocation;
        private TextView txtDate;  
        private TextView txtGridHeader;
        private Button btnShare;
        private ExpandableHeightGridView gridview;
        private ImageView imgMediaPost;
        private ImageView btnVideoPost;
	}
	
	/**
	 * Recolors only the four text views; buttons keep their own colors.
	 */
	private static void updateTextViewsWithColor(final ViewHolderContent holder, int colorText) {
    	holder.txtRemark.setTextColor(colorText);
    	holder.txtLocation.setTextColor(colorText);
    	holder.txtDate.setTextColor(colorText);
    	holder.txtGridHeader.setTextColor(colorText);
	}
	
	/**
	 * Callbacks for every user action in a card. Each receives either the post itself or an object
	 * id taken from it.
	 */
	public interface PostsAdapterListener {
		public void onInviteStatusChanged(PushObject push, boolean accepted);
		public void onDeletePost(PushObject push);
		public void onShareText(String text);
		public void openProfile(String profileObjectId);
		public void onReplyTo(String recipientId);
		public void onReplyToAll(String objectId);
		public void onOpenImage(PushObject pushObject);
		public void onPlayVideo(PushObject pushObject);
	}

}
