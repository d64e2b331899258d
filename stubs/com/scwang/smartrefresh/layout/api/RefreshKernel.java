// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves:
// only the members this app calls, written from its calls (not the library's code).
package com.scwang.smartrefresh.layout.api;

/**
 * Handed to the header once its height is known.
 */
public interface RefreshKernel {
}
