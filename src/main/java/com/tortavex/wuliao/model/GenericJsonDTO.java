package com.tortavex.wuliao.model;

/**
 * Service对应的JSON数据实体父类
 */
public class GenericJsonDTO {
}
