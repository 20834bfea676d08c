package com.tortavex.wuliao.model;

/**
 * 评论Service,返回JSON实体对象
 * 
 */
public class CountJsonDTO {
   
    /**
     * 评论总数
     */
    public long count;

    /**
     * id,不同的Service的含义也就不一样，都是评论的对应唯一标识
     */
    public long id;
}
