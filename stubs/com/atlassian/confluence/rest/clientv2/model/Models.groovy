/*
 * Stand-in for the wiki's REST v2 models that the library reads. Page and space fields are public,
 * without getters, because the library's subclasses expose them under other types. Enums carry
 * the JSON values the service uses.
 */
package com.atlassian.confluence.rest.clientv2.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

import java.time.OffsetDateTime

class PageSingle {
    public String id
    public ContentStatus status
    public String title
    public String spaceId
    public String parentId
    public ParentContentType parentType
    public Integer position
    public String authorId
    public String ownerId
    public String lastOwnerId
    public OffsetDateTime createdAt
    public Version version
    public BodySingle body
}

class BodySingle {
    Map<String, Object> storage
}

class Version {
    Integer number
    String message
    OffsetDateTime createdAt
}

class Attachment {
    String id
    String title
    String mediaType
    Long fileSize
    String pageId
}

class Space {
    public String id
    public String key
    public String name
    public SpaceType type
    public SpaceStatus status
    public String authorId
    public OffsetDateTime createdAt
    public String homepageId
}

class SpacePermission {
    String id
    Map<String, Object> principal
    Map<String, Object> operation
}

enum ContentStatus {
    CURRENT('current'), DRAFT('draft'), ARCHIVED('archived'), HISTORICAL('historical'), TRASHED('trashed')

    @JsonValue
    final String value

    ContentStatus(String value) { this.value = value }

    @JsonCreator
    static ContentStatus fromValue(String value) { Enums.find(values(), value) }

    String toString() { value }
}

enum ParentContentType {
    PAGE('page'), WHITEBOARD('whiteboard'), DATABASE('database'), EMBED('embed'), FOLDER('folder')

    @JsonValue
    final String value

    ParentContentType(String value) { this.value = value }

    @JsonCreator
    static ParentContentType fromValue(String value) { Enums.find(values(), value) }

    String toString() { value }
}

enum SpaceType {
    GLOBAL('global'), PERSONAL('personal')

    @JsonValue
    final String value

    SpaceType(String value) { this.value = value }

    @JsonCreator
    static SpaceType fromValue(String value) { Enums.find(values(), value) }

    String toString() { value }
}

enum SpaceStatus {
    CURRENT('current'), ARCHIVED('archived')

    @JsonValue
    final String value

    SpaceStatus(String value) { this.value = value }

    @JsonCreator
    static SpaceStatus fromValue(String value) { Enums.find(values(), value) }

    String toString() { value }
}

/**
 * Looks an enum constant up by its JSON value, refusing values the service does not define.
 */
class Enums {
    static <E extends Enum<E>> E find(E[] constants, String value) {
        E found = constants.find { it.value == value }
        if (found == null) {
            throw new IllegalArgumentException("Unexpected value '$value'")
        }
        found
    }
}
