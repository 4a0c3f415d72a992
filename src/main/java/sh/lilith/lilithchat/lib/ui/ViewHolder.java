package sh.lilith.lilithchat.lib.ui;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    /**
     * The child of a list cell with the given id, looked up once per cell and then kept in the
     * cell's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The cell's tag is used as this cache; any other tag set on the cell breaks this cast.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            // A child that is not found is stored as null, so it is looked up again on the next
            // call.
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
