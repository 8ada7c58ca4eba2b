/*
 * Image coordinate with final x and y, equality on both values and a distance helper for decoders.
 */
package barcode;

public class ResultPoint {
    public final float x;
    public final float y;

    public ResultPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static float distance(ResultPoint resultPoint, ResultPoint resultPoint2) {
        // Euclidean distance between the two points.
        return com.google.zxing.common.detector.MathUtils.distance(resultPoint.x, resultPoint.y, resultPoint2.x, resultPoint2.y);
    }

    public final boolean equals(Object obj) {
        if (obj instanceof ResultPoint) {
            ResultPoint resultPoint = (ResultPoint) obj;
            if (this.x == resultPoint.x && this.y == resultPoint.y) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Example: the point (1, 0) hashes to floatToIntBits(1) * 31, and y = 0 adds 0.
        return (Float.floatToIntBits(this.x) * 31) + Float.floatToIntBits(this.y);
    }

    public final String toString() {
        // Example: x 1.5 and y 2 print as (1.5,2.0).
        StringBuilder sb = new StringBuilder("(");
        sb.append(this.x);
        sb.append(',');
        sb.append(this.y);
        sb.append(')');
        return sb.toString();
    }
}
