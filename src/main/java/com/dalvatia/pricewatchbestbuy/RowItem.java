/*
 * Holds one list row's data: an image identifier, a title, price text and a boxed Float rating
 * that may be null. Each field is set once in the constructor and is only read afterwards.
 */
package com.dalvatia.pricewatchbestbuy;

public class RowItem {
    private String imageId;
    private String price;
    private Float rating;
    private String title;

    /**
     * The arguments take title before price, which differs from the order of the fields.
     */
    public RowItem(String imageId, String title, String price, Float rating) {
        this.imageId = imageId;
        this.title = title;
        this.price = price;
        this.rating = rating;
    }

    public String getImageId() {
        return this.imageId;
    }

    public String getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    public Float getRating() {
        return this.rating;
    }
}
