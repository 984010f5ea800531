/*
 * Wraps another project iterator, forwarding iteration to it, but builds its string form from a
 * live GET to the project search endpoint. That string is cached per instance after the first
 * call.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.PageBeanProject
import com.zaldaria.hapi.jira.exceptions.projects.ProjectRetrievalException
import groovy.transform.Memoized

import io.github.openunirest.http.Unirest

class ProjectIterator implements Iterator<Project>{

    @Delegate
    private final Iterator<Project> delegate

    ProjectIterator(Iterator<Project> delegate) {
        this.delegate = delegate
    }

    @Override
    @Memoized
    String toString(){
        def response = Unirest.get("/rest/api/2/project/search")
            .header("Content-Type", "application/json")
            .asString()
        // An error response is passed to the closure, which turns it into a
        // ProjectRetrievalException.
        def searchResult = MappingUtils.convertResponse(response, PageBeanProject, ErrorCollection){
            throw new ProjectRetrievalException(it)
        }
        def projectKeys =  searchResult.values*.key
        // Covers both an empty page and null values; for keys A and B the result is "[Project: A,
        // Project: B]".
        if(!projectKeys){
            return '[]'
        }
        "[${projectKeys.collect({"Project: ${it}"}).join(', ')}]"
    }

}
