/*
 * Static entry point for looking up, listing and creating projects. Every call records a usage
 * metric, keyed by this class and the method name, and then forwards to the shared
 * ProjectsImplementation.PROJECTS instance. The two-argument create does this through the closure
 * overload.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectCreateDelegate

class Projects {

    static Project getByKey(String key) {

        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.projects.Projects", "getByKey")
        return ProjectsImplementation.PROJECTS.getByKey(key)
    }

    static Project getById(Long id) {

        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.projects.Projects", "getById")
        return ProjectsImplementation.PROJECTS.getById(id)
    }

    static ProjectIterator getAllProjects() {

        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.projects.Projects", "getAllProjects")
        return ProjectsImplementation.PROJECTS.getAllProjects()
    }

    /**
     * The closure runs against a ProjectCreateDelegate, so key and name can sit beside extra
     * settings such as type, template, lead or schemes.
     */
    static Project create(String key, String name, @DelegatesTo(ProjectCreateDelegate) Closure specification) {

        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.projects.Projects", "create")
        return ProjectsImplementation.PROJECTS.create(key, name, specification)
    }

    static Project create(String key, String name) {

        // An empty closure sets nothing on the delegate, and the metric is recorded once, by the
        // overload called here.
        return Projects.create(key, name) {}
    }
}
