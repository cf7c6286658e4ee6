package com.dalvivo.GOOSEE.framework.ioc;

/**
 * The kinds of resource that ResLoader loads.
 */
public enum ResType {
    Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize,
    Drawable, Integer, IntArray, Movie, String, StringArray, Text, TextArray, Xml
}
