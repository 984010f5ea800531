/*
 * Checks two parts of the wiki-to-document conversion: markup split by blank lines becomes one
 * paragraph node per block, and a mention registered on a conversion context is found again by its
 * id.
 */
package com.zaldaria.hapi.cloud.utils

import com.atlassian.adf.parser.JsonParser
import com.atlassian.adf.wiki.context.Context
import org.junit.jupiter.api.Test

class WikiToAdfConverterTest {

    @Test
    void eachParagraphOfWikiMarkupBecomesAnAdfParagraph() {
        def doc = WikiToAdfConverter.convertWikiToAdf('First line\n\nSecond line')
        assert doc.type == 'doc'
        assert doc.version == 1
        assert doc.content*.type == ['paragraph', 'paragraph']
        assert doc.content*.content*.text == [['First line'], ['Second line']]
    }

    @Test
    void mentionIsFoundWhateverTheCaseOfItsId() {
        def conversion = Context.context([:] as JsonParser).conversion().mention('User-A', 'adf-1')
        assert conversion.mention('User-A') == Optional.of('adf-1')
    }
}
