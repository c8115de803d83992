package com.velnorio.lastscreen_sdk.Data;

/**
 * CLASS : LastscreenGetHtmlData
 * Html 데이터 사용을 위한 class
 */
public class LastscreenGetHtmlData {

    //Html URL
    private String html_url;
    //Html 데이터
    private String html_str;


    /**
     * @param html_url URL
     * @param html_str Html Data
     */
    public LastscreenGetHtmlData(String html_url, String html_str) {
        // There are no setters, so this url and HTML pair is fixed once built; nulls are kept as
        // given.
        this.html_url = html_url;
        this.html_str = html_str;
    }


    public String getHtml_url() { return html_url; }

    public String getHtml_str() { return html_str; }

}
