// Stand-in for the Facebook SDK (com.facebook.share.model.ShareHashtag): a share's hashtag.
package com.facebook.share.model;

/**
 * The SDK has getHashtag; here only toString shows it.
 */
public class ShareHashtag {

    private final String hashtag;

    private ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    @Override
    public String toString() {
        return hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
