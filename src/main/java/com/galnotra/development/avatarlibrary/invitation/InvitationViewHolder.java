/*
 * Binds one invitation card view. It looks up the background, text and close button, and forwards
 * their clicks to whatever listener setData installed, passing the bound InviteInfo. A tap on the
 * background counts as the confirm action and a tap on the close button as the cancel action. The
 * two boolean flags are only stored here; the listener's owner reads them to decide which event to
 * send.
 */
package com.galnotra.development.avatarlibrary.invitation;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galnotra.development.avatarlibrary.R;

public class InvitationViewHolder {
    View m_background;
    TextView m_content;
    ImageButton m_close;
    InviteInfo m_info;
    IInvitationListener m_listener;

    boolean m_bgClick;
    boolean m_closeClick;

    View m_root;

    public InvitationViewHolder(@NonNull View root) {
        m_root = root;

        m_background = root.findViewById(R.id.background);
        m_content = root.findViewById(R.id.gameContent);
        m_close = root.findViewById(R.id.close);

        m_background.setClickable(true);
        m_background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println("XZHJ Click background" + m_info.m_gameID);
                if(m_listener != null) {
                    m_listener.OnSureClick(m_info);
                }
            }
        });

        m_close.setClickable(true);
        m_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("XZHJ Click Close" + m_info.m_gameID);
                if (m_listener != null) {
                    m_listener.OnCancelClick(m_info);
                }
            }
        });
    }

    /**
     * The listener and flags are replaced on every call. The text is updated only when info is not
     * null.
     */
    public void setData(InviteInfo info, IInvitationListener listener, boolean bgClick, boolean closeClick) {
        m_info = info;
        m_listener = listener;
        m_bgClick = bgClick;
        m_closeClick = closeClick;
        if(m_info != null) {
            m_content.setText(String.format(m_content.getResources().getString(R.string.invitation_content), info.m_inviterName, info.m_gameName));
        }
    }
}
