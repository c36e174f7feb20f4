/*
 * Holds one stored boot-screen record: its id, the local image path, the link opened on tap and
 * the display time. isAdLinkVaild accepts only http or https links. The rest is plain getters and
 * setters over the public fields, which callers may also read directly.
 */
package com.dalterex.app.core.modules.skin.model;

import android.webkit.URLUtil;

/**
 * 启动页广告
 */
public class AppBootScreen {
    /**
     * Boxed Long, so a record may carry a null id.
     */
    public Long id;
    public String adResLocalPath;//广告图片的本地路径
    public String adLink;//点击广告打开的网址
    public int showTime;//显示时长，单位秒

    public AppBootScreen(Long id, String adResLocalPath, String adLink, int showTime) {
        this.id = id;
        this.adResLocalPath = adResLocalPath;
        this.adLink = adLink;
        this.showTime = showTime;
    }

    /**
     * 广告链接是否为可打开的http(s)网址
     */
    public boolean isAdLinkVaild() {
        // URLUtil.isNetworkUrl returns false for a null or empty link, so a record without a link
        // counts as not openable.
        return URLUtil.isNetworkUrl(adLink);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAdResLocalPath() {
        return adResLocalPath;
    }

    public void setAdResLocalPath(String adResLocalPath) {
        this.adResLocalPath = adResLocalPath;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }
}
