package com.telrania.groom.applicationClasses;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The picture effects: each type is a tone-curve filter read from its curve file in assets,
 * curves/<name after the prefix, in lower case>.acv (ACV_FUGU: curves/fugu.acv).
 */
public class FilterFactory {

    /** In the order of the effects strip (BackgroundsActivity's effectFilters). */
    public enum FilterType {
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, AV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA
    }

    public static GPUImageFilter createFilter(Context context, FilterType type) {
        String name = type.name().substring(type.name().indexOf('_') + 1).toLowerCase(Locale.ROOT);
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try (InputStream in = context.getAssets().open("curves/" + name + ".acv")) {
            filter.setFromCurveFileInputStream(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return filter;
    }
}
