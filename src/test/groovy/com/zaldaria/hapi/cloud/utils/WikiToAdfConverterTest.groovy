package com.zaldaria.hapi.cloud.utils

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
}
