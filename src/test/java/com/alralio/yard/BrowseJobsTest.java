/*
 * Drives the main screen's browsing tabs and the picture screens under Robolectric against the
 * stub HTTP server held in the inherited server field. Each screen is checked against what the
 * same server answers when the test queries it directly through post. Each test builds its
 * activity, switches tabs with tab, then waits with await, which moves the main looper clock
 * forward so posted work and banner timers run while network answers arrive. Lists are read
 * through rows, which strips header and footer wrapping, and names, price, gridTexts and text turn
 * rows into strings to compare. Paging is triggered by pullUp, and failure cases stop the server
 * or rewrite Constant.HTTP_URL.
 */
package com.alralio.yard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.alralio.yard.activity.*;
import com.alralio.yard.entity.User;
import com.alralio.yard.fragment.CunKouFragment;
import com.alralio.yard.refresh.RefreshListviewLayout;
import com.alralio.yard.server.StubServer;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.amap.api.interfaces.IMarker;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/** Browsing the home, yards, search and cooperative tabs, and the picture screens. */
public class BrowseJobsTest extends AppTestBase {

	// 村口: banners with dots and auto paging, recommended rows, map markers, pull-to-refresh
	@Test
	public void homeTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CunKouFragment home = (CunKouFragment) tab(main, R.id.main_cunkou_layout, 0);
		ListView list = (ListView) home.getView().findViewById(R.id.cunkou_listview);
		// Five recommended rows and fourteen map markers are what the server data yields; until
		// they arrive rows may be null and markers empty, so each part of the condition guards the
		// next.
		await(() -> rows(list) != null && rows(list).getCount() == 5 && markers(home).size() == 14);

		// The expected banners come straight from the server, so the dot count follows its data
		// rather than a fixed number.
		JSONArray banners = post("/gd/app/yard/bannerList", "").getJSONArray("data");
		ViewPager pager = (ViewPager) list.findViewById(R.id.cunkou_banner_viewpager);
		LinearLayout dots = (LinearLayout) list.findViewById(R.id.cunkou_banner_dotlayout);
		assertEquals(banners.length(), dots.getChildCount());
		int page = pager.getCurrentItem();
		// The % 3 arithmetic takes three banners and a pager item that keeps growing: with page 4
		// the lit dot is 4 % 3 = 1.
		assertDot(dots, page % 3);
		// Moving the clock 3000 ms lets the banner's auto paging fire once, so the pager advances
		// by exactly one item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(page + 1, pager.getCurrentItem());
		assertDot(dots, (page + 1) % 3);
		// imageList is read by reflection from the fragment; the clicked view is the one for the
		// current page, (page + 1) % 3.
		List<?> bannerViews = (List<?>) field(home, "imageList");
		((View) bannerViews.get(pager.getCurrentItem() % 3)).performClick();
		// The banner click opens its adurl with ACTION_VIEW, checked against the same banner index
		// the lit dot used.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(banners.getJSONObject((page + 1) % 3).getString("adurl"), open.getDataString());

		JSONArray recommended = post("/gd/app/yard/recommendList", "").getJSONArray("data");
		// Only the first five recommended entries are compared, matching the five rows awaited
		// above; the message line joins three fields with " | ".
		for (int i = 0; i < 5; i++) {
			JSONObject y = recommended.getJSONObject(i);
			View row = rows(list).getView(i, null, list);
			assertEquals(y.getString("yardname"), text(row, R.id.recoment_yard_listivew_item_name));
			assertEquals(y.getString("yardconstype") + " | " + y.getString("yardfeature") + " | " + y.getString("yardtrait"),
					text(row, R.id.recoment_yard_listivew_item_message));
			// The price reads "¥" plus yardroompreprice plus "起", so a price of 180 shows as
			// "¥180起".
			assertEquals("¥" + y.getString("yardroompreprice") + "起", text(row, R.id.recoment_yard_listivew_item_price));
			// The image check waits for the loader, since the picture arrives after the row is
			// built.
			assertImage(row.findViewById(R.id.recoment_yard_listivew_item_image),
					y.getJSONArray("gdyardimageList").getJSONObject(0).getString("yardimageurl"));
		}
		// Row 1 rather than row 0 shows that the click carries that row's own id.
		rows(list).getView(1, null, list).performClick();
		assertDetails(main, recommended.getJSONObject(1).getLong("id"));

		JSONArray yards = post("/gd/app/yard/mapList", "").getJSONObject("data").getJSONArray("yardlist");
		// Each marker's period holds the 1-based index of its yard in yardlist, so period 3 maps
		// to yardlist index 2.
		for (Marker m : markers(home)) {
			JSONObject y = yards.getJSONObject(m.getPeriod() - 1);
			// yardselfflag 1 takes precedence over yardauthflag 1, and a yard with neither flag
			// gets the green icon.
			int icon = y.getInt("yardselfflag") == 1 ? R.drawable.map_home_blue
					: y.getInt("yardauthflag") == 1 ? R.drawable.map_home_red : R.drawable.map_home_green;
			// Comparing one centre pixel lets two separately decoded bitmaps of the same resource
			// match.
			assertEquals(centre(BitmapDescriptorFactory.fromResource(icon).getBitmap()), centre(m.getIcons().get(0).getBitmap()));
			assertEquals(y.getDouble("yardlongitude"), m.getPosition().latitude, 1e-6);
		}
		// The test takes marker list position 5 and yardlist index 5 to be the same yard.
		home.onMarkerClick(markers(home).get(5));
		assertDetails(main, yards.getJSONObject(5).getLong("id"));

		// A refresh is detected by a new adapter object and a changed first marker id, so both are
		// saved before onRefresh.
		ListAdapter before = rows(list);
		String oldMarker = markers(home).get(0).getId();
		home.onRefresh();
		await(() -> rows(list) != before && rows(list).getCount() == 5 && !markers(home).get(0).getId().equals(oldMarker));
		// Settling and then recounting shows the refresh replaced the fourteen markers instead of
		// adding fourteen more.
		settle();
		assertEquals(14, markers(home).size());
	}

	// 村口 left: the banner stops turning, and a refresh that fails after leaving is dropped
	@Test
	public void homeTabLeft() throws Exception {
		// The controller is kept so the activity can be driven through pause, stop and destroy.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		CunKouFragment home = (CunKouFragment) tab(c.get(), R.id.main_cunkou_layout, 0);
		ListView list = (ListView) home.getView().findViewById(R.id.cunkou_listview);
		await(() -> rows(list) != null && rows(list).getCount() == 5 && markers(home).size() == 14);
		ViewPager pager = (ViewPager) list.findViewById(R.id.cunkou_banner_viewpager);
		// With the server stopped, the refresh sent next fails, and its answer is handled after
		// the screen is destroyed.
		server.stop();
		home.onRefresh();
		c.pause().stop().destroy();
		int page = pager.getCurrentItem();
		// 6000 ms spans two of the 3000 ms banner periods seen in homeTab; an unchanged page after
		// that shows no timer is still turning it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		// settle delivers the failed refresh; the test passes only if handling it on a destroyed
		// screen throws nothing.
		settle();
		assertEquals(page, pager.getCurrentItem());
	}

	// 院子: loads when shown, three two-way sorts, paging to the end, badges, row opens details
	@Test
	public void yardsTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.fragment_yard_listview);
		// Before the yards tab is chosen, its list must stay without an adapter even after 1500
		// ms, so it loads only when shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		settle();
		assertEquals(null, list.getAdapter());
		View v = tab(main, R.id.main_yuanzi_layout, 1).getView();
		// Sort code 4 is the order the tab loads with; only the first page of five is compared.
		List<String> first = serverOrder("4").subList(0, 5);
		await(() -> names(list).equals(first));
		// Each sort button is clicked twice and the second click reverses the order: codes 1 then
		// 2 for yard_jiage, 6 then 5 for yard_redu, 4 then 3 for yard_pingjia.
		int[] buttons = { R.id.yard_jiage, R.id.yard_jiage, R.id.yard_redu, R.id.yard_redu, R.id.yard_pingjia, R.id.yard_pingjia };
		String[] codes = { "1", "2", "6", "5", "4", "3" };
		for (int i = 0; i < buttons.length; i++) {
			List<String> expected = serverOrder(codes[i]).subList(0, 5);
			// Asserting the order differs before the click proves the wait below is met by the new
			// sort, not by rows already shown.
			assertNotEquals(names(list), expected);
			v.findViewById(buttons[i]).performClick();
			await(() -> names(list).equals(expected));
			// The condition tests i, not k, so prices are checked only for the two yard_jiage
			// clicks: i 0 needs non-decreasing prices, i 1 non-increasing.
			for (int k = 1; i < 2 && k < 5; k++) {// 价格: cheapest first, then dearest first
				int step = price(list, k) - price(list, k - 1);
				assertTrue(i == 0 ? step >= 0 : step <= 0);
			}
		}
		RefreshListviewLayout layout = (RefreshListviewLayout) v.findViewById(R.id.fragment_yard_swipelayout);
		// Three pulls page through 5, 10 and 14 rows; the third finds no more and leaves the list
		// as it is.
		pullUp(layout, list);
		await(() -> names(list).size() == 10);
		pullUp(layout, list);
		await(() -> names(list).size() == 14);
		pullUp(layout, list);
		settle();
		// The last click used code 3, so all three server pages in that order must now be shown.
		assertEquals(serverOrder("3"), names(list));

		// Rows are picked by name, not position, since their place depends on the sort; the three
		// yards cover the own, certified and plain badge cases.
		List<String> all = names(list);
		View own = rows(list).getView(all.indexOf("槐荫小院"), null, list);
		View certified = rows(list).getView(all.indexOf("后海人家"), null, list);
		View plain = rows(list).getView(all.indexOf("八达岭农家"), null, list);
		assertEquals(R.drawable.left_coner_2, resId(((ImageView) own.findViewById(R.id.yard_listview_item_focus)).getDrawable()));
		assertEquals(R.drawable.left_coner_1,
				resId(((ImageView) certified.findViewById(R.id.yard_listview_item_focus)).getDrawable()));
		assertEquals(View.GONE, plain.findViewById(R.id.yard_listview_item_focus).getVisibility());
		certified.performClick();
		// The certified yard's click must start details for yard id 2.
		assertDetails(main, 2);
	}

	// 搜索: grids for 北京, city picker reloads them for 杭州 and hides a section without words
	@Test
	public void searchGridsAndCity() throws Exception {
		// The seed is copied with every 杭州 yard's cs array emptied, so that city has no words for
		// the section that must be GONE below, while 北京 keeps it VISIBLE.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.SEED_PATH)), StandardCharsets.UTF_8));
		JSONArray seedYards = seed.getJSONArray("yards");
		for (int i = 0; i < seedYards.length(); i++) {
			if (seedYards.getJSONObject(i).getString("city").equals("杭州")) {
				seedYards.getJSONObject(i).put("cs", new JSONArray());
			}
		}
		// deleteOnExit removes the temporary seed file when the JVM ends.
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = new StubServer(0, file.getPath());
		server.start();
		// The base URL is repointed at the new server's port before any activity sends a request.
		Constant.HTTP_URL = "http://127.0.0.1:" + server.getPort();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View v = tab(main, R.id.main_sousuo_layout, 2).getView();
		// Six area items mean the 北京 grids have arrived; the other grids are read once that holds.
		await(() -> gridTexts(v, R.id.search_privace).size() == 6);
		assertEquals(Arrays.asList("全部", "东城区", "西城区", "怀柔区", "延庆区", "密云区"), gridTexts(v, R.id.search_privace));
		assertEquals(Arrays.asList("故宫", "后海", "长城", "雁栖湖", "龙庆峡", "密云水库"), gridTexts(v, R.id.search_trait));
		assertEquals(Arrays.asList("四合院", "亲子", "农家菜", "温泉", "垂钓"), gridTexts(v, R.id.search_feature));
		assertEquals(Arrays.asList("高端", "团建", "经济实惠"), gridTexts(v, R.id.search_recomend));
		assertEquals(View.VISIBLE, v.findViewById(R.id.search_recomend_layout).getVisibility());

		clickItem(v, R.id.search_trait, "长城");
		// The city button starts CitySelectionActivity for a result; the test builds that activity
		// from the captured intent and hands its result back by hand.
		v.findViewById(R.id.fragment_sousuo_prvice).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		CitySelectionActivity cities = Robolectric.buildActivity(CitySelectionActivity.class, pick).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.city_selection_listview);
		await(() -> cityList.getAdapter().getCount() == 2);
		// Position 1 of the two cities is 杭州, returned under the extra key pravice.
		cityList.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertEquals("杭州", shadowOf(cities).getResultIntent().getStringExtra("pravice"));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("杭州", text(v, R.id.fragment_sousuo_prvice));
		// The area grid reloading with 西湖区 marks the 杭州 data as loaded.
		await(() -> gridTexts(v, R.id.search_privace).contains("西湖区"));
		assertEquals(Arrays.asList("西湖", "灵隐寺", "西溪湿地", "天目山", "富春江", "千岛湖"), gridTexts(v, R.id.search_trait));
		assertEquals(View.VISIBLE, v.findViewById(R.id.search_feature_layout).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.search_recomend_layout).getVisibility());
		clickItem(v, R.id.search_privace, "西湖区");
		SearchResultActivity result = search(main, v);
		// With 西湖区 chosen, the search returns exactly these two yards in this order.
		await(() -> names(resultList(result)).equals(Arrays.asList("龙井茶舍", "灵隐禅院")));
	}

	// 搜索: area, words and keyword find only the matching yards, paged, or "没有数据！"; leaving clears the filters
	@Test
	public void searchFindsAndClears() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View v = tab(main, R.id.main_sousuo_layout, 2).getView();
		await(() -> gridTexts(v, R.id.search_trait).size() == 6);
		// Area, trait and free text together narrow the result to a single yard.
		clickItem(v, R.id.search_privace, "怀柔区");
		clickItem(v, R.id.search_trait, "长城");
		((EditText) v.findViewById(R.id.fragment_sousuo_custom)).setText("山景");
		SearchResultActivity result = search(main, v);
		await(() -> names(resultList(result)).equals(Arrays.asList("慕田峪山居")));
		// Back finishes with RESULT_OK, and feeding that result to the main activity empties the
		// custom text box.
		result.findViewById(R.id.search_result_back).performClick();
		assertTrue(result.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		shadowOf(main).receiveResult(result.getIntent(), Activity.RESULT_OK, shadowOf(result).getResultIntent());
		assertEquals("", text(v, R.id.fragment_sousuo_custom));
		settle();

		// The features are clicked as 农家菜 then 亲子 but sent as "亲子,农家菜", the grid's order, as the
		// extras check below shows.
		clickItem(v, R.id.search_feature, "农家菜");
		clickItem(v, R.id.search_feature, "亲子");
		SearchResultActivity paged = search(main, v);
		Intent sent = paged.getIntent();
		List<String> filters = new ArrayList<String>();
		// Extras are read in a fixed key order; unset filters arrive as empty strings and privace
		// defaults to 北京.
		for (String key : new String[] { "privace", "area", "trait", "feature", "recomend", "custom" }) {
			filters.add(sent.getStringExtra(key));
		}
		assertEquals(Arrays.asList("北京", "", "", "亲子,农家菜", "", ""), filters);
		ListView list = resultList(paged);
		// Six yards match: five on the first page and one more after a pull.
		await(() -> names(list).size() == 5);
		pullUp((RefreshListviewLayout) paged.findViewById(R.id.search_result_swipelayout), list);
		await(() -> names(list).size() == 6);
		assertEquals(Arrays.asList("槐荫小院", "慕田峪山居", "古北水镇院", "八达岭农家", "百里山水", "密云水岸"), names(list));

		((EditText) v.findViewById(R.id.fragment_sousuo_custom)).setText("没有这个院子");
		SearchResultActivity none = search(main, v);
		// A keyword that matches nothing gives this toast; names is empty whether the adapter is
		// absent or has no rows.
		await(() -> "没有数据！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, names(resultList(none)).size());
	}

	// 合作社: paged list, a row opens the cooperative's page with its title and text
	@Test
	public void cooperativesTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View v = tab(main, R.id.main_hezuoshe_layout, 3).getView();
		ListView list = (ListView) v.findViewById(R.id.hezuoshe_listview);
		RefreshListviewLayout layout = (RefreshListviewLayout) v.findViewById(R.id.hezuoshe_swipelayout);
		// Five rows, then seven after one pull; a second pull adds nothing.
		await(() -> rows(list) != null && rows(list).getCount() == 5);
		pullUp(layout, list);
		await(() -> rows(list).getCount() == 7);
		pullUp(layout, list);
		settle();
		assertEquals(7, rows(list).getCount());
		// Row 5 is the sixth cooperative, whose coopId is 6.
		View row = rows(list).getView(5, null, list);
		assertEquals("桐庐竹编合作社", text(row, R.id.teamwprk_listview_item_title));
		assertEquals("传统竹编手艺", text(row, R.id.teamwprk_listview_item_message));
		row.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(6L, intent.getLongExtra("coopId", 0));
		CooperativeDetailActivity detail = Robolectric.buildActivity(CooperativeDetailActivity.class, intent).setup().get();
		// The loaded URL is built from Constant.HTTP_URL and coop_id; the test fetches it itself
		// to check the text the server returns.
		String url = shadowOf((WebView) detail.findViewById(R.id.cooperative_detail_webview)).getLastLoadedUrl();
		assertEquals(Constant.HTTP_URL + "/gd/app/coop/cooperDetail?coop_id=6", url);
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("桐庐竹编合作社") && page.contains("老艺人带徒传艺，竹篮、竹席均为手工编织，可来院体验。"));
	}

	// A failed page load stops the spinner and the load-more footer: 院子 answered with an error code, 合作社 and search results offline
	@Test
	public void pagedListsAfterFailure() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View yard = tab(main, R.id.main_yuanzi_layout, 1).getView();
		RefreshListviewLayout yardLayout = (RefreshListviewLayout) yard.findViewById(R.id.fragment_yard_swipelayout);
		await(() -> names((ListView) yard.findViewById(R.id.fragment_yard_listview)).size() == 5);
		String url = Constant.HTTP_URL;
		Constant.HTTP_URL = url + "/gd/app"; // every request then reaches a path the server does not know
		yard.findViewById(R.id.yard_jiage).performClick();
		// The server's error message is shown as a toast, and the swipe spinner must stop.
		await(() -> "接口不存在".equals(ShadowToast.getTextOfLatestToast()) && !yardLayout.isRefreshing());
		// Restored before the next screens load, since every later request reads this field.
		Constant.HTTP_URL = url;

		Fragment coop = tab(main, R.id.main_hezuoshe_layout, 3);
		// Built directly with only privace set, so every other filter is absent.
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("privace", "北京")).setup().get();
		ListView coops = (ListView) coop.getView().findViewById(R.id.hezuoshe_listview);
		await(() -> rows(coops) != null && rows(coops).getCount() == 5 && names(resultList(result)).size() == 5);
		// Both screens load a full first page before the server stops, so each has a page to
		// continue from.
		server.stop();
		// Each entry holds the refresh listener, its layout and its list; the fragment and the
		// activity themselves are cast to OnRefreshListener.
		Object[][] screens = { { coop, coop.getView().findViewById(R.id.hezuoshe_swipelayout), coops },
				{ result, result.findViewById(R.id.search_result_swipelayout), resultList(result) } };
		for (Object[] s : screens) {
			RefreshListviewLayout layout = (RefreshListviewLayout) s[1];
			ListView list = (ListView) s[2];
			// With the server down, pullUp adds the load-more footer and its request fails; the
			// await then needs the footer gone and the spinner stopped.
			pullUp(layout, list);
			assertEquals(1, list.getFooterViewsCount());
			// The spinner is turned on by hand because onRefresh is called directly, not through a
			// pull-down gesture.
			layout.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) s[0]).onRefresh();
			await(() -> list.getFooterViewsCount() == 0 && !layout.isRefreshing());
		}
	}

	// Pictures: yard banner -> album -> pager; comment, evaluation and footprint pictures -> pager
	@Test
	public void pictures() throws Exception {
		// Yard 1's details screen, whose banner pictures are the four paths listed below.
		YardDetailActivity yard = Robolectric.buildActivity(YardDetailActivity.class,
				new Intent().putExtra("yardId", 1L)).setup().get();
		ViewPager banner = (ViewPager) yard.findViewById(R.id.yard_details_viewpager);
		await(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		Intent albumIntent = shadowOf(yard).getNextStartedActivity();
		List<String> images = Arrays.asList("/upload/yard/1_1.png", "/upload/yard/1_2.png", "/upload/yard/1_3.png", "/upload/yard/1_4.png");
		assertEquals(images, albumIntent.getSerializableExtra("imageList"));
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.photo_album_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		// Album item 2 must open the pager at position 2 with the full list.
		grid.getAdapter().getView(2, null, grid).performClick();
		assertPagerAt(shadowOf(album).getNextStartedActivity(), images, 2);

		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("yardId", 1L).putExtra("rate", 71)).setup().get();
		assertPictureOpens(comments, R.id.comment_listview, R.id.comment_listview_item_gridview);

		// User 1 is stored and marked logged in before the evaluation and footprint screens are
		// built.
		User user = new User();
		user.setUserId(1);
		SharePreferenceUtils.getInstance(yard).setUserData(user);
		SharePreferenceUtils.getInstance(yard).setLoginStaus(true);
		EvaluationActivity evaluations = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
		// The evaluation rows use the footprint item's grid id.
		assertPictureOpens(evaluations, R.id.evaluation_listview, R.id.footprint_listview_item_gridview);
		assertPictureOpens(Robolectric.buildActivity(FootPrightActivity.class).setup().get(), R.id.footprint_listview,
				R.id.footprint_listview_item_gridview);
	}

	/** Like waitFor, but also moves the clock on so the screens' delayed posts run. */
	private static void await(BooleanSupplier condition) {
		// waitFor polls this lambda; each poll first moves the main looper 50 ms forward, so
		// timers and posted callbacks come due.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	private static Fragment tab(MainActivity main, int tabId, int index) {
		// The click must move the pager to index; the fragment is then found by a tag ending in
		// ":" plus that index, or the test fails.
		main.findViewById(tabId).performClick();
		assertEquals(index, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getTag().endsWith(":" + index)) {
				return f;
			}
		}
		throw new AssertionError("no fragment " + index);
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with headers or footers wraps its adapter in HeaderViewListAdapter; unwrapping
		// leaves only data rows, so counts ignore headers and the load-more footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// rows is re-read on each pass and a null adapter gives an empty list, so callers can poll
		// before anything loads.
		for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
			out.add(text(rows(list).getView(i, null, list), R.id.yard_listview_item_name));
		}
		return out;
	}

	private static int price(ListView list, int row) {
		// Drops the first character of the price text and parses the rest, so "¥180" gives 180;
		// any other trailing text fails the parse.
		return Integer.parseInt(text(rows(list).getView(row, null, list), R.id.yard_listview_item_price).substring(1));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row and drags the finger up. */
	private static void pullUp(RefreshListviewLayout layout, ListView list) {
		// Selecting the last row and idling lays the list out at its end before the drag.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Only a down at y 400 and an up at y 100, 100 ms apart, are sent: a 300 px upward drag
		// with no move events.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** The yard names the server lists for a sort code, all pages. */
	private List<String> serverOrder(String sort) throws Exception {
		List<String> out = new ArrayList<String>();
		// Pages 1 to 3 are joined with user_id 0; yardsTab expects fourteen names, five, five and
		// four.
		for (int page = 1; page <= 3; page++) {
			JSONArray a = post("/gd/app/yard/yardList", "user_id=0&sort=" + sort + "&page=" + page).getJSONArray("data");
			for (int i = 0; i < a.length(); i++) {
				out.add(a.getJSONObject(i).getString("yardname"));
			}
		}
		return out;
	}

	private static JSONObject post(String path, String form) throws Exception {
		// setDoOutput(true) makes this a POST carrying the form; the reply is parsed as one JSON
		// object, and an error status throws from getInputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.HTTP_URL + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own runtime class, not inherited fields;
			// any reflection failure fails the test.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The markers on the fragment's map; the library keeps them as a list of IMarker one level inside its map core. */
	private static List<Marker> markers(CunKouFragment home) {
		// Only values whose class name starts with com.amap are opened, and a list counts only
		// when non-empty, so an empty map yields an empty list and await keeps polling.
		Object core = field(field(home, "aMap"), "a");
		for (Field f : core.getClass().getDeclaredFields()) {
			Object holder = field(core, f.getName());
			for (int k = 0; holder != null && holder.getClass().getName().startsWith("com.amap") && k < holder.getClass().getDeclaredFields().length; k++) {
				Object value = field(holder, holder.getClass().getDeclaredFields()[k].getName());
				if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof IMarker) {
					List<Marker> out = new ArrayList<Marker>();
					for (Object m : (List<?>) value) {
						// Each IMarker is wrapped in a new Marker so tests can read its position,
						// icons, period and id.
						out.add(new Marker((IMarker) m));
					}
					return out;
				}
			}
		}
		return new ArrayList<Marker>();
	}

	private static int centre(Bitmap b) {
		// Integer division picks the middle pixel: a 101 by 101 bitmap is sampled at (50, 50).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static int resId(Drawable d) {
		// Robolectric's shadow records the resource id a drawable was created from, so drawables
		// are compared by that id.
		return shadowOf(d).getCreatedFromResId();
	}

	private static void assertDot(LinearLayout dots, int lit) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Only the dot at lit may use dot_icon_pressed; every other dot must use
			// dot_icon_normal.
			assertEquals(i == lit ? R.drawable.dot_icon_pressed : R.drawable.dot_icon_normal, resId(dots.getChildAt(i).getBackground()));
		}
	}

	/** Waits until the view shows the bitmap the image loader fetched from that server path. */
	private static void assertImage(View view, String path) {
		ImageView image = (ImageView) view;
		// The cache key is Constant.HTTP_URL plus path, so path must be server-relative; polling
		// goes on until the shown bitmap is one cached under that key.
		await(() -> image.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(Constant.HTTP_URL + path,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}

	private static void assertDetails(Activity from, long yardId) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
		// next one; a missing yardId reads as 0.
		assertEquals(YardDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(yardId, intent.getLongExtra("yardId", 0));
	}

	private static List<String> gridTexts(View root, int gridId) {
		AdapterView<?> grid = (AdapterView<?>) root.findViewById(gridId);
		List<String> out = new ArrayList<String>();
		// Area items use area_gridview_item_name and all other grids use
		// search_gridview_item_name; a grid without an adapter gives an empty list.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			out.add(text(item, gridId == R.id.search_privace ? R.id.area_gridview_item_name : R.id.search_gridview_item_name));
		}
		return out;
	}

	private static void clickItem(View root, int gridId, String word) {
		AdapterView<?> grid = (AdapterView<?>) root.findViewById(gridId);
		// The word's index in gridTexts selects the item view to click; an absent word gives index
		// -1. Idling then runs the click's posted work.
		grid.getAdapter().getView(gridTexts(root, gridId).indexOf(word), null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SearchResultActivity search(MainActivity main, View root) {
		// Robolectric records started activities without launching them, so the result screen is
		// built from the recorded intent.
		root.findViewById(R.id.fragment_sousuo_fingd_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	private static ListView resultList(SearchResultActivity result) {
		return (ListView) result.findViewById(R.id.search_result_listview);
	}

	/** Waits for a row with pictures, taps its second (or only) picture and checks the pager it opens. */
	private static void assertPictureOpens(Activity screen, int listId, int gridId) {
		ListView list = (ListView) screen.findViewById(listId);
		await(() -> rows(list) != null && rows(list).getCount() > 0);
		for (int i = 0; i < rows(list).getCount(); i++) {
			AdapterView<?> grid = (AdapterView<?>) rows(list).getView(i, null, list).findViewById(gridId);
			if (grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() > 0) {
				// With two or more pictures index 1 is tapped, so a pager that always opens at 0
				// would fail; with one picture index 0 is used.
				int at = grid.getAdapter().getCount() > 1 ? 1 : 0;
				List<String> pictures = new ArrayList<String>();
				for (int k = 0; k < grid.getAdapter().getCount(); k++) {
					// The adapter items are the picture paths, and together they form the list the
					// pager intent must carry.
					pictures.add((String) grid.getAdapter().getItem(k));
				}
				grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
				assertPagerAt(shadowOf(screen).getNextStartedActivity(), pictures, at);
				return;
			}
		}
		// Reached only when no row has a visible grid holding pictures.
		throw new AssertionError("no row with pictures");
	}

	private static void assertPagerAt(Intent intent, List<String> images, int position) {
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(images, intent.getSerializableExtra("imageList"));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		assertEquals(position, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		// The indicator shows a 1-based position over the count, so position 2 of 4 pictures reads
		// "3/4".
		assertEquals((position + 1) + "/" + images.size(), text(pager.getWindow().getDecorView(), R.id.indicator));
	}
}
