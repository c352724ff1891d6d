/*
 * Holds one driver's record as Gson fills it from a login reply. Each field name is the JSON key
 * it is read from, so names such as empId, paddress and driving_license_no must stay exactly as
 * written, or that value silently stays null. Every field is a String, including status, so
 * comparisons go through equals. The tests build an instance by turning a seeded driver map into
 * JSON and back, then pass it to SessionManager.createLoginSession.
 */
package com.valbelor.qlikOrderDriver.models;

public class DriverDetails {
    private String id;
    /**
     * The id the driver signs in with, e.g. E1001 in the tests. NewTaskTest shows the same value
     * keying the driver's position in the realtime database.
     */
    private String empId;
    private String name;
    private String phone;
    private String email;
    private String image;
    /**
     * In the seeded driver records this is the duty flag: "1" on duty, "0" off. NewTaskTest checks
     * the backend's copy flips between them when the duty button is tapped.
     */
    private String status;
    /**
     * Timestamps stay as the raw strings sent; nothing here parses them.
     */
    private String created_at;
    private String created_by;
    private String modified_at;
    private String modified_by;
    private String address;
    private String paddress;
    private String alt_contact;
    private String driving_license_no;
    private String address_proof_card_number;
    private String address_proof_image_url;
    private String father_name;
    private String father_address;
    private String father_phone;

    public String getId() {
        return id;
    }

    /**
     * Gson does not need these setters, because it writes the fields directly by reflection.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getModified_at() {
        return modified_at;
    }

    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    public String getModified_by() {
        return modified_by;
    }

    public void setModified_by(String modified_by) {
        this.modified_by = modified_by;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPaddress() {
        return paddress;
    }

    public void setPaddress(String paddress) {
        this.paddress = paddress;
    }

    public String getAlt_contact() {
        return alt_contact;
    }

    public void setAlt_contact(String alt_contact) {
        this.alt_contact = alt_contact;
    }

    public String getDriving_license_no() {
        return driving_license_no;
    }

    public void setDriving_license_no(String driving_license_no) {
        this.driving_license_no = driving_license_no;
    }

    public String getAddress_proof_card_number() {
        return address_proof_card_number;
    }

    public void setAddress_proof_card_number(String address_proof_card_number) {
        this.address_proof_card_number = address_proof_card_number;
    }

    public String getAddress_proof_image_url() {
        return address_proof_image_url;
    }

    public void setAddress_proof_image_url(String address_proof_image_url) {
        this.address_proof_image_url = address_proof_image_url;
    }

    public String getFather_name() {
        return father_name;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public String getFather_address() {
        return father_address;
    }

    public void setFather_address(String father_address) {
        this.father_address = father_address;
    }

    public String getFather_phone() {
        return father_phone;
    }

    public void setFather_phone(String father_phone) {
        this.father_phone = father_phone;
    }
}
