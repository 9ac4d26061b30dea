/*
 * Load-or-download cache for the script at ConfigManager.getYkTemplate. A cached file, named by
 * StringUtils.toFileName of the URL plus .js under the template directory, is read through
 * TemplateProvider.readStream. When it is missing, a download with a YkScriptListener starts and
 * null is returned; no URL or any exception also gives null.
 */
package com.brirenix.hanju.model.cache;

import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.download.FileDownloader;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;

public class YkScriptCache {

    public static String loadContent() {
        String content = null;
        try {
            String url = ConfigManager.getYkTemplate();
            if (!StringUtils.isEmpty(url)) {
                String path = buildPath(url);
                if (!StringUtils.isEmpty(path)) {
                    if (new File(path).exists()) {
                        content = TemplateProvider.readStream(new FileInputStream(path));
                    } else {
                        // A new listener is made for each download; none of them keep state.
                        FileDownloader.download(url, path, new YkScriptListener());
                    }
                }
            }
        } catch (Exception e) {
        }
        return content;
    }

    private static String buildPath(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        String fileName = StringUtils.toFileName(url);
        return CacheConfig.templateDir + File.separator + fileName + ".js";
    }
}
