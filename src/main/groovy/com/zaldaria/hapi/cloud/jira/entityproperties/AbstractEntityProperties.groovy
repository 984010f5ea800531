/*
 * Converts typed values to and from JSON text with the shared Jackson mapper in MappingUtils, so a
 * subclass only has to supply raw storage through setJson, getEntityProperty, delete and getKeys.
 * Every typed setter funnels into setAsActualType, which serializes the value and hands the text
 * to setJson. Every typed getter except getString funnels into getAsActualType, which reads
 * getJson and deserializes into the requested class. getJson and propertyExists both call
 * getEntityProperty, so each read is a fresh lookup through the subclass with no caching.
 */
package com.zaldaria.hapi.cloud.jira.entityproperties

import com.zaldaria.hapi.jira.exceptions.entityproperties.EntityPropertyDeserializationException
import com.zaldaria.hapi.utils.MappingUtils
import com.fasterxml.jackson.core.JsonProcessingException

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * An abstract base class intended to be sub-classed for each Jira entity
 */
abstract class AbstractEntityProperties implements EntityProperties {

    /**
     * Sets a Jira Entity Property with the given key and a String value
     *
     * @param key The key of the entity property
     * @param value The value of the entity property
     */
    @Override
    void setString(String key, String value) {
        // The String is serialized like any other value, so it is stored as a JSON string literal
        // with surrounding quotes rather than as bare text.
        setAsActualType(key, value)
    }

    /**
     * Returns a String from Jira for the given entity property key
     * @param key The key of the entity property
     * @return returns the entity property value
     */
    @Override
    String getString(String key) {
        // Unlike the other getters, this returns the stored JSON text as is and does not
        // deserialize it.
        return getJson(key)
    }

    /**
     * Sets a Jira Entity Property with the given key and a Long value
     * @param key The key of the entity property
     * @param value The value of the entity property
     */
    @Override
    void setLong(String key, Long value) {
        setAsActualType(key, value)
    }

    /**
     * Returns a Long from Jira for the given entity property key
     * @param key The key of the entity property
     * @return returns the entity property value
     */
    @Override
    Long getLong(String key) {
        return getAsActualType(key, Long)
    }

    /**
     * Sets a Jira Entity Property with the given key and an Integer value
     *
     * @param key The key of the entity property
     * @param integer The value of the entity property
     */
    @Override
    void setInteger(String key, Integer integer) {
        setAsActualType(key, integer)
    }

    /**
     * Returns an Integer from Jira for the given entity property key
     * @param key The key of the entity property
     * @return returns the entity value
     */
    @Override
    Integer getInteger(String key) {
        return getAsActualType(key, Integer)
    }

    /**
     * Sets a Jira Entity Property with the given key and a Boolean value
     * @param key The key of the entity property
     * @param bool The value of the entity property
     */
    @Override
    void setBoolean(String key, Boolean bool) {
        setAsActualType(key, bool)
    }

    /**
     * Returns a Boolean from Jira for the given entity property key
     * @param key The key of the entity property
     * @return returns the entity value
     */
    @Override
    Boolean getBoolean(String key) {
       return getAsActualType(key, Boolean)
    }

    /**
     * Sets a Jira Entity Property with the given key and a LocalDate value
     *
     * @param key The key of the entity property
     * @param localDate The value of the entity property
     */
    @Override
    void setLocalDate(String key, LocalDate localDate) {
        setAsActualType(key, localDate)
    }

    /**
     * Returns a LocalDate from Jira for the given entity property key
     * @param key The key of the entity property
     * @return returns the entity property value
     */
    @Override
    LocalDate getLocalDate(String key) {
        return getAsActualType(key, LocalDate)
    }

    /**
     * Sets a Jira Entity Property with the given key and a LocalDateTime value
     *
     * @param key The key of the entity property
     * @param localDateTime The value of the entity property
     */
    @Override
    void setLocalDateTime(String key, LocalDateTime localDateTime) {
        setAsActualType(key, localDateTime)
    }

    /**
     * Returns a LocalDateTime from Jira for the given entity property key
     * @param key The key of the entity property
     * @return returns the entity property value
     */
    @Override
    LocalDateTime getLocalDateTime(String key) {
        return getAsActualType(key, LocalDateTime)
    }

    /**
     * Sets an entity property to its actual type, as opposed to {@see EntityProperties#setJson}, which sets the
     * value as a JSON String.
     * Actual types include: {@link Long} {@link String} {@link Integer} {@link Boolean} {@link LocalDate} {@link LocalDateTime}
     *
     * @param key
     * @param value
     */
    @Override
    void setAsActualType(String key, Object value) {
        // Jackson turns the value into JSON text, for example 42L into 42 and true into true; a
        // null value becomes the text null, which is still sent to setJson.
        def json = MappingUtils.objectMapper.writeValueAsString(value)
        setJson(key, json)
    }

    /**
     * Retrieves an entity property's actual type, as opposed to {@see EntityProperties#getJson}, which returns
     * the value as a json String
     *
     * @param key The key of the entity property
     * @param valueType The entity property's class type
     * @return the entity property value as it's actual type
     */
    @Override
    <T> T getAsActualType(String key, Class<T> valueType) {
        def value = getJson(key)

        // Groovy truth treats both a missing property (null) and an empty string as absent, so the
        // mapper is never called on them.
        if(!value) {
            return null
        }

        try {
            // The stored JSON is parsed into the requested class, for example the text 42 read as
            // Long gives 42L, and the text null gives null.
            return MappingUtils.objectMapper.readValue(value, valueType)
        }
        catch (JsonProcessingException e) {
            // A parse failure, such as a quoted string read as Long, is rethrown with the key, raw
            // value and target class in the message; only the cause's message is kept, not the
            // cause itself.
            throw new EntityPropertyDeserializationException("Failed to convert value of entity property " +
                    "with key: ${key}, and value ${value.toString()} to class ${valueType}. Error: ${e.message}")
        }
    }

    /**
     * Checks if a entity property with the given key exists
     *
     * @param key
     * @return true if an entity property with the given key is found
     */
    @Override
    boolean propertyExists(String key) {
        // Groovy truth on the looked-up property: null gives false, any returned property gives
        // true.
        return getEntityProperty(key) ? true : false
    }

    /**
     * Gets the entity property value matching the given key
     *
     * @param key The the entity property key
     * @return The value of the entity property
     */
    @Override
    String getJson(String key) {
        // Safe navigation yields null when the subclass finds no property, which getAsActualType
        // then reports as null.
        return getEntityProperty(key)?.value
    }

}
