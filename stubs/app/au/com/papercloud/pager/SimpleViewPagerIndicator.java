// STAND-IN for the page indicator library, which no registry serves (see README.md).
package au.com.papercloud.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * STAND-IN for the page indicator library, which no registry serves: one mark per page of the
 * pager's adapter, the mark of the current page selected and lit, following swipes.
 */
public class SimpleViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		if (viewPager == null)
			return;
		int count = viewPager.getAdapter().getCount();
		if (getChildCount() != count) {
			removeAllViews();
			int size = (int) (12 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < count; i++) {
				View mark = new View(getContext());
				LayoutParams params = new LayoutParams(size, size);
				params.setMargins(size / 2, size / 2, size / 2, size / 2);
				addView(mark, params);
			}
		}
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			getChildAt(i).setBackgroundColor(i == position ? 0xFFFFFFFF : 0xFF555555);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
