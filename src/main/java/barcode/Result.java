/*
 * Holds a decoded barcode's text, raw bytes, format and located points, plus metadata created
 * lazily on first use.
 */
package barcode;

import java.util.EnumMap;
import java.util.Map;

public final class Result {
    public final com.google.zxing.BarcodeFormat format;
    public Map metadata;
    public final byte[] rawBytes;
    public ResultPoint[] resultPoints;
    public final String text;

    /**
     * The trailing int is accepted but not stored.
     */
    public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, com.google.zxing.BarcodeFormat format, int reserved) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
        this.metadata = null;
    }

    public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, com.google.zxing.BarcodeFormat format) {
        this(text, rawBytes, resultPoints, format, 0);
        // The timestamp is read but not stored.
        System.currentTimeMillis();
    }

    public final void putAllMetadata(Map map) {
        if (map != null) {
            Map existing = this.metadata;
            if (existing == null) {
                // The caller's map is adopted itself, not copied, so later putMetadata calls write
                // into it; a null argument changes nothing.
                this.metadata = map;
                return;
            }
            existing.putAll(map);
        }
    }

    public final void putMetadata(ResultMetadataType type, Object value) {
        if (this.metadata == null) {
            // Created on first use as an EnumMap keyed by ResultMetadataType.
            this.metadata = new EnumMap(ResultMetadataType.class);
        }
        this.metadata.put(type, value);
    }

    public final String toString() {
        return this.text;
    }
}
