/*
 * A grid of image paths loaded off the UI thread from an ImageProvider, with a camera cell first
 * when the provider has no camera path. setup must be called first, since it creates the adapter
 * that the selection and loading code read. Selection is held as a list of paths: the checkbox
 * overlay on each image cell toggles a path in or out, tells the OnMultiChoiceListener and rebinds
 * the grid. A scroll flag set by onScrollStateChanged is passed to ImageLoader for each bind, and
 * the grid rebinds once scrolling stops.
 */
package sh.lilith.lilithchat.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.common.image.ImageLoader;
import sh.lilith.lilithchat.lib.model.image.ImageSize;
import sh.lilith.lilithchat.lib.util.DensityUtil;

/**
 * 可多选图片的网格控件
 */
@SuppressWarnings("unused")
public class MultiImageChooser extends GridView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public interface OnMultiChoiceListener {
        void onCheckChanged(int position, boolean isChecked);
    }

    public interface ImageProvider {
        List<String> getImages();

        String getCameraPath();
    }

    /**
     * Binds the path list to two kinds of cells: image cells with a checkbox and one camera cell
     * for the marker entry.
     */
    class ImageAdapter extends BaseAdapter {
        private List<String> items = null;
        private Context context = null;
        private LayoutInflater inflater;
        /**
         * Holds the view type of the last getView call and is overwritten on each bind.
         */
        private int viewType;

        public ImageAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(List<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }

        /**
         * Positions outside the list give null rather than throwing.
         */
        public String getItemPath(int position) {
            String item = null;
            if (items != null && position >= 0 && position < items.size()) {
                item = items.get(position);
            }
            return item;
        }

        @Override
        public Object getItem(int position) {
            return getItemPath(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Two view types keep image cells and the camera cell from being recycled into each other.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The marker entry added by reloadImages is the only path that gives type 1.
            if ((getItemPath(position) != null) && getItemPath(position).equals("TAKE_PHOTO")) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewType = getItemViewType(position);
            if (viewType == 0) {
                if (convertView == null) {
                    // Inflated with a null parent, so the item layout gets no parent layout params
                    // here.
                    convertView = inflater.inflate(R.layout.lilithchat_sdk_multi_image_selector_item, null);
                }

                ImageView image = ViewHolder.get(convertView, R.id.lilithchat_sdk_image);
                CheckBox cb = ViewHolder.get(convertView, R.id.lilithchat_sdk_checkbox);
                ImageView checkBoxEvent = ViewHolder.get(convertView, R.id.lilithchat_sdk_iv_checkbox_event);
                // The click listener is set again on every bind, so a recycled cell always toggles
                // its current position.
                checkBoxEvent.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        toggleSelection(position);
                    }
                });

                // The checkbox follows whether the path is in the selection list, not the cell's
                // earlier state.
                cb.setChecked(isSelected(position));

                // The current isScrolling flag goes to the loader, and the rebind when scrolling
                // stops calls it again with false.
                ImageLoader.getInstance().load(image, getItemPath(position), R.color.lilithchat_sdk_gray_text, isScrolling, imageOptions, false);
            } else if (viewType == 1 && convertView == null) {
                LinearLayout layout = new LinearLayout(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // The cell takes the width it is given and is then measured with that
                        // width as its exact height as well, so a 300 px wide cell is 300 by 300.
                        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                                getDefaultSize(0, heightMeasureSpec));
                        int childWidthSize = getMeasuredWidth();
                        // 高度和宽度一样
                        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                                MeasureSpec.EXACTLY);
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }

                };
                convertView = layout;
                layout.setBackgroundColor(context.getResources().getColor(R.color.lilithchat_sdk_color_353));
                TextView text = new TextView(context);
                text.setText("拍照");
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.setTextColor(context.getResources().getColor(R.color.lilithchat_sdk_white));
                Drawable cameraIcon = context.getResources().getDrawable(R.drawable.lilithchat_sdk_warthog_icon_sns_taking_pictures);

                text.setCompoundDrawablesWithIntrinsicBounds(null, cameraIcon, null, null);
                int padding = DensityUtil.dpToPx(context, 5);
                text.setCompoundDrawablePadding(padding);
                text.setGravity(Gravity.CENTER);
                layout.setGravity(Gravity.CENTER);
                layout.addView(text);

            }
            return convertView;
        }
    }

    private ImageAdapter adapter;

    private boolean isScrolling = false;

    private List<String> selectedPaths;

    private OnItemClickListener itemClickListener;

    private OnMultiChoiceListener multiChoiceListener;

    private ImageProvider imageProvider;

    private ImageSize imageOptions;

    private AsyncTask<Void, Void, List<String>> loadTask;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapterView, view, position, id);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging set the flag; any other state clears it and rebinds the
        // visible cells.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                isScrolling = true;
                break;
            default:
                isScrolling = false;
                ListAdapter adapter = getAdapter();
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Stores the caller's listener instead of replacing the grid's, so the grid stays its own item
     * click listener and forwards the clicks.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setMultiChoiceListener(OnMultiChoiceListener listener) {
        multiChoiceListener = listener;
    }

    /**
     * Selection is by path, so equal paths at different positions are checked and unchecked
     * together.
     */
    private boolean isSelected(int position) {
        String path = adapter.getItemPath(position);
        return selectedPaths.contains(path);
    }

    public int getSelectedItemCount() {
        return selectedPaths.size();
    }

    public List<String> getSelectedList() {
        // A copy is returned, so callers cannot change the selection through it.
        return new ArrayList<>(selectedPaths);
    }

    public void setSelectedList(List<String> list) {
        // A null or empty list leaves the current selection as it is, and so does a call before
        // setup; the paths are not checked against the loaded items.
        if (list == null || list.isEmpty() || adapter == null || adapter.items == null) {
            return;
        }
        selectedPaths.clear();
        for (String path : list) {
            selectedPaths.add(path);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapter with an empty list and starts the first load; the loaded items reach the
     * adapter when the task finishes.
     */
    public void setup(ImageProvider provider) {
        imageProvider = provider;
        adapter = new ImageAdapter(this.getContext(), new ArrayList<String>());
        this.setAdapter(adapter);
        reloadImages();
    }

    public void reloadImages() {
        // Any load still running is cancelled before the new one starts.
        cancelLoadTask();

        // The first child of the empty view is shown while loading and hidden again if the result
        // is empty.
        if (getEmptyView() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getEmptyView();
            if (parent.getChildAt(0) != null) {
                parent.getChildAt(0).setVisibility(View.VISIBLE);
            }
        }

        loadTask = new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Runs on a background thread; onPostExecute then hands the result over on the UI
                // thread.
                return loadImages(params);
            }

            @Override
            protected void onPostExecute(List<String> list) {
                onImagesLoaded(list);
            }

            protected List<String> loadImages(Void... params) {
                if (imageProvider != null) {
                    List<String> list = imageProvider.getImages();

                    // The marker goes in at index 0, so the provider's list must accept insertion.
                    if (imageProvider.getCameraPath() == null) {
                        list.add(0, "TAKE_PHOTO");
                    }

                    return list;
                }

                // With no provider the result is null, and the grid keeps its items.
                return null;
            }

            protected void onImagesLoaded(List<String> list) {

                if (list == null) {
                    return;
                }

                // An empty result hides the empty view's first child, and the empty list is still
                // passed to the adapter.
                if (list.size() == 0) {
                    // 相册为空时
                    if ( getEmptyView() instanceof ViewGroup ) {
                        ViewGroup parent = (ViewGroup) getEmptyView();
                        if (parent.getChildAt(0) != null) {
                            parent.getChildAt(0).setVisibility(View.GONE);
                        }
                    }
                }

                if (adapter != null) {
                    adapter.setItems(list);
                }

            }
        };

        loadTask.execute();
    }

    public void cancelLoadTask() {
        if (loadTask != null && !loadTask.isCancelled()) {
            // Only a task in the RUNNING state is cancelled, with interruption allowed.
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }
    }

    /**
     * Adds the path if absent or removes it if present, then reports the new checked state for the
     * position.
     */
    private void toggleSelection(int position) {
        String path = adapter.getItemPath(position);
        boolean selected = selectedPaths.contains(path);
        if (selected) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }

        if (multiChoiceListener != null) {
            multiChoiceListener.onCheckChanged(position, !selected);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Both scroll and item clicks are routed to this view; the item listener goes through super
     * because the override here only stores outside listeners.
     */
    public MultiImageChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaths = new ArrayList<>();
        setOnScrollListener(this);
        super.setOnItemClickListener(this);
    }
}
