/*
 * Holds one phone contact as a plain bean; nothing here reads the phone book or sorts, so the
 * pickers fill and order these objects themselves.
 */
package com.android.travelorange.activity.main;

/** A phone contact in the contacts pickers. */
public class ContactsEntity {

    private String phoneNumber;
    private String contactName;
    private String sortKey;
    /**
     * Flipped by the pickers as the user ticks a contact; false until set.
     */
    private boolean selected;
    /**
     * Boxed, so it stays null until set.
     */
    private Long contactid;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Long getContactid() {
        return contactid;
    }

    public void setContactid(Long contactid) {
        this.contactid = contactid;
    }

}
