/*
 * Holds ticket-search state in one lazily created shared instance: the selected offer list,
 * sections, quantities, price bounds, chosen price and total. Setters store values as given,
 * except that setMaxQuantity can force the selected quantity to 1. The price-bound getters round
 * outward. reset restores the quantity and price defaults and empties the sections, but leaves the
 * offer lists, selection, total and maximum price untouched.
 */
package com.belrelia.sdk.core.models.flashseats;

import java.util.ArrayList;
import java.util.List;

public class FindTicketOptions implements Cloneable {

    private static FindTicketOptions sharedInstance = null;

    private OfferList selectedOfferList;
    private List<Section> sections;
    private int selectedQuantity = 1;
    private double totalPrice;
    private float maxQuantity, minPrice, maxPrice, selectedPrice;
    private List<OfferList> offerLists;

    protected FindTicketOptions() {
        // Exists only to defeat instantiation.
    }

    @Override
    public Object clone() {
        try {
            return (FindTicketOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("Not able to clone FindTicketOptions");
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FindTicketOptions getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new FindTicketOptions();
        }
        return sharedInstance;
    }

    public void setMaxQuantity(float max) {

        // A maximum below 2 forces the selected quantity to 1; for example, a maximum of 1.0 turns
        // a selection of 3 into 1.
        if (max < 2) {
            setSelectedQuantity(1);
        }
        maxQuantity = max;
    }

    public float getMaxQuantity() {
        return maxQuantity;

    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public float getMinPrice() {
        // Rounds down to a whole value, so a stored 12.4 reads as 12.0; getMaxPrice rounds up, so
        // 57.2 reads as 58.0.
        return (float) Math.floor(minPrice);
    }

    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public float getMaxPrice() {
        return (float) Math.ceil(maxPrice);
    }

    public void setSelectedPrice(float selectedPrice) {
        this.selectedPrice = selectedPrice;
    }

    public float getSelectedPrice() {
        return selectedPrice;
    }

    public void setSelectedQuantity(int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }

    public int getSelectedQuantity() {
        return this.selectedQuantity;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public List<Section> getSections() {
        return sections;
    }

    /**
     * Builds a new list of the sections whose selected flag is set, in their stored order; the
     * list is empty when sections is null.
     */
    public List<Section> getSelectedSections() {

        List<Section> selectedSections = new ArrayList<>();
        List<Section> sectionsToSelectFrom = getSections();

        if (sectionsToSelectFrom != null) {
            for (Section section : sectionsToSelectFrom) {
                if (section.getIsSelected()) {
                    selectedSections.add(section);
                }
            }
        }

        return selectedSections;
    }

    public OfferList getSelectedOfferList() {
        return selectedOfferList;
    }

    public void setSelectedOfferList(OfferList selectedOfferList) {
        this.selectedOfferList = selectedOfferList;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<OfferList> getOfferLists() {
        return offerLists;
    }

    public void setOfferLists(List<OfferList> offerLists) {
        this.offerLists = offerLists;
    }

    public void reset() {
        // These defaults differ from the field initializer, which starts selectedQuantity at 1.
        maxQuantity = 2;
        minPrice = 1;
        selectedQuantity = 2;
        selectedPrice = 1;
        sections = new ArrayList<>();
    }

}
