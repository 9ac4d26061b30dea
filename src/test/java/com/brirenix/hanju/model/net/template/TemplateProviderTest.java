/*
 * Checks that TemplateProvider downloads, decodes and runs the scripts that the server config
 * names. The test first clears the provider's static fields by reflection and deletes the template
 * directory's files, so nothing can come from an earlier run. It then refreshes the config and
 * waits until every script field holds a value. After getHost is called it also waits for the host
 * field, and then formats a detail URL against the test server.
 */
package com.brirenix.hanju.model.net.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirenix.hanju.TestServer;
import com.brirenix.hanju.model.cache.CacheConfig;
import com.brirenix.hanju.model.net.ConfigManager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateProviderTest {

    /**
     * These are names of TemplateProvider's static fields; host comes first so that loaded(1) can
     * skip it until getHost is called.
     */
    private static final String[] CACHED = {"host", "ykScript", "qqScript", "bdScript", "baseScript"};

    /**
     * Returns true when every named field from index from onward is non-null; loaded(1) checks the
     * four scripts and loaded(0) adds host.
     */
    private static boolean loaded(int from) throws Exception {
        for (int i = from; i < CACHED.length; i++) {
            Field f = TemplateProvider.class.getDeclaredField(CACHED[i]);
            f.setAccessible(true);
            if (f.get(null) == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theConfiguredScriptsAreDownloadedDecodedAndRun() throws Exception {
        for (String name : CACHED) {
            Field f = TemplateProvider.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // listFiles gives null when the directory does not exist, which the loop's null check
        // allows for.
        File[] old = new File(CacheConfig.templateDir).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        ApiServer server = TestServer.get();
        // the config names the scripts; each one is loaded by its download listener
        ConfigManager.refreshConfigIfStale();
        TestServer.await(() -> loaded(1));
        assertTrue(TemplateProvider.getYkScript().contains("\"youku\""));
        assertTrue(TemplateProvider.getQqScript().contains("\"qq\""));
        assertTrue(TemplateProvider.getBdScript().contains("\"baiduyun\""));
        assertTrue(TemplateProvider.getBaseScript().contains("\"general\""));

        TemplateProvider.getHost();
        TestServer.await(() -> loaded(0));
        assertEquals(server.baseUrl() + "/tp/youku/detail?id=yk8001",
                TemplateProvider.formatUrl("getYoukuDetailUrl", new Object[]{"yk8001"}));
    }
}
