/*
 * Only static fields, no behaviour. The four lists are null until filled and are read at one index
 * per category. The two selected-tea strings are separate from GlobalData's selected tea.
 */
package com.elvato.teplo.Model;

import java.util.ArrayList;

/**
 * The market's tea categories: parallel lists, one entry per category, and the chosen one.
 */
public class TeaMainTypes {

    public static String SelectedCategory;

    public static ArrayList<String> TypeId;
    public static ArrayList<String> Name;
    /**
     * Image paths relative to the media URL.
     */
    public static ArrayList<String> ThumbImage;
    /**
     * Hex colours without '#'.
     */
    public static ArrayList<String> Color;

    public static String SelectedTeaName;
    public static String SelectedTeaImageUrl;
}
