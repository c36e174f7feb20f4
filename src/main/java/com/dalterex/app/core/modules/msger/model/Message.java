/*
 * A message-center entry as a plain holder, with a constructor and getters and setters for its
 * four fields.
 */
package com.dalterex.app.core.modules.msger.model;

/**
 * 消息中心的一条消息
 */
public class Message {
    /**
     * Boxed Long, so an entry can exist with a null id.
     */
    public Long id;
    public String title;//标题
    public String des;//内容描述
    public long time;//消息时间，毫秒

    /**
     * The constructor sets every field; the setters change them later.
     */
    public Message(Long id, String title, String des, long time) {
        this.id = id;
        this.title = title;
        this.des = des;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
