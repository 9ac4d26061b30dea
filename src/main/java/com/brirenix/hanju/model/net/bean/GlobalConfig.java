/*
 * Holds global configuration values as plain properties: several template strings, a rules string
 * and a play-on-page flag. Each is exposed through a getter and a setter named after its
 * snake_case field, and nothing here checks or transforms the values.
 */
package com.brirenix.hanju.model.net.bean;

public class GlobalConfig {

    private String source_template;

    /**
     * This is a boxed Boolean, so it stays null when it is never set. Callers must handle null as
     * a third state, separate from false, before unboxing it.
     */
    private Boolean play_on_page;

    private String search_template;

    private String yk_template;

    private String qq_template;

    private String bd_template;

    private String base_template;

    /**
     * Rules are held as one raw string, and nothing in this class parses them.
     */
    private String rules;

    public String getSource_template() {
        return source_template;
    }

    public void setSource_template(String source_template) {
        this.source_template = source_template;
    }

    public Boolean getPlay_on_page() {
        return play_on_page;
    }

    public void setPlay_on_page(Boolean play_on_page) {
        this.play_on_page = play_on_page;
    }

    public String getSearch_template() {
        return search_template;
    }

    public void setSearch_template(String search_template) {
        this.search_template = search_template;
    }

    public String getYk_template() {
        return yk_template;
    }

    public void setYk_template(String yk_template) {
        this.yk_template = yk_template;
    }

    public String getQq_template() {
        return qq_template;
    }

    public void setQq_template(String qq_template) {
        this.qq_template = qq_template;
    }

    public String getBd_template() {
        return bd_template;
    }

    public void setBd_template(String bd_template) {
        this.bd_template = bd_template;
    }

    public String getBase_template() {
        return base_template;
    }

    public void setBase_template(String base_template) {
        this.base_template = base_template;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }
}
