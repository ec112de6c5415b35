/*
 * Uploads a 200 KiB clip through HttpNetUtil.postVideoArticle to the local AppServer that
 * TestServer starts. It then checks the copy stored under the app's files directory and the
 * article JSON the server wrote into its data directory.
 */
package com.telmevia.adas.net.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.adas.bean.Article;
import com.telmevia.adas.net.TestServer;

import java.io.File;
import java.nio.file.Files;

import localserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpNetUtilTest {

    @Test
    public void clipGoesThroughVodAndItsArticleIsStored() throws Exception {
        // Must run before HttpNetUtil is used, so that Api's server url points at this server.
        AppServer server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        byte[] bytes = new byte[200 * 1024];
        // A non-zero marker byte, so an upload of zeros of the same length fails the comparison.
        bytes[12345] = 7;
        Files.write(clip.toPath(), bytes);

        // The empty braces make an anonymous subclass, so the type argument Article stays in its
        // class signature.
        TestServer.Answer<Article> posted = new TestServer.Answer<Article>() {};
        HttpNetUtil.postVideoArticle(app, posted, "13800138000", 12, clip.getPath());
        // await gives either the Article or a ResponseError; an error fails this cast with
        // ClassCastException.
        Article article = (Article) posted.await();

        // The uploaded clip is found under vod-upload/jm-video-input/vod/ in the app's files
        // directory, named by the article's videoUrl.
        File uploaded = new File(app.getFilesDir(), "vod-upload/jm-video-input/vod/" + article.getVideoUrl());
        assertArrayEquals(bytes, Files.readAllBytes(uploaded.toPath()));
        // The share url's last path segment is the article id, and the server keeps the article as
        // articles/<id>.json.
        String id = article.getShareUrl().substring(article.getShareUrl().lastIndexOf('/') + 1);
        JSONObject stored = JSON.parseObject(new String(Files.readAllBytes(
                new File(server.getDataDir(), "articles/" + id + ".json").toPath()), "UTF-8"));
        assertEquals(article.getVideoUrl(), stored.getString("videoUrl"));
        assertEquals("13800138000", stored.getString("userName"));
        // fileSize must equal the clip's 204800 bytes, and playDuration the 12 passed above.
        assertEquals(bytes.length, stored.getLongValue("fileSize"));
        assertEquals(12, stored.getIntValue("playDuration"));
    }
}
