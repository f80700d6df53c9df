package br.usp.entreartes.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Serializable event record; equality depends only on id.
 */
public class Event implements Serializable {

    private String address;
    private String category;
    private Calendar endDate;
    private String city;
    private Calendar startDate;
    private String neighborhood;
    private String description;
    private String title;
    private String id;
    private String organizer;
    private String state;
    private boolean free;
    private String country;
    private String price;
    private String subtitle;
    private String phone;
    private String externalId;
    private String image;
    private String imageUrl;
    private String zipCode;
    private boolean featured;
    private boolean special;
    private String link;
    private Calendar registrationStart;
    private Calendar registrationDeadline;
    private String location;
    private String website;

    public boolean isFree() {
        return free;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Remarks are accepted but not stored.
     */
    public void setRemarks(String remarks) {
       }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setRegistrationStart(Calendar registrationStart) {
        this.registrationStart = registrationStart;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setRegistrationDeadline(Calendar registrationDeadline) {
        this.registrationDeadline = registrationDeadline;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getCity() {
        return city;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public Calendar getRegistrationStart() {
        return registrationStart;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getRegistrationDeadline() {
        return registrationDeadline;
    }

    public String getWebsite() {
        return website;
    }

    public String getLocation() {
        return location;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getCategory() {
        return category;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isSpecial() {
        return special;
    }

    /**
     * Two events are equal when their ids match, which is what AppState.containsEvent relies on. A
     * null id on this event throws, and hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        // The exact class is compared, so subclasses never equal an Event.
        if (obj != null && obj.getClass() == Event.class) {
            Event other = (Event) obj;
            return this.id.equals(other.getId());
        }
        return false;
    }
}
