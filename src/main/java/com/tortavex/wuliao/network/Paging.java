/*
 * Holds paging state for list requests (page number, page size, end id and max id) and turns it
 * into request parameters. Constructors chain through the setters, so the same clamping applies
 * however an object is built. The fluent setters return this for chaining.
 */
package com.tortavex.wuliao.network;

import com.xd.sdk.network.AsyncHttp.RequestParams;

import java.io.Serializable;

/**
 * 分页对象
 *
 */
public class Paging implements Serializable {

    private static final long serialVersionUID = -3285857427993796670L;

    /**
     * 页码值
     */
    private int page = 1;

    /**
     * 每页显示的内容数量
     */
    private int count = 25;

    /**
     * 结束位置ID
     */
    private long endId = 0;

    /**
     * 最大MaxId值
     */
    private long maxId = 0;

    public Paging() {
    }

    /**
     * @param page
     */
    public Paging(int page) {

        setPage(page);
    }

    /**
     * @param endId
     */
    public Paging(long endId) {
        setEndId(endId);
    }

    /**
     * @param page
     * @param count
     */
    public Paging(int page, int count) {
        this(page);
        setCount(count);
    }

    /**
     * @param page
     * @param endId
     */
    public Paging(int page, long endId) {
        this(page);
        setEndId(endId);
    }

    /**
     * @param page
     * @param count
     * @param endId
     */
    public Paging(int page, int count, long endId) {
        this(page, count);
        setEndId(endId);
    }

    public Paging(int page, int count, long endId, long maxId) {
        this(page, count, endId);
        setMaxId(maxId);
    }

    public int getPage() {
        return page;
    }

    /**
     * 页码
     *
     * @param page
     * @return this
     */
    public Paging setPage(int page) {
        // Any page below 1, such as 0 or -3, is stored as 0, not 1; the default of 1 is kept only
        // when no page is given.
        this.page = page < 1 ? 0 : page;
        return this;
    }

    public int getCount() {
        return count;
    }

    /**
     * 每页数量
     *
     * @param count
     */
    public void setCount(int count) {
        // A count below 1 becomes 24, one less than the field default of 25; for example,
        // setCount(0) leaves count at 24.
        this.count = count < 1 ? 24 : count;
    }

    /**
     * @param count
     * @return this
     */
    public Paging count(int count) {
        // Fluent form of setCount, which itself returns void.
        setCount(count);
        return this;
    }

    public long getEndId() {
        return endId;
    }

    /**
     * 设置结束Id
     *
     * @param endId
     * @return this
     */
    public Paging setEndId(long endId) {
        // Negative ids clamp to 0, the same value as the field default.
        if (endId >= 0) {
            this.endId = endId;
        } else {
            this.endId = 0;
        }

        return this;
    }

    public long getMaxId() {
        return maxId;
    }

    /**
     * 设置最大Id
     *
     * @param maxId
     * @return this
     */
    public Paging setMaxId(long maxId) {
        // Same clamping as setEndId: for example, -5 is stored as 0.
        this.maxId = maxId < 0 ? 0 : maxId;
        return this;
    }

    /**
     * @param maxId
     * @return this
     */
    public Paging maxId(long maxId) {
        setMaxId(maxId);
        return this;
    }

    /**
     * Sends all four fields every time, zero ids and a page of 0 included, under the keys max_id,
     * end_id, count and page.
     */
    public RequestParams toRequestParameters() {
        RequestParams requestParameters = new RequestParams();
        requestParameters.put("max_id", Long.valueOf(maxId));
        requestParameters.put("end_id", Long.valueOf(endId));
        requestParameters.put("count", Integer.valueOf(count));
        requestParameters.put("page", Integer.valueOf(page));
        return requestParameters;
    }
}
