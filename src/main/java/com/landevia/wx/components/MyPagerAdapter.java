package com.landevia.wx.components;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager's adapter: each page's view is shown at its index. A page added after another gets
 * its left arrow and the page before it its right arrow, so the arrows point where there is a page.
 */
public class MyPagerAdapter extends PagerAdapter {
    private final List<UI> pages = new ArrayList<UI>();

    public void addPage(UI page) {
        if (!pages.isEmpty()) {
            pages.get(pages.size() - 1).setRightArrowVisible(true);
            page.setLeftArrowVisible(true);
        }
        pages.add(page);
    }

    public List<UI> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
