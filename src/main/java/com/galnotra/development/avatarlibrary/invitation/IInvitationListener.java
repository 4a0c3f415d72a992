package com.galnotra.development.avatarlibrary.invitation;

/**
 * Receives the confirm and dismiss actions on one invitation card.
 */
public interface IInvitationListener {
    void OnSureClick(InviteInfo invite);
    void OnCancelClick(InviteInfo invite);
}
