/*
 * Holds one invitation's fields parsed from JSON, plus the whole object text in m_json, which is
 * what events forward to Unity.
 */
package com.galnotra.development.avatarlibrary.invitation;

public class InviteInfo {
    public String m_userID;
    public String m_gameID;
    public String m_gameName;
    public String m_teamID;
    public String m_inviteID;
    public String m_inviterID;
    public String m_inviterName;
    public String m_inviteeID;
    public String m_inviteeName;
    public String m_iconURL;
    public String m_json;
}
