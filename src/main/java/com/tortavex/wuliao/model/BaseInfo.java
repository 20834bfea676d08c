/*
 * Base for items received from the server: ids, a read flag, the posting user and four counters.
 * Each counter has two backing fields that can each be filled, and its getter reports the larger
 * of the pair.
 */
package com.tortavex.wuliao.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <br/>
 * 接受来自服务器端最基本的数据格式<br/>
 */
public class BaseInfo implements Serializable {
    /**
     * 序列化用的serialVersionUID值
     */
    private static final long serialVersionUID = 1L;

    // 各个箱子中实体对象的唯一标识
    public long id;
    // 用于存储本地数据库唯一id
    public long _id;
    // 是否阅读
    public boolean isRead;

    // digg
    // 支持数
    private int digg;
    private int diggNum;

    // bury
    private int buryNum;
    private int bury;

    // 评论数
    private int comment;

    private int commentNum;

    // 收藏数
    private int favorite;
    private int favoriteNum;

    // 评论用户信息
    @SerializedName("user")
    public UserInfo userInfo;

    /**
     * The setters write only the first field of each pair, so a lower value can be masked: with
     * diggNum at 12, setDigg(5) still reads back 12.
     */
    public int getDigg() {
        return Math.max(digg, diggNum);
    }

    public void setDigg(int value) {
        this.digg = value;
    }

    public int getBury() {
        return Math.max(this.bury, this.buryNum);
    }

    public void setBury(int value) {
        this.bury = value;
    }

    public int getComment() {
        return Math.max(this.comment, this.commentNum);
    }

    public void setComment(int value) {
        this.comment = value;
    }

    public int getFavorite() {
        return Math.max(this.favorite, this.favoriteNum);
    }

    public void setFavorite(int value) {
        this.favorite = value;
    }
}
