/*
 * A one-method callback, downloadMore, that an implementer answers by loading more.
 */
package com.dradalio.cookery.chat;

public interface PaginationHistoryListener {
    void downloadMore();
}
