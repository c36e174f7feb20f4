package com.dalterex.app.core.modules.msger.model;

/**
 * 反馈的问题类型, 由服务器下发; 按 id 排序
 */
public class IssueType implements Comparable<IssueType> {
    public long id;
    public String des;//类型名称

    @Override
    public int compareTo(IssueType other) {
        return Long.compare(id, other.id);
    }
}
