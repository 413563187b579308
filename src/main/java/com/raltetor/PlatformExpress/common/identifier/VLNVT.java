package com.raltetor.PlatformExpress.common.identifier;

import java.util.Objects;

/**
 * Identifies one SPIRIT object by its vendor, library, name, version and type.
 * Obtained from {@link VLNVTFactory}.
 */
public final class VLNVT
{
    private final String vendor;
    private final String library;
    private final String name;
    private final String version;
    private final String type;

    /**
     * @param version may be null
     * @param type the root element name of the object's document
     */
    public VLNVT(String vendor, String library, String name, String version, String type)
    {
        this.vendor = vendor;
        this.library = library;
        this.name = name;
        this.version = version;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    /** @return the version, or null when the object has none */
    public String getVersion()
    {
        return version;
    }

    public String getType()
    {
        return type;
    }

    /**
     * All five parts are compared, a null version and the type included. The same vendor, library,
     * name and version under two types are two different objects.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof VLNVT))
        {
            return false;
        }
        VLNVT other = (VLNVT) obj;
        return Objects.equals(vendor, other.vendor) && Objects.equals(library, other.library)
            && Objects.equals(name, other.name) && Objects.equals(version, other.version)
            && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode()
    {
        // Uses the same five fields as equals, so VLNVT can key hash sets and maps.
        return Objects.hash(vendor, library, name, version, type);
    }

    @Override
    public String toString()
    {
        // Example: "component acme:lib:core:1.0". A missing version prints as "null".
        return type + " " + vendor + ":" + library + ":" + name + ":" + version;
    }
}
