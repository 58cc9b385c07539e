/*
 * Mutable holder for one recharge plan: title, image URL, amount, code and description. Each is a
 * String that starts null and is replaced only by its setter, with no parsing or checks.
 */
package com.mobile.androidapprecharge;

public class RechargePlan {
    private String title;
    private String imageUrl;
    /**
     * The amount stays text, so a value such as "199" must be parsed before plans are compared by
     * price.
     */
    private String amount;
    private String code;
    private String description;

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
