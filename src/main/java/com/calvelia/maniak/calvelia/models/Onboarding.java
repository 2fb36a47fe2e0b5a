/*
 * Read-only onboarding page data: an int image value plus title and content text, all set once in
 * the constructor.
 */
package com.calvelia.maniak.calvelia.models;

public class Onboarding {
    private int image;
    private String title;
    private String content;

    public Onboarding(int image, String title, String content) {
        this.image = image;
        this.title = title;
        this.content = content;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
