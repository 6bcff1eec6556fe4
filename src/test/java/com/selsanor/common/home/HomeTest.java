package com.selsanor.common.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.Index;
import com.selsanor.common.util.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(shadows = Home.RecordingWebView.class)
public class HomeTest {

	@Test
	public void homePageGetsTheNameAndTheStoredConfig() throws Exception {
		TestSupport.login("13800000001", "123456");
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		WebView web = index.findViewById(R.id.mWebView);
		List<String> urls = ((Home.RecordingWebView) Shadow.extract(web)).urls;
		assertEquals("file:///android_asset/index.html", urls.get(0));
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		SharedPreferences sp = SP.getSp(index);
		assertTrue(urls.contains("javascript:indexName('张三')"));
		String app = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
		for (String[] f : new String[][] { { "indexSlider", "index_slider" }, { "indexShortcut", "inde_shortcut" },
				{ "indexCategory", "index_category" }, { "indexMsgupdate", "index_msgupdate" } }) {
			assertTrue(urls.contains("javascript:" + f[0] + "('" + sp.getString(f[1], null) + "')"));
			assertEquals(JSON.parseObject(app).getJSONObject("app").get(f[0]), JSON.parse(sp.getString(f[1], null)));
		}
	}
}
