package com.dalterex.app.core.modules.msger.model;

/**
 * 用户反馈：问题类型、分类、内容及可选的联系方式
 */
public class Feedback {
    public int type;//问题类型 IssueType.id
    public int catalog;//0: 问题, 1: 建议
    public String imei;//手机标识
    public String content;//反馈内容
    public int contactType;//联系方式类型, 0: 无
    public String contact;//联系方式
}
