/*
 * Counts finish callbacks from a fixed list of header adapters. When the count reaches the list
 * size, it makes the headers visible only if no adapter failed, then tells the listener whether
 * any failed.
 */
package sh.lilith.lilithchat.lib.adapter;

import android.view.View;

import java.util.List;

public class HeaderAdapterManager implements HeaderAdapter.OnHeaderFinishLoadingListener{

    private List<HeaderAdapter> adapters;
    private OnAllHeaderFinishLoadingListener listener;
    private int finishedCount;
    private boolean allFinished;
    private boolean hasFailure;

    /**
     * The adapters report to this manager as their OnHeaderFinishLoadingListener.
     */
    public HeaderAdapterManager(List<HeaderAdapter> adapters, OnAllHeaderFinishLoadingListener listener) {
        this.adapters = adapters;
        this.listener = listener;
    }

    public void showHeaders() {
        for (HeaderAdapter adapter : adapters) {
            // Skips adapters without a header view and header views that are null.
            if (adapter.hasHeaderView()) {
                View view = adapter.getHeaderView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onFinishLoading(HeaderAdapter adapter, boolean success) {
        if (finishedCount >= 0) {
            // Every callback counts, including a repeat from the same adapter, so duplicates can
            // trigger completion early.
            finishedCount++;
        }
        if (!success) {
            hasFailure = true;
        }
        // Equality means completion fires once: with 3 adapters the third callback fires it, and a
        // fourth callback makes the count 4 and fires nothing. An empty list never fires.
        if (finishedCount == adapters.size()) {
            allFinished = true;
            if (!hasFailure) {
                showHeaders();
            }
            if (listener != null) {
                listener.onAllHeaderFinishLoading(hasFailure);
            }
        }
    }

    public interface OnAllHeaderFinishLoadingListener {
        void onAllHeaderFinishLoading(boolean hasFailure);
    }
}
