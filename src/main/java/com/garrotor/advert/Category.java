package com.garrotor.advert;

/**
 * Content category of the page an ad is shown on.
 */
public enum Category {
    NEWS_AND_INFORMATION(1),
    WEATHER(11);

    private final int id;

    Category(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the category with this id, or null if there is none
     */
    public static Category valueOf(int id) {
        for (Category category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }
}
