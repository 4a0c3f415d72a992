// Stand-in for the Facebook SDK (com.facebook.share.model.AppInviteContent): the app link an
// invitation opens.
package com.facebook.share.model;

/**
 * The SDK class has getApplinkUrl; here only toString shows the link.
 */
public class AppInviteContent {

    private final String applinkUrl;

    private AppInviteContent(String applinkUrl) {
        this.applinkUrl = applinkUrl;
    }

    @Override
    public String toString() {
        return "app link " + applinkUrl;
    }

    public static class Builder {
        private String applinkUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(applinkUrl);
        }
    }
}
