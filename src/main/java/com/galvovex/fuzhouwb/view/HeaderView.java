/*
 * Image carousel header made of a NewsViewPager of ImageViews, an UnderlinePageIndicator and a
 * title line showing the entry of pagetitles for the current page. PageChangeListener is attached
 * to the indicator. On each selection it stores the position under "HeaderItem" in the "readerMsg"
 * preferences and updates the title. updateDataSet swaps in new images and titles, then restores
 * the stored position once and clears it. pagetitles needs an entry for every image position,
 * because the listener indexes it by pager position.
 */
package com.galvovex.fuzhouwb.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

import java.util.List;

public class HeaderView extends LinearLayout {
    private static final String TAG = "HeaderView";
    private HeaderView instance = null;
    private Context mContext = null;
    public Activity mActivity = null;
    private NewsPagerAdapter adapter;
    LayoutInflater inflater;
    private View singlePage;
    private UnderlinePageIndicator indicator;
    private TextView pagetitle;
    private int currentItem = 0;
    public String[] pagetitles;
    public List<ImageView> imageViews;
    public NewsViewPager viewPager;

    /**
     * The constructor sets no title text; updateDataSet or a page change sets it first.
     */
    public HeaderView(Context context, List<ImageView> imageViews,
                      String[] pagetitles) {
        super(context);
        initHeaderInfo(context, imageViews, pagetitles);

    }

    public String[] getPagetitles() {
        return pagetitles;
    }

    public void setPagetitles(String[] pagetitles) {
        this.pagetitles = pagetitles;
    }

    public List<ImageView> getImageViews() {
        return imageViews;
    }

    /**
     * This only changes the field. The adapter keeps the list it was built with, so the pager's
     * pages change only through updateDataSet.
     */
    public void setImageViews(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    private void initHeaderInfo(Context context, List<ImageView> imageViews,
                                String[] pagetitles) {

        instance = this;
        mContext = context;
        this.pagetitles = pagetitles;
        inflater = LayoutInflater.from(mContext);

        singlePage = inflater.inflate(R.layout.news_headerview_mian, instance);
        viewPager = (NewsViewPager) singlePage.findViewById(R.id.viewpager);
        pagetitle = (TextView) singlePage.findViewById(R.id.title);
        adapter = new NewsPagerAdapter(imageViews);
        viewPager.setAdapter(adapter);
        indicator = (UnderlinePageIndicator) singlePage
                .findViewById(R.id.indicator);

        // The listener is set on the indicator after the pager is bound to it, not directly on
        // viewPager.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new PageChangeListener());
        indicator.setFades(false);

    }

    public void updateDataSet(List<ImageView> imageViews, String[] pagetitles) {
        // An empty title array leaves the header untouched. Otherwise a stored position outside
        // the new range resets to the first page; for example, a stored 4 with three new titles
        // falls back to page 0.
        if (pagetitles.length != 0) {
            // Views are swapped and the adapter is notified before the position is restored, so
            // the restore works against the new page count.
            adapter.setViews(imageViews);
            adapter.notifyDataSetChanged();
            this.pagetitles = pagetitles;
            // 读取数据
            SharedPreferences sp = mContext.getSharedPreferences("readerMsg",
                    Context.MODE_PRIVATE);
            int lastItem = sp.getInt("HeaderItem", 0);
            // 保存的位置超出新数据范围时从第一页开始
            if (lastItem < 0 || lastItem >= pagetitles.length) {
                lastItem = 0;
            }
            SharedPreferences.Editor editor = sp.edit();
            // The stored position is removed once it has been read, so it is restored only once
            // per save.
            editor.remove("HeaderItem");
            editor.commit();
            indicator.setCurrentItem(lastItem);
            pagetitle.setText(pagetitles[lastItem]);
            indicator.notifyDataSetChanged();
        }
    }


    private class NewsPagerAdapter extends PagerAdapter {

        List<ImageView> imageViews;

        public List<ImageView> getViews() {
            return imageViews;
        }

        public void setViews(List<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        public NewsPagerAdapter(List<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public int getCount() {
            return imageViews == null ? 0 : imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE marks every page as gone, so notifyDataSetChanged makes the pager drop
            // and rebuild all pages instead of keeping old ImageViews.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.i(TAG, "destroyItem:position:--->" + position);
            // Removal is skipped when the list is null or empty, for example after setViews with
            // an empty list.
            if (imageViews != null && imageViews.size() > 0) {
                ((ViewGroup) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            if (imageViews != null && imageViews.size() > 0) {
                // The modulo wraps the position into the list; with three images, position 4 maps
                // to index 1. Since getCount equals the list size, ordinary positions already stay
                // below it.
                view = imageViews.get(position % imageViews.size());
                ((ViewGroup) container).addView(view);
            }
            Log.i(TAG, "instantiateItem:position:--->" + position);
            return view;
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state, and restoreState ignores
            // whatever it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        // This method will be invoked when the current page is scrolled
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Do nothing

        }

        // 页面选中时调用此方法
        @Override
        public void onPageSelected(int position) {

            Log.i(TAG, "onPageSelected:position:-->" + position);
            // 记录当前滚动的位置，以便重新加载时显示当前页
            SharedPreferences sp = mContext.getSharedPreferences("readerMsg", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("HeaderItem", position);
            editor.commit();
            currentItem = position;
            Log.i(TAG, "onPageSelected:pagetitles[" + currentItem + "]:-->" + pagetitles[currentItem]);
            // If pagetitles is shorter than the image list, this lookup throws
            // ArrayIndexOutOfBoundsException.
            pagetitle.setText(pagetitles[currentItem]);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Do nothing
        }

    }

}
