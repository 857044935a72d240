package com.garrivo.widgets.pullableview;

/** A view inside a PullToRefreshLayout: says when it may be pulled down (refresh) or up (load more). */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
