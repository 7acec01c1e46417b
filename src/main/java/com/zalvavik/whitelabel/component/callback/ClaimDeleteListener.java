/*
 * Callbacks for the start, success and failure of deleting a claim, each keyed by its id.
 */
package com.zalvavik.whitelabel.component.callback;

public interface ClaimDeleteListener {
    public void onClaimDeleteStarted(String claimId);
    public void onClaimDeleted(String claimId);
    public void onClaimDeleteFailed(String claimId);
}
