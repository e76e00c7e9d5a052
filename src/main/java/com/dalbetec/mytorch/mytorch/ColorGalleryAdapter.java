/*
 * Supplies square color swatches for a Gallery, reporting three times as many items as there are
 * colors and wrapping each position back onto the color array so the color sequence repeats three
 * times. Each item is a new 75dp ImageView filled with its color.
 */
package com.dalbetec.mytorch.mytorch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ColorGalleryAdapter
        extends BaseAdapter
{
    private Integer[] colors = ColorLightActivity.colorResIds;
    private Context context;
    /**
     * -1.5 marks the density as not yet read; dpToPx reads densityDpi on its first call and reuses
     * it afterwards.
     */
    float density = -1.5f;

    public ColorGalleryAdapter(Context context)
    {
        this.context = context;
    }

    public int dpToPx(int dp)
    {
        if (this.density == -1.5F) {
            this.density = this.context.getResources().getDisplayMetrics().densityDpi;
        }
        // Converts by the ratio to the 160 dpi baseline, e.g. at 320 dpi, 75dp becomes round(75 *
        // 2.0) = 150 px.
        return Math.round(dp * (this.density / 160.0F));
    }

    public int getCount()
    {
        return this.colors.length * 3;
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // With 5 colors, position 7 maps to color index 2, as do positions 2 and 12.
        int colorIndex = position % this.colors.length;
        ImageView imageView = new ImageView(this.context);
        imageView.setBackgroundColor(this.context.getResources().getColor(this.colors[colorIndex]));
        imageView.setLayoutParams(new Gallery.LayoutParams(dpToPx(75), dpToPx(75)));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
