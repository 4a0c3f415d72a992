package sh.lilith.lilithchat.lib.upload;

/**
 * Hears whether an ImageUploader upload was kept by the storage.
 */
public interface UploadCallback {
    /**
     * ok is false for every failure; no reason is passed.
     */
    void onResult(boolean ok);
}
