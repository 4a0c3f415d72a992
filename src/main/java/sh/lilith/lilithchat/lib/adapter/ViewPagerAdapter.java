/*
 * Supplies a fixed number of pages to a ViewPager. It asks the callback for each page's view and
 * uses that view itself as the page key.
 */
package sh.lilith.lilithchat.lib.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class ViewPagerAdapter extends PagerAdapter {

    private int count;
    private GetViewPageListener pageProvider;

    public ViewPagerAdapter(int count, GetViewPageListener pageProvider) {
        this.count = count;
        this.pageProvider = pageProvider;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The provider is called on every instantiation, and its view must not already have a
        // parent, or addView throws.
        View v = pageProvider.getViewPage(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on each data-set change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == object;
    }


    public interface GetViewPageListener {
        View getViewPage(int position);
    }
}
