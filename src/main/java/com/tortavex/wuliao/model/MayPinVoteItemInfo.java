/*
 * One poll option: its id, display order, name and vote count.
 */
package com.tortavex.wuliao.model;

import java.io.Serializable;

/**
 * 具体投票选项对应的单个实体类
 *
 */
public class MayPinVoteItemInfo implements Serializable {

    /**
     * 序列化用的serialVersionUID值
     */
    private static final long serialVersionUID = 5L;

    public int order;
    public int id;
    public String name;
    public long vote;

}
