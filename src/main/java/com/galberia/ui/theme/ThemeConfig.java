package com.galberia.ui.theme;

/**
 * Theme choices a screen can make.
 */
public class ThemeConfig {

    /** How a screen's background is drawn. */
    public enum BackgroundType {
        Image_Background,
        Image_Background_WithText_Background,
        Color_Background
    }
}
