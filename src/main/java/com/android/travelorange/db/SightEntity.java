/*
 * Carries one sight's id, pictures, city, code, name and version as plain strings, plus a selected
 * flag that pickers set on screen. Because the class is Serializable, a sight can travel between
 * screens as an extra.
 */
package com.android.travelorange.db;

import java.io.Serializable;

/** A sight as the place pickers keep it (xUtils DbUtils table) and hand back; selected is no column. */
public class SightEntity implements Serializable {

    private String id;
    private String pics;
    private String city;
    private String code;
    private String name;
    private String version;
    /**
     * Transient, so Java serialization skips it and a deserialized sight always arrives with
     * selected false; a picker has to mark it again.
     */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
