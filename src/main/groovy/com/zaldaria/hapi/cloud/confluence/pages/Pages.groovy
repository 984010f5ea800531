/*
 * Static entry points for reading, creating and searching Confluence pages. Each method first
 * records a usage event naming this class and the method, then hands its arguments unchanged to
 * the shared PagesImplementation.PAGES instance, which does the work.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageCreationDelegate
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageOperationDelegate

class Pages {

    public static Page getById(long id){
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.Pages', 'getById')
        return PagesImplementation.PAGES.getById(id)
    }

    /**
     * The closure is typed for PageOperationDelegate, letting editors and static checks resolve
     * the calls made inside it.
     */
    public static Page getById(long id,
                 @DelegatesTo (PageOperationDelegate)
                         Closure<?> specification){
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.Pages', 'getById')
        return PagesImplementation.PAGES.getById(id, specification)
    }

    public static Page create(String spaceKey, 
                        String pageTitle,
                 @DelegatesTo (PageCreationDelegate)
                         Closure<?> specification = {}){
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.Pages', 'create')
        return PagesImplementation.PAGES.create(spaceKey, pageTitle, specification)
    }

    public static Iterator<Page> search(String cql){
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.Pages', 'search')
        return PagesImplementation.PAGES.query(cql)
    }
}
