/*
 * Models one Jira Cloud issue attachment as a Jackson-mapped bean. Its metadata fields are plain
 * data, while the content, stream and delete actions each send a new Unirest request keyed by id,
 * so id must be set before any of them is called.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.cloud.utils.InputStreamConsumer
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.User
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import groovy.transform.EqualsAndHashCode

import io.github.openunirest.http.Unirest

/**
 * Represents an attachment within an issue.
 */
@EqualsAndHashCode
class Attachment {
    String filename
    User author
    String mimeType
    String created
    String size
    String thumbnail
    String self
    String id
    @JsonProperty
    String content

    /**
     * @deprecated Use {@link #getAuthorObject()} instead
     */
    @Deprecated
    String getAuthor() {
        return getAuthorKey()
    }

    /**
     * @deprecated Use {@link #getAuthorObject()} instead
     */
    @Deprecated
    String getAuthorKey() {
        // Throws a NullPointerException when author is unset.
        return author.accountId
    }

    /**
     * @return get the {@link com.zaldaria.hapi.cloud.jira.users.User} that created the attachment
     */
    com.zaldaria.hapi.cloud.jira.users.User getAuthorObject() {
        // Jackson copies the matching properties from the REST model User into a new UserImpl.
        return MappingUtils.objectMapper.convertValue(author, UserImpl)
    }

    /**
     * Consume the attachment's content with a consumer.
     *
     * @param consumer the consumer of the stream
     */
    def <T> T withInputStream(InputStreamConsumer<T> consumer) {
        return consumer.withInputStream(getContentInputStream())
    }

    /**
     * Deletes the attachment
     */
    void delete() {
        // Only HTTP 204 counts as success; any other status fails the Groovy assert, which is
        // always enabled, with an AssertionError naming the status.
        def status = Unirest.delete("/rest/api/2/attachment/$id").asString().status
        assert status == 204 : "Failed to delete attachment: $status"
    }

    /**
     * Get the URL to download the attachment.
     */
    String getDownloadUrl() {
        // Inside the class, this.content reads the stored field, which is the URL string from the
        // REST payload, and not the byte-returning getter, so no download happens here.
        return this.content
    }

    /**
     * @return the attachment's bytes
     */
    @JsonIgnore
    byte[] getContent() {
        // Downloads the whole file into memory on every call; JsonIgnore keeps Jackson from
        // serializing these bytes as a property.
        return getContentInputStream().bytes
    }

    private InputStream getContentInputStream() {
        return Unirest.get("/rest/api/2/attachment/content/$id").asBinary().body
    }

    /**
     * alias for getMimeType()
     */
    String mimetype() {
        return this.mimeType
    }

    /**
     * @return whether the attachment is an image
     */
    boolean isImage() {
        // A null mimeType yields false, and the check ignores case, so 'IMAGE/PNG' counts as an
        // image.
        return this.mimeType != null && this.mimeType.toLowerCase().startsWith('image/')
    }

    @Override
    String toString() {
        return "Attachment: $filename"
    }
}
