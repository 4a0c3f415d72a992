// Stand-in for the chat's cloud storage client (a repackaged storage service SDK,
// sh.lilith.lilithchat.lib.cloudstorage.core): the outcome of one upload.
package sh.lilith.lilithchat.lib.cloudstorage.core.http;

public final class UploadResult {

    /** 200 when the storage kept the file, else the storage's error code (-1: not reached). */
    public final int statusCode;
    public final String error;

    public UploadResult(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOk() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{statusCode: " + statusCode + ", error: " + error + "}";
    }
}
