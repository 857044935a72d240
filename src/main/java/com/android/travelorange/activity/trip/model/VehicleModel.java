/*
 * Holds one means of transport: id, icon address, name and a selected flag that VehicleAdapter
 * reads for the cell background.
 */
package com.android.travelorange.activity.trip.model;

/** A means of transport the server offers (common/getVehicle). */
public class VehicleModel {

    private String id;
    /**
     * An image address, handed as is to ImageLoader by VehicleAdapter.
     */
    private String vehicleIcon;
    private String vehicleName;
    /**
     * False until set; nothing in this class keeps it unique across a list.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVehicleIcon() {
        return vehicleIcon;
    }

    public void setVehicleIcon(String vehicleIcon) {
        this.vehicleIcon = vehicleIcon;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
