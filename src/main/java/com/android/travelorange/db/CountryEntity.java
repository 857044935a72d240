/*
 * Holds one country row as a plain bean: a string id and code, the fnamepinyin and fnamepy forms,
 * the name and a version string. It has the same fields as CityEntity except the province. It has
 * no logic, and every value is a String that may be null.
 */
package com.android.travelorange.db;

/** A country as the place pickers keep it (xUtils DbUtils table). */
public class CountryEntity {

    private String id;
    private String code;
    private String fnamepinyin;
    private String fnamepy;
    private String name;
    /**
     * The version is only stored; nothing here compares or parses it.
     */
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

    public String getFnamepinyin() {
        return fnamepinyin;
    }

    public void setFnamepinyin(String fnamepinyin) {
        this.fnamepinyin = fnamepinyin;
    }

    public String getFnamepy() {
        return fnamepy;
    }

    public void setFnamepy(String fnamepy) {
        this.fnamepy = fnamepy;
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
