/*
 * Drives the invitation confirm dialog. Show fills the text with the inviter and game names and
 * makes the view visible. Either button hides the view again and sends the invite's JSON to Unity
 * through MessageHelper, as a join event or a reject event. Show must have run before a button is
 * clicked, because the click handlers read mInviteInfo.
 */
package com.galnotra.development.avatarlibrary.invitation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.development.avatarlibrary.R;

public class InvitationDialogHolder {
    View mRoot;
    TextView contentText;
    Button joinButton;
    Button rejectButton;
    InviteInfo mInviteInfo;
    public InvitationDialogHolder(View root) {
        contentText = root.findViewById(R.id.contentText);
        joinButton = root.findViewById(R.id.sureButton);
        rejectButton = root.findViewById(R.id.cancelButton);
        mRoot = root;

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRoot.setVisibility(View.INVISIBLE);
                MessageHelper.sendEvent(MessageHelper.eEvent.kJoin, mInviteInfo.m_json);
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRoot.setVisibility(View.INVISIBLE);
                MessageHelper.sendEvent(MessageHelper.eEvent.kReject, mInviteInfo.m_json);
            }
        });
    }

    public void Show(InviteInfo info) {
        mInviteInfo = info;
        // The string resource receives the inviter name first and the game name second.
        contentText.setText(String.format(contentText.getResources().getString(R.string.invitation_content), info.m_inviterName, info.m_gameName));
        mRoot.setVisibility(View.VISIBLE);
    }
}
