package com.qualavel.mobile;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Square barcode picture of some data. Only the "TEXT_TYPE" type is used: its contents are the
 * data itself.
 */
public class QRCodeEncoder {

    private int dimension = Integer.MIN_VALUE;
    private String contents = null;
    private BarcodeFormat format = null;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.dimension = dimension;
        this.format = BarcodeFormat.valueOf(format);
        if ("TEXT_TYPE".equals(type)) {
            contents = data;
        }
    }

    /**
     * The barcode as a dimension x dimension bitmap, black on white; null without contents.
     */
    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null) {
            return null;
        }
        return new BarcodeEncoder().encodeBitmap(contents, format, dimension, dimension);
    }
}
