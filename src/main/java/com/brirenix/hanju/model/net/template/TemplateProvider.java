/*
 * Lazily loads a host template and several scripts from their caches and keeps them in static
 * fields. Scripts are decoded once, while the host is kept as loaded. formatUrl passes the host
 * template, an entry name and parameters to StringFormatter, which is how search requests build
 * their URLs.
 */
package com.brirenix.hanju.model.net.template;

import com.brirenix.hanju.model.cache.HostScriptCache;
import com.brirenix.hanju.model.cache.BdScriptCache;
import com.brirenix.hanju.model.cache.BaseScriptCache;
import com.brirenix.hanju.model.cache.QqScriptCache;
import com.brirenix.hanju.model.cache.YkScriptCache;
import com.brirenix.hanju.tv_library.format.StringFormatter;
import com.brirenix.hanju.tv_library.utils.Encoder;
import com.brirenix.hanju.tv_library.utils.IoUtils;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import java.io.InputStream;

public class TemplateProvider {

    /**
     * These fields are static and unsynchronized, so concurrent first calls may each read the
     * cache, and the last assignment wins.
     */
    private static String host = null;
    private static String ykScript = null;
    private static String qqScript = null;
    private static String bdScript = null;
    private static String baseScript = null;

    /**
     * Unlike the other templates, host is used as loaded, without decoding. It may be null or
     * empty when the host script cache holds nothing.
     */
    public static String getHost() {
        // An empty cached value counts as not loaded, so the cache is read again on each call
        // until it returns something.
        if (StringUtils.isEmpty(host)) {
            host = HostScriptCache.loadContent();
        }
        return host;
    }

    public static String getYkScript() {
        // Once stored, the decoded copy is returned directly. An empty cache returns null without
        // storing anything, so the next call tries again.
        if (StringUtils.isEmpty(ykScript)) {
            String encoded = YkScriptCache.loadContent();
            if (StringUtils.isEmpty(encoded)) {
                return null;
            }
            // Only the decoded text is kept, and the encoded form is discarded.
            ykScript = Encoder.decode(encoded);
        }
        return ykScript;
    }

    /**
     * Same caching rule as getYkScript.
     */
    public static String getQqScript() {
        if (StringUtils.isEmpty(qqScript)) {
            String encoded = QqScriptCache.loadContent();
            if (StringUtils.isEmpty(encoded)) {
                return null;
            }
            qqScript = Encoder.decode(encoded);
        }
        return qqScript;
    }

    /**
     * Same caching rule as getYkScript.
     */
    public static String getBdScript() {
        if (StringUtils.isEmpty(bdScript)) {
            String encoded = BdScriptCache.loadContent();
            if (StringUtils.isEmpty(encoded)) {
                return null;
            }
            bdScript = Encoder.decode(encoded);
        }
        return bdScript;
    }

    /**
     * Same caching rule as getYkScript.
     */
    public static String getBaseScript() {
        if (StringUtils.isEmpty(baseScript)) {
            String encoded = BaseScriptCache.loadContent();
            if (StringUtils.isEmpty(encoded)) {
                return null;
            }
            baseScript = Encoder.decode(encoded);
        }
        return baseScript;
    }

    /**
     * This is a direct pass-through to IoUtils.readStream.
     */
    public static String readStream(InputStream in) {
        return IoUtils.readStream(in);
    }

    public static String formatUrl(String name, Object[] params) {
        // A null host from an empty cache goes straight to the formatter. BaiduSearchRequest
        // checks the result for emptiness before using it.
        String host = getHost();
        return StringFormatter.format(host, name, params);
    }
}
