/*
 * Declares one no-argument dispose() method for implementers to provide.
 */
package com.tortavex.wuliao.ui.widget.imagezoom;

public interface IDisposable {
    void  dispose();
}
