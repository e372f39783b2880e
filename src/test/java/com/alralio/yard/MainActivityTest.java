/*
 * Drives one MainActivity through a single sequence: it checks the five tab titles and which one
 * carries the pressed colour, then a first back press that only warns. It goes on to the options
 * item that opens ServicesActivity and ends with a second back press that finishes the activity.
 * The steps depend on their order, because the second back press counts as a repeat only after the
 * first.
 */
package com.alralio.yard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.alralio.yard.activity.MainActivity;

public class MainActivityTest extends AppTestBase {

	@Test
	public void tabsBackAndServerMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// settle lets the startup requests finish before any tab is clicked.
		settle();
		int[] titles = { R.id.main_cunkou_title, R.id.main_yuanzi_title, R.id.main_sousuo_title,
				R.id.main_hezuoshe_title, R.id.main_ande_title };
		String[] names = { "村口", "院子", "搜索", "合作社", "安德坊" };
		int[] tabs = { R.id.main_cunkou_layout, R.id.main_yuanzi_layout, R.id.main_sousuo_layout,
				R.id.main_hezuoshe_layout, R.id.main_ande_layout };
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		int pressed = activity.getResources().getColor(R.color.main_bottom_lable_color_pressed);
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], ((TextView) activity.findViewById(titles[i])).getText().toString());
		}
		// Tabs are clicked from last to first, so each click moves the pager away from the page
		// shown before it.
		for (int i = 4; i >= 0; i--) {
			activity.findViewById(tabs[i]).performClick();
			settle();
			assertEquals(i, pager.getCurrentItem());
			for (int k = 0; k < 5; k++) {
				int color = ((TextView) activity.findViewById(titles[k])).getCurrentTextColor();
				// Only the selected tab's title has the pressed colour; every other title must
				// differ from it.
				assertEquals(k == i, color == pressed);
			}
		}

		// A full back press is a down followed by an up; the first one shows the warning toast and
		// leaves the activity open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		assertNotNull(activity.getActionBar());
		assertTrue(activity.getActionBar().isShowing());
		// Invokes options menu item id 1 as if it were chosen from the action bar.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServicesActivity.class.getName(), started.getComponent().getClassName());

		// The second press comes with no clock advanced since the first, and it finishes the
		// activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
