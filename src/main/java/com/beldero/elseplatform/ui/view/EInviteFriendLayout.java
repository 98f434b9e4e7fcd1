/*
 * A list-cell view that inflates the invite_friend_cell layout into itself, gives its two text
 * views the regular font, and shows an EInviteFriendObject's title, subtitle and drawable once
 * setupInviteFriendObject is called. It consumes every touch that reaches it through onTouchEvent,
 * and it exposes backgroundButton publicly so callers can reach that child directly.
 */
package com.beldero.elseplatform.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.data.EInviteFriendObject;
import com.beldero.elseplatform.util.Typefaces;

public class EInviteFriendLayout extends RelativeLayout {
    public Button backgroundButton;
    private Context mContext;
    private TextView txtName, txtDate;
    private ImageView imgChild;

    public EInviteFriendLayout(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attachToRoot true makes the inflated views children of this
        // layout, which is why the findViewById calls right after can find them.
        inflater.inflate(R.layout.invite_friend_cell, this, true);
        txtName = (TextView) findViewById(R.id.txtName);
        txtDate = (TextView) findViewById(R.id.txtDate);
        imgChild = (ImageView) findViewById(R.id.imgChild);
        backgroundButton = (Button) findViewById(R.id.backgroundButton);

        // Both text views get the same font, looked up by the name held in the font_regular string
        // resource.
        txtName.setTypeface(Typefaces.get(mContext, getResources().getString(R.string.font_regular)));
        txtDate.setTypeface(Typefaces.get(mContext, getResources().getString(R.string.font_regular)));

        setClickable(true);
        setEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setupInviteFriendObject(EInviteFriendObject inviteFriendObject) {

        txtName.setText(inviteFriendObject.getTitle());
        txtDate.setText(inviteFriendObject.getSubTitle());
        // There is no null check on the argument, so passing null throws NullPointerException on
        // the first line.
        imgChild.setImageDrawable(inviteFriendObject.getInviteDrawable());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true for every event, including ACTION_DOWN, marks each touch as handled here,
        // so it is not passed on to the parent's onTouchEvent.
        return true;
    }
}
