// Stand-in for SmartRefreshLayout 1.0.x (not served by the registries): the load-more callback
// (the 1.0.x "Loadmore" spelling).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
