package sh.lilith.lilithchat.lib.adapter;

import android.view.View;

/**
 * An adapter with a header view that loads on its own; it reports the end of the load to its
 * OnHeaderFinishLoadingListener (such as a HeaderAdapterManager).
 */
public interface HeaderAdapter {

    boolean hasHeaderView();

    View getHeaderView();

    interface OnHeaderFinishLoadingListener {
        /**
         * success is false when the header did not load; both outcomes are reported.
         */
        void onFinishLoading(HeaderAdapter adapter, boolean success);
    }
}
