// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves:
// only the members this app calls, written from its calls (not the library's code).
package com.scwang.smartrefresh.layout.constant;

/**
 * Translate: the header moves down together with the content.
 */
public enum SpinnerStyle {
    Translate
}
