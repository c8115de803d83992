/*
 * Holds one ad entry as seven strings that are all set by the constructor, each then readable and
 * replaceable through its own getter and setter; nothing is parsed or checked here.
 */
package com.velnorio.lastscreen_sdk.Data;

/**
 * CLASS : LastscreenADJsonData
 * Json Ad Data사용을 위한 class
 */
public class LastscreenADJsonData {

    private String ls_url;
    private String ls_counting_url;
    private String ls_counting_script;
    private String ls_base_href;
    /**
     * Frequency, width and height stay strings as given, so any numeric use needs parsing by the
     * caller, and null or non-numeric text passes through unchanged.
     */
    private String ls_freq;
    private String ls_width;
    private String ls_height;

    /**
     * Every argument is a String and matched by position, so swapping two, such as width and
     * height, still compiles; keep the order url, counting url, counting script, base href, freq,
     * width, height.
     */
    public LastscreenADJsonData(String ls_url, String ls_counting_url, String ls_counting_script, String ls_base_href, String ls_freq, String ls_width, String ls_height) {
        this.ls_url = ls_url;
        this.ls_counting_url = ls_counting_url;
        this.ls_counting_script = ls_counting_script;
        this.ls_base_href = ls_base_href;
        this.ls_freq = ls_freq;
        this.ls_width = ls_width;
        this.ls_height = ls_height;
    }

    public String getLs_freq() { return ls_freq; }
    public void setLs_freq(String ls_freq) { this.ls_freq = ls_freq; }

    public String getLs_url() {
        return ls_url;
    }
    /**
     * Setters change the object in place, so every holder of the same instance sees the new value.
     */
    public void setLs_url(String ls_url) {
        this.ls_url = ls_url;
    }

    public String getLs_counting_url() {
        return ls_counting_url;
    }
    public void setLs_counting_url(String ls_counting_url) {
        this.ls_counting_url = ls_counting_url;
    }

    public String getLs_counting_script() {
        return ls_counting_script;
    }
    public void setLs_counting_script(String ls_counting_script) {
        this.ls_counting_script = ls_counting_script;
    }

    public String getLs_base_href() {
        return ls_base_href;
    }
    public void setLs_base_href(String ls_base_href) {
        this.ls_base_href = ls_base_href;
    }

    public String getLs_width() {
        return ls_width;
    }
    public void setLs_width(String ls_width) {
        this.ls_width = ls_width;
    }

    public String getLs_height() {
        return ls_height;
    }
    public void setLs_height(String ls_height) {
        this.ls_height = ls_height;
    }
}
