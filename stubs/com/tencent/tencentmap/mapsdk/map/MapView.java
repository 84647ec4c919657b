/*
 * Stand-in for the Tencent map SDK's MapView (not served by any registry; map tiles are not drawn):
 * a plain background with the map's markers placed around its centre, in the Web Mercator scale
 * of the map's zoom.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);
    private final Projection projection = new Projection();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xDF));
    }

    public TencentMap getMap() {
        return map;
    }

    public Projection getProjection() {
        return projection;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double worldSize = 256 * Math.pow(2, map.zoom);
        double cx = (map.target.getLongitude() + 180) / 360 * worldSize;
        double cy = mercatorY(map.target.getLatitude()) * worldSize;
        for (MarkerOptions marker : map.markers) {
            LatLng p = marker.getPosition();
            if (p == null || marker.getIcon() == null || marker.getIcon().getBitmap() == null) {
                continue;
            }
            Bitmap icon = marker.getIcon().getBitmap();
            float x = (float) ((p.getLongitude() + 180) / 360 * worldSize - cx) + getWidth() / 2f;
            float y = (float) (mercatorY(p.getLatitude()) * worldSize - cy) + getHeight() / 2f;
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
        }
    }
}
