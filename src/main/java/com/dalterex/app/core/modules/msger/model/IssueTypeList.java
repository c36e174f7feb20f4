/*
 * Wraps the issue types parsed from a server reply.
 */
package com.dalterex.app.core.modules.msger.model;

import java.util.List;

/**
 * 服务器返回的问题类型列表
 */
public class IssueTypeList {
    public List<IssueType> data;
}
