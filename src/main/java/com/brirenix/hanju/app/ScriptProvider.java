/*
 * Supplies the JavaScript snippets and source template that the web-view video source loader
 * requests, reading each from TemplateProvider or ConfigManager on every call.
 */
package com.brirenix.hanju.app;

import com.brirenix.hanju.model.net.ConfigManager;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.webview.VideoSourceLoader;

/**
 * Each getter forwards to a static accessor, so a changed template is picked up on the next call.
 */
class ScriptProvider implements VideoSourceLoader.VideoSourceLoaderIf {

    final MyApplication app;

    ScriptProvider(MyApplication application) {
        app = application;
    }

    @Override
    public String getYkScript() {
        return TemplateProvider.getYkScript();
    }

    @Override
    public String getBdyScript() {
        return TemplateProvider.getBdScript();
    }

    @Override
    public String getQQScript() {
        return TemplateProvider.getQqScript();
    }

    @Override
    public String getSourceTemplate() {
        // The source template is the one item read from ConfigManager rather than
        // TemplateProvider.
        return ConfigManager.getSourceTemplate();
    }

    @Override
    public String getGeneralSrcScript() {
        return TemplateProvider.getBaseScript();
    }
}
