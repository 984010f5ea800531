/*
 * Holds options common to page creation and update, which both delegate to it.
 */
package com.zaldaria.hapi.cloud.confluence.pages.delegates

import com.zaldaria.hapi.cloud.confluence.pages.Page
import com.elvera.scriptrunner.hapi.PageDelegate

class PageOperationDelegate implements PageDelegate {

    String title
    String status
    Long parentId
    String bodyFormat

    String bodyFormat() {
        return bodyFormat
    }

    /**
     * Keeps only the given page's id, not the page itself.
     */
    void setParentPage(Page page) {
        setParentId(page.id)
    }
}
