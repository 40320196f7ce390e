/*
 * Binds one list row on top of StandardHolder: after the base bind fills the row, the icon is
 * tinted and the distance view is turned into a coloured annotation label, or hidden along with
 * the icon column. The icon comes from the item's own "imagePath", then the icons.json mapping in
 * HIHelper, then a per-holder default, then the shared default.
 */
package com.syvito.clients;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;

import com.syvito.android.DAB;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class HIHolder extends StandardHolder {

    /**
     * Optional per-holder fallback icon, copied on clone so every row made from a template shares
     * it.
     */
    Bitmap defaultBitmap;

    @Override
    public void bind(AbstractItem _item, StandardGraphics _graphics) {
        // The base bind must run first, since it fills the icon, distance and iconColumn views
        // used below.
        super.bind(_item, _graphics);

        if (icon != null) {
            // adjust icon tint
            LightingColorFilter lcf = new LightingColorFilter(
                Color.rgb(255, 255, 255),
                Color.rgb(58, 88, 107)
            );
            icon.setColorFilter(lcf);
        }

        if (distance != null) {
            if (_graphics.isDistanceHidden()) {
                distance.setVisibility(View.GONE);
            } else {
                String colorRGB = _item.getString("_annotationColor", "#4070a0");
                // Color.parseColor throws IllegalArgumentException for a malformed
                // "_annotationColor" value.
                int color = Color.parseColor(colorRGB);
                String text = _item.getString("_annotation", null);
                if (StringHelper.isNotEmpty(text)) {
                    distance.setVisibility(View.VISIBLE);
                    distance.setText(text);
                    distance.setBackgroundColor(color);
                    if (iconColumn != null) {
                        iconColumn.setBackgroundColor(color);
                    }
                } else {
                    // Without annotation text the icon column is hidden as well; super.bind shows
                    // it again when a recycled row is bound to an annotated item.
                    distance.setVisibility(View.GONE);
                    if (iconColumn != null) {
                        iconColumn.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    @Override
    public Bitmap iconForItem(AbstractItem _item) {
        // An item's own image path takes priority over the icons.json mapping.
        String iconPath = _item.getString("imagePath", null);
        if (StringHelper.isNotEmpty(iconPath)) {
            Bitmap bitmap = (Bitmap) DAB.instance.loadImage(iconPath);
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap = HIHelper.iconForItem(_item);
        if (bitmap != null) {
            return bitmap;
        } else if (defaultBitmap != null) {
            return defaultBitmap;
        } else {
            return HIHelper.defaultIcon();
        }
    }

    @Override
    public StandardHolder clone() {
        // Only the default icon is carried over; the new holder's views are filled when it is
        // bound.
        HIHolder next = new HIHolder();
        next.defaultBitmap = defaultBitmap;
        return next;
    }

    public void setDefaultIcon(Bitmap _bitmap) {
        defaultBitmap = _bitmap;
    }
}
