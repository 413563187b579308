package com.raltetor.PlatformExpress.common.identifier;

/**
 * The kinds of SPIRIT objects; toString() is the root element name of that kind of document.
 */
public enum SpiritObjectTypes
{
    COMPONENT("component"),
    BUS_DEFINITION("busDefinition"),
    GENERATOR_CHAIN("generatorChain"),
    PMD("pmd");

    private final String elementName;

    SpiritObjectTypes(String elementName)
    {
        this.elementName = elementName;
    }

    /**
     * Returns the element name rather than the constant name, so it compares equal to
     * VLNVT.getType().
     */
    @Override
    public String toString()
    {
        return elementName;
    }
}
