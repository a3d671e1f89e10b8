package com.github.paolorotolo.appintro.model;

/**
 * Stand-in for the AppIntro library's SliderPage (the served AppIntro is built on the old support
 * library, not AndroidX): what one AppIntroFragment slide shows.
 */
public class SliderPage {

    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    /** Drawable resource shown between title and description (0 for none). */
    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    /** Background colour of the slide (a colour, not a resource id). */
    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
