// Stand-in for the Facebook SDK (com.facebook.share.model.ShareLinkContent): a link to share, with
// the player's quote and a hashtag.
package com.facebook.share.model;

import android.net.Uri;

/**
 * The SDK exposes these fields through getters such as getQuote and getShareHashtag; here only
 * toString shows them.
 */
public class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;
    private final String quote;
    private final ShareHashtag hashtag;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
        hashtag = builder.hashtag;
    }

    @Override
    public String toString() {
        return "link " + contentUrl + " quote " + quote + " hashtag " + hashtag;
    }

    public static class Builder {
        private Uri contentUrl;
        private String quote;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
