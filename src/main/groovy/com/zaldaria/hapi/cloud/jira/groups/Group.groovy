/*
 * A Jira group as scripts see it: its name, id and link, its members, and membership checks.
 */
package com.zaldaria.hapi.cloud.jira.groups

import com.zaldaria.hapi.cloud.jira.users.User

interface Group {
    String getName()

    String getGroupId()

    String getSelf()

    Iterator<User> getMembers()

    boolean contains(User user)

    boolean contains(String accountId)

    boolean add(User user)

    boolean add(String accountId)
}
