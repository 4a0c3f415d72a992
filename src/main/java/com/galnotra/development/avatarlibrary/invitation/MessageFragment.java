/*
 * Hosts the invitation cards, a single error banner and the confirm dialog inside one fragment
 * layout. addInvitation parses a JSON object or array and adds one card per invite, keyed in
 * invitationMap. A card click removes the card and reports to Unity through MessageHelper, either
 * directly or after the confirm dialog opens. destroyInvitation removes a card by invite ID.
 * onCreateView must have run first, because every other method uses mMessageRoot or the dialog
 * holder.
 */
package com.galnotra.development.avatarlibrary.invitation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnotra.development.avatarlibrary.NotchScreenHandler;
import com.galnotra.development.avatarlibrary.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageFragment extends Fragment {
    public static final String TAG = "messageFragment";
    /**
     * Keys are InviteInfo instances. Each parse creates a new one, so the same JSON added twice
     * gives two separate cards.
     */
    HashMap<InviteInfo, InvitationViewHolder> invitationMap = new HashMap<>();
    LinearLayout mMessageRoot;

    View mInvitationDialog;
    InvitationDialogHolder mInvitationDialogHolder;

    View mErrorMessageView;
    /**
     * Set once the top margin has been moved below the notch, so the offset is applied only for
     * the first card that qualifies.
     */
    boolean mInitedNotch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =inflater.inflate(R.layout.message_linear, container, false);

        mMessageRoot = root.findViewById(R.id.message_root);

        mInvitationDialog = root.findViewById(R.id.invitation_dialog);
        mInvitationDialogHolder = new InvitationDialogHolder(mInvitationDialog);
        return root;
    }

    /**
     * A top-level array adds one card per element, a top-level object adds one card, and any other
     * JSON value adds nothing. An exception, such as one from an array element that is not an
     * object, is printed and ends the loop, and cards added before it stay in place.
     */
    public void addInvitation(String strInfo, boolean bgClick, boolean closeClick, boolean autoDestroy, float delay) {
        try {
            JSONTokener jsonTokener = new JSONTokener(strInfo);
            Object value = jsonTokener.nextValue();
            if(value instanceof  JSONArray) {
                JSONArray array = (JSONArray)value;
                for(int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.optJSONObject(i);
                    InviteInfo info = parseInvite(jsonObj);
                    add(info, bgClick, closeClick, autoDestroy, delay);
                }
            }
            else if(value instanceof JSONObject)
            {
                JSONObject obj = (JSONObject) value;
                InviteInfo info = parseInvite(obj);
                add(info, bgClick, closeClick, autoDestroy, delay);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scans for the first card whose inviteID matches. The break right after the removal stops
     * iteration over a map that has just been changed. An unknown ID does nothing.
     */
    public void destroyInvitation(String inviteID) {
        for(InviteInfo info : invitationMap.keySet()) {
            if(info != null && info.m_inviteID.equals(inviteID)) {
                InvitationViewHolder holder = invitationMap.get(info);

                mMessageRoot.removeView(holder.m_root);
                invitationMap.remove(info);
                break;
            }
        }
    }

    /**
     * The banner is inflated and attached only once. Later calls reuse it and replace its text.
     */
    public void addErrorMessage(String errorMessage) {
        System.out.println("MessageFragmet addErrorMessage " + errorMessage);
        if(mErrorMessageView == null) {
            LayoutInflater factory = getActivity().getLayoutInflater();
            mErrorMessageView = factory.inflate(R.layout.invite_error_message, null);
            mMessageRoot.addView(mErrorMessageView);
        }

        TextView errorContent = mErrorMessageView.findViewById(R.id.errorContent);
        errorContent.setText(errorMessage);
    }

    /**
     * Clearing the field makes the next addErrorMessage inflate and attach a new banner.
     */
    public void destroyErrorMessage() {
        System.out.println("Destroy Error Message");
        if(mErrorMessageView != null) {
            mMessageRoot.removeView(mErrorMessageView);
            mErrorMessageView = null;
        }
    }

    /**
     * A missing key becomes an empty string through optString. m_json keeps the whole object's
     * text for later events.
     */
    InviteInfo parseInvite(JSONObject obj) {
        InviteInfo info = new InviteInfo();
        info.m_inviteID = obj.optString("inviteID");
        info.m_teamID = obj.optString("teamID");
        info.m_gameID = obj.optString("gameID");
        info.m_gameName = obj.optString("gameName");
        info.m_userID = obj.optString("userID");
        info.m_inviterID = obj.optString("inviterID");
        info.m_inviterName = obj.optString("inviterName");
        info.m_inviteeID = obj.optString("inviteeID");
        info.m_inviteeName = obj.optString("inviteeName");
        info.m_iconURL = obj.optString("iconURL");
        info.m_json = obj.toString();

        return info;
    }

    void add(InviteInfo info, boolean bgClick, boolean closeClick, boolean autoDestroy, float delay) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View inviteRoot = factory.inflate(R.layout.invite_play, null);
        if(inviteRoot != null) {
            // The margin is the second element of the notch size, the same top inset that
            // NotchScreenUnityBridge sends. It is applied only when the root sits in a
            // ConstraintLayout.
            if (NotchScreenHandler.isSystemNotchAreaShowing && !mInitedNotch) {
                // notch support
                if (mMessageRoot.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams rootParams = (ConstraintLayout.LayoutParams) mMessageRoot.getLayoutParams();
                    mInitedNotch = true;
                    rootParams.topMargin = NotchScreenHandler.notchSize[1];
                }
            }
            mMessageRoot.addView(inviteRoot);
            InvitationViewHolder holder = new InvitationViewHolder(inviteRoot);
            invitationMap.put(info, holder);
            holder.setData(info, new IInvitationListener() {
                @Override
                public void OnSureClick(final InviteInfo info) {
                    // remove returns the holder only for the first click, so a later click on an
                    // already removed card finds null and sends nothing.
                    InvitationViewHolder findHolder = invitationMap.remove(info);
                    if(findHolder != null && findHolder.m_root != null) {
                        mMessageRoot.removeView(findHolder.m_root);
                        mMessageRoot.requestLayout();
                        // With background clicks enabled, the tap is reported to Unity as is.
                        // Otherwise the card opens the confirm dialog, whose buttons then send
                        // join or reject.
                        if(findHolder.m_bgClick) {
                            MessageHelper.sendEvent(MessageHelper.eEvent.kBackground, info.m_json);
                        }
                        else {
                            // 首先需要移除计数器
                            MessageHelper.sendEvent(MessageHelper.eEvent.kRemoveAutoDestroy, info.m_inviteID);
                            mInvitationDialogHolder.Show(info);
                        }
                    }
                }

                @Override
                public void OnCancelClick(final InviteInfo info) {
                    InvitationViewHolder findHolder = invitationMap.remove(info);
                    if(findHolder != null && findHolder.m_root != null) {
                        mMessageRoot.removeView(findHolder.m_root);
                        mMessageRoot.requestLayout();
                        // The close flag chooses between sending a close event and sending a
                        // reject event.
                        MessageHelper.eEvent event = findHolder.m_closeClick ? MessageHelper.eEvent.kClose : MessageHelper.eEvent.kReject;
                        MessageHelper.sendEvent(event, info.m_json);
                    }
                }
            }, bgClick, closeClick);

            if(autoDestroy) {
                // Asks Unity to schedule removal after delay seconds. For example, inviteID "a1"
                // with delay 5 gives {"inviteID": "a1", "duration": 5.000000}.
                String json = String.format(Locale.US, "{\"inviteID\": \"%s\", \"duration\": %f}", info.m_inviteID, delay);

                MessageHelper.sendEvent(MessageHelper.eEvent.kAddToDestroy, json);
            }
        }
    }
}
