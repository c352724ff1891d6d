/*
 * Built once with all six values and never changed. Firebase's object mapper writes it through the
 * public getters, so each getter name sets a stored key. Coordinates are kept as strings:
 * NewTaskTest stores latitude 33.5 as "33.5" under the driver's empId.
 */
package com.valbelor.qlikOrderDriver.models;

/**
 * A driver's position and duty status as written to the realtime database.
 */
public class GeoPoint {
    private String latitude;
    private String longitude;
    private String name;
    private String image;
    private String empId;
    private String status;

    public GeoPoint(String latitude, String longitude, String name, String image, String empId, String status) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.image = image;
        this.empId = empId;
        this.status = status;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getEmpId() {
        return empId;
    }

    public String getStatus() {
        return status;
    }
}
