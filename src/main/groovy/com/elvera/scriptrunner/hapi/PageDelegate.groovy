package com.elvera.scriptrunner.hapi

/**
 * Properties a page-configuring closure can set: title, status and parent id.
 */
interface PageDelegate {
    void setTitle(String title)
    void setStatus(String status)
    void setParentId(Long id)
}
