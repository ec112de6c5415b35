package com.telmevia.adas.media.edit;

/**
 * A filter choice: the label shown under its thumbnail and the GPUImage filter type it makes.
 */
public class FilterEffect {
    private final String title;
    private final GPUImageFilterTools.FilterType type;

    public FilterEffect(String title, GPUImageFilterTools.FilterType type, int degree) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public GPUImageFilterTools.FilterType getType() {
        return type;
    }
}
