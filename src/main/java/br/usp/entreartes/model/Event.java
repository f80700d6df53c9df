/*
 * Holds one event's details: title, description, category, address, coordinates, dates and times,
 * price, points and contact, plus paid, favorite and posGrad flags. It is Serializable, and every
 * field has a plain getter and setter. Equality depends on the id alone, which
 * AppState.containsEvent relies on when checking selected events.
 */
package br.usp.entreartes.model;

import java.io.Serializable;
import java.util.Calendar;

public class Event implements Serializable {

    private String state;
    private String streetNumber;
    /**
     * Dates are Calendar values, while startTime, endTime and openingHours stay as text; nothing
     * here checks that startDate comes before endDate.
     */
    private Calendar endDate;
    private String description;
    private Calendar startDate;
    private String openingHours;
    private String endTime;
    private String startTime;
    private String id;
    private String organizer;
    /**
     * Coordinates are stored as strings and never parsed here, so any format check belongs to the
     * code that reads them.
     */
    private String latitude;
    private boolean paid;
    private String longitude;
    private String categoryId;
    private String price;
    private String phone;
    private String title;
    /**
     * Points are kept as text, unlike PointsEntry, which holds an int.
     */
    private String points;
    private String zipCode;
    private String url;
    /**
     * Not part of equality, so toggling it does not change which selected event an Event matches.
     */
    private boolean favorite;
    private boolean posGrad;
    private String city;
    private Calendar registrationEnd;
    private Calendar registrationStart;
    private String street;
    private String email;

    public boolean isPaid() {
        return paid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The address complement is accepted but not stored.
     */
    public void setComplement(String complement) {
       }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setRegistrationEnd(Calendar registrationEnd) {
        this.registrationEnd = registrationEnd;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setRegistrationStart(Calendar registrationStart) {
        this.registrationStart = registrationStart;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosGrad(boolean posGrad) {
        this.posGrad = posGrad;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCity() {
        return city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public Calendar getRegistrationEnd() {
        return registrationEnd;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getRegistrationStart() {
        return registrationStart;
    }

    public String getEmail() {
        return email;
    }

    public String getStreet() {
        return street;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoints() {
        return points;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isPosGrad() {
        return posGrad;
    }

    /**
     * Equal only to objects whose class is exactly Event, not a subclass, and then only by id: two
     * events with id "42" are equal even if every other field differs. The id must be set before
     * comparing, since this.id is dereferenced.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == Event.class) {
            Event other = (Event) obj;
            return this.id.equals(other.getId());
        }
        return false;
    }
}
