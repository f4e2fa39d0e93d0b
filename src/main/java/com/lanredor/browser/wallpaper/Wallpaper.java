/*
 * Describes a wallpaper as a drawable resource id, a width and an optional StringPair of text, and
 * keeps a shared static list of the built-in entries.
 */
package com.lanredor.browser.wallpaper;

import com.lanredor.browser.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Wallpaper
{
    private int resId;
    private int width;

    private StringPair info;

    public Wallpaper(int resId, int width, StringPair info)
    {
        this.resId = resId;
        this.width = width;
        this.info = info;
    }

    public int getWidth()
    {
        return width;
    }

    public StringPair getInfo()
    {
        return info;
    }

    public int getResId()
    {
        return resId;
    }

    /**
     * Leaves info unset, so getInfo returns null for objects built this way; the shared list below
     * uses only the three-argument constructor.
     */
    public Wallpaper(int resId, int width)
    {
        this.resId = resId;
        this.width = width;
    }

    public static List<Wallpaper> wallpapers = new ArrayList<>(Arrays.asList(
            new Wallpaper(R.drawable.wallpaper0, 640, new StringPair("", "")),
            new Wallpaper(R.drawable.wallpaper1, 640, new StringPair("", ""))
    ));
}
