package barcode;

import java.util.EnumMap;
import java.util.Map;

/**
 * One of com.google.zxing's decoders as a barcode.Reader: zxing's result, points, metadata and
 * failures come back as this package's own.
 */
public final class ZxingReader implements Reader {
    private final com.google.zxing.Reader reader;

    public ZxingReader(com.google.zxing.Reader reader) {
        this.reader = reader;
    }

    @Override
    public Result decode(com.google.zxing.BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        com.google.zxing.Result found;
        try {
            found = reader.decode(image);
        } catch (com.google.zxing.ChecksumException e) {
            throw ChecksumException.getInstance();
        } catch (com.google.zxing.FormatException e) {
            throw FormatException.getInstance();
        } catch (com.google.zxing.NotFoundException e) {
            throw NotFoundException.getInstance();
        }
        com.google.zxing.ResultPoint[] points = found.getResultPoints();
        ResultPoint[] ownPoints = new ResultPoint[points == null ? 0 : points.length];
        for (int i = 0; i < ownPoints.length; i++) {
            ownPoints[i] = points[i] == null ? null : new ResultPoint(points[i].getX(), points[i].getY());
        }
        Result result = new Result(found.getText(), found.getRawBytes(), ownPoints, found.getBarcodeFormat());
        Map<com.google.zxing.ResultMetadataType, Object> metadata = found.getResultMetadata();
        if (metadata != null) {
            Map<ResultMetadataType, Object> own = new EnumMap<>(ResultMetadataType.class);
            for (Map.Entry<com.google.zxing.ResultMetadataType, Object> entry : metadata.entrySet()) {
                own.put(ResultMetadataType.valueOf(entry.getKey().name()), entry.getValue());
            }
            result.putAllMetadata(own);
        }
        return result;
    }
}
