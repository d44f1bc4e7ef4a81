/*
 * Converts map coordinates between systems. GPS points become AMap points through the AMap
 * CoordinateConverter. bd_encrypt and bd_decrypt apply closed-form formulas between GCJ-02 and
 * BD-09. Both formula methods take latitude first and return a two-element array in the order
 * latitude, longitude.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class CoorTransferUtils {

    /**
     * Builds a new converter on each call, so nothing is shared between calls.
     */
    public static LatLng gps2amap(Context context, LatLng sourceLatLng) { // sourceLatLng待转换坐标点 LatLng类型
        // 构造CoordinateConverter对象
        CoordinateConverter converter = new CoordinateConverter(context);
        // 执行转换操作   CoordType:GPS、MAPBAR、AMAP
        converter.from(CoordinateConverter.CoordType.GPS);
        return converter.coord(sourceLatLng).convert();
    }

    /**
     * Frequency for the small sine and cosine corrections in both formulas.
     */
    private static double x_pi = 52.35987755982988;

    //火星坐标系 (GCJ-02) 转 百度坐标系 (BD-09)
    public static double[] bd_encrypt(double gg_lat, double gg_lon)
    {
        double bd_lat;
        double bd_lon;
        // The formula works on x as longitude and y as latitude, the reverse of the parameter
        // order.
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lon = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;
        // Rounds to six decimals, for example 116.4039784 becomes 116.403978.
        bd_lon = Math.round(bd_lon * 1000000) / 1000000.0;
        bd_lat = Math.round(bd_lat * 1000000) / 1000000.0;
        double[] result = new double[2];

        result[0] = bd_lat;
        result[1] = bd_lon;
        return result;
    }

    //百度坐标系 (BD-09) 转 火星坐标系 (GCJ-02)
    public static double[] bd_decrypt(double bd_lat, double bd_lon)
    {
        double gg_lat;
        double gg_lon;
        // Inverts bd_encrypt approximately: it removes the offsets first, then subtracts the
        // corrections computed from the shifted point, not from the original one.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        gg_lon = z * Math.cos(theta);
        gg_lat = z * Math.sin(theta);
        gg_lon = Math.round(gg_lon * 1000000) / 1000000.0;
        gg_lat = Math.round(gg_lat * 1000000) / 1000000.0;
        double[] result = new double[2];
        result[0] = gg_lat;
        result[1] = gg_lon;
        return result;
    }


}
