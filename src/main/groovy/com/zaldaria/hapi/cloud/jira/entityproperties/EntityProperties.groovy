/*
 * Declares a key-value store of entity properties, with typed setters and getters for strings,
 * numbers, booleans and dates, plus raw JSON access, existence checks, deletion and key listing.
 * Each implementation decides how a call reaches the backing entity.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.atlassian.jira.rest.clientv3.model.EntityProperty

import java.time.LocalDate
import java.time.LocalDateTime

interface EntityProperties {

    void setString(String key, String value)

    String getString(String key)

    void setLong(String key, Long value)

    Long getLong(String key)

    void setInteger(String key, Integer value)

    Integer getInteger(String key)

    void setBoolean(String key, Boolean value)

    Boolean getBoolean(String key)

    void setLocalDate(String key, LocalDate value)

    LocalDate getLocalDate(String key)

    void setLocalDateTime(String key, LocalDateTime value)

    LocalDateTime getLocalDateTime(String key)

    /**
     * Takes an untyped value, so how it is stored is left to the implementation.
     */
    void setAsActualType(String key, value)

    void setJson(String key, String value)

    boolean propertyExists(String key)

    EntityProperty getEntityProperty(String key)

    String getJson(String key)

    void delete(String key)

    List<String> getKeys()

    <T> T getAsActualType(String key, Class<T> type)
}
