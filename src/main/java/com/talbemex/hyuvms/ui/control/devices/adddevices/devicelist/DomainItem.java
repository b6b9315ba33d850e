/*
 * Plain mutable record for one row of the domain chooser, holding display strings, a host, an int
 * slot and a selected flag that starts false; SelectDomainPopup fills it from a device and reads
 * it back when a row is picked.
 */
package com.talbemex.hyuvms.ui.control.devices.adddevices.devicelist;

public class DomainItem {
    private String name;
    private String code;
    private String address;
    /**
     * SelectDomainPopup stores a device command port here and later passes it on as the session
     * port.
     */
    private int type;
    private boolean selected = false;
    private String host;

    public String getName() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getType() {
        return type;
    }
}
