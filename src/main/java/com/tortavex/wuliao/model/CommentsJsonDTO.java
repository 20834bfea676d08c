/*
 * One page of comments with the overall total and paging details for fetching more.
 */
package com.tortavex.wuliao.model;

import com.tortavex.wuliao.network.Paging;

import java.io.Serializable;

/**
 * 评论Service,返回JSON实体对象
 * 
 */
public class CommentsJsonDTO implements Serializable {
    
    private static final long serialVersionUID = 111101L;
    
    // 评论总数
    public int total;   
    
    // 评论分页信息
    public Paging paging;
    
    // 评论列表
    public CommentInfo[] comments;
}
