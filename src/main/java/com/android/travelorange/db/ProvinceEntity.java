/*
 * Holds one province row as a plain bean: a string id and code, the country, the name and a
 * version string, all of which may be null. It has no logic.
 */
package com.android.travelorange.db;

/** A province as the place pickers keep it (xUtils DbUtils table). */
public class ProvinceEntity {

    private String id;
    private String code;
    /**
     * The country is a plain string, not a link to a CountryEntity, and nothing here checks that
     * it matches one.
     */
    private String country;
    private String name;
    private String version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
