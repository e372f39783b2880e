/*
 * Starts the stub server, points Constant.HTTP_URL at it, builds MainActivity, and waits until the
 * home list has banner dots and more than two adapter items. It then prints the tab titles, the
 * banner count and each recommended yard with its price. It asserts only that at least one yard
 * was printed, and the finally block stops the server even if a step fails.
 */
package com.alralio.yard;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alralio.yard.activity.MainActivity;
import com.alralio.yard.entity.Yard;
import com.alralio.yard.server.StubServer;

/**
 * Starts the program: the stub server on 127.0.0.1 (port 8080, or -Dport=N) and the app's launcher
 * activity under Robolectric, pointed at it; prints what the first screen shows once its requests
 * have answered. Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// Integer.getInteger reads the port system property and falls back to 8080 when it is
		// unset.
		StubServer server = new StubServer(Integer.getInteger("port", 8080));
		server.start();
		try {
			// Set before the activity is built, since its first requests read this field.
			Constant.HTTP_URL = "http://127.0.0.1:" + server.getPort();
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			final ListView list = (ListView) activity.findViewById(R.id.cunkou_listview);
			final ViewGroup dots = (ViewGroup) list.findViewById(R.id.cunkou_banner_dotlayout);
			AppTestBase.waitFor(() -> dots.getChildCount() > 0
					&& list.getAdapter() != null && list.getAdapter().getCount() > 2);
			StringBuilder out = new StringBuilder("服务器: " + Constant.HTTP_URL + "\n标签:");
			for (int id : new int[] { R.id.main_cunkou_title, R.id.main_yuanzi_title, R.id.main_sousuo_title,
					R.id.main_hezuoshe_title, R.id.main_ande_title }) {
				out.append(' ').append(((TextView) activity.findViewById(id)).getText());
			}
			out.append("\n村口 banner: ").append(dots.getChildCount()).append("\n推荐院子:");
			ListAdapter adapter = list.getAdapter();
			int yards = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				// Adapter items that are not Yard objects are skipped and not counted.
				if (adapter.getItem(i) instanceof Yard) {
					Yard yard = (Yard) adapter.getItem(i);
					out.append("\n  ").append(yard.getYardName()).append("  ¥").append(yard.getYardPrice()).append("起");
					yards++;
				}
			}
			System.out.println(out);
			assertTrue(yards > 0);
		} finally {
			server.stop();
		}
	}
}
