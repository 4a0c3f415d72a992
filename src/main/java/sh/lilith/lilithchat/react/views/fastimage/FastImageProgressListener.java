package sh.lilith.lilithchat.react.views.fastimage;

/**
 * Told how far the download of a source has come.
 */
interface FastImageProgressListener {

    void onProgress(String key, long bytesRead, long expectedLength);

    float getGranularityPercentage();
}
