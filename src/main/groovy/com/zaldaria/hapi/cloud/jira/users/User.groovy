package com.zaldaria.hapi.cloud.jira.users

import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.groups.Group
import com.atlassian.jira.rest.clientv2.model.ApplicationRole
import com.atlassian.jira.rest.clientv2.model.AvatarUrlsBean

/**
 * Model for a Jira user
 */
interface User {
	/**
	 * @return The users URI
	 */
	String getSelf()

	/**
	 * @return The key of the user
	 */
	String getKey()

	/**
	 * @return The account ID of the user, which uniquely identifies the user across all Atlassian products
	 */
	String getAccountId()

	/**
	 * @return account type enum
	 */
	com.atlassian.jira.rest.clientv2.model.User.AccountTypeEnum getAccountType()

	/**
	 * @return The username of the user
	 */
	String getName()

	/**
	 * @return The email address of the user
	 */
	String getEmailAddress()

	/**
	 * @return The avatar URLs of the user
	 */
	AvatarUrlsBean getAvatarUrls()

	/**
	 * @return The display name of the user. Depending on the user’s privacy setting, this may be returned as an empty string.
	 */
	String getDisplayName()

	/**
	 * @return Whether the user is active
	 */
	Boolean getActive()

	/**
	 * Access to the users entity properties
	 *
	 * @return entity props helper
	 */
	EntityProperties getEntityProperties()

	/**
	 * @return The time zone specified in the user's profile. Depending on the user’s privacy setting, this may be returned as null.
	 */
	String getTimeZone()

	/**
	 * @return The locale of the user. Depending on the user’s privacy setting, this may be returned as null.
	 */
	String getLocale()

	/**
	 * @return a list of groups the user belongs to
	 */
	List<Group> getGroups()

	/**
	 * @return List of the user's application roles, or null if there are none
	 */
	List<ApplicationRole> getApplicationRoles()
}
