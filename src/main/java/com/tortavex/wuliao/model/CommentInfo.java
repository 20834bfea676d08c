/*
 * One comment from the server, with its author, counts, reply data and the comment it answers.
 * SerializedName maps snake_case JSON names onto the fields.
 */
package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentInfo implements Serializable {

    /**
     * 序列化用的serialVersionUID值
     */
    private static final long serialVersionUID = 1L;

    // 评论的id
    public long id;

    // 评论内容
    public String body;

    // 评论磨pin的id
    public long cid;

    // 评论时间
    @SerializedName("post_date")
    public long postDate;

    /**
     * Counts arrive under bury and digg and land in buryNum and diggNum.
     */
    @SerializedName("bury")
    public int buryNum;

    @SerializedName("digg")
    public int diggNum;

    // 评论用户信息
    @SerializedName("user")
    public UserInfo userInfo;

    /**
     * 评论被回复的数量
     */
    @SerializedName("reply_num")
    public long replyNum;

    @SerializedName("reply_id")
    public long replyID;

    /**
     * 在这个评论中回复的另外一个评论
     */
    @SerializedName("reply_comment")
    public CommentInfo replyComment;

}
