/*
 * Wraps a Template iterator, forwarding iteration to it and exposing it as a sequential Stream;
 * its string form previews up to ten blueprint template ids, fetched separately.
 */
package com.zaldaria.hapi.cloud.confluence.templates.iterators

import com.zaldaria.hapi.cloud.confluence.templates.Template
import com.zaldaria.hapi.cloud.confluence.templates.TemplatesImplementation
import groovy.transform.Memoized

import java.util.stream.Stream
import java.util.stream.StreamSupport

class TemplateIterator implements Iterator<Template> {

    private static final int MAX_KEYS = 10

    @Delegate
    private final Iterator<Template> delegate

    TemplateIterator(final Iterator<Template> delegate) { this.delegate = delegate }

    static int getLimit() { MAX_KEYS }

    @Override
    @Memoized
    String toString() {
        final templateIterator = TemplatesImplementation.TEMPLATES.getBlueprintTemplates(TemplateIterator.limit + 1) // +1 so we know if there was more than MAX_KEYS
        def templateBlueprints = []
        // With eleven or more templates, ten ids print, then ', ...'.
        while (templateBlueprints.size() < TemplateIterator.limit && templateIterator.hasNext()) {
            templateBlueprints <<  templateIterator.next().templateId
        }
        final more = templateIterator.hasNext()
        return templateBlueprints ? "[${templateBlueprints.join(', ')}${more ? ', ...' : ''}]" : '[]'
    }

    /**
     * Unknown size and no characteristics; false makes it sequential.
     */
    Stream<Template> stream() { return StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false) }

}
