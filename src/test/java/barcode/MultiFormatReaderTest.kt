/*
 * Round-trips codes through zxing's writer and this package's reader. Unimported names such as
 * MultiFormatReader, LuminanceSource, Result and ResultPoint resolve to package barcode. Drawn
 * pixels become packed RGB ints, pass through LuminanceSource and HybridBinarizer, and the decoded
 * Result is checked for text, format, points and metadata.
 */
package barcode

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MultiFormatReaderTest {
    private val white = 0xFFFFFF
    private val black = 0x000000

    /** zxing's writer draws the code; the pixels are packed RGB ints, as a camera frame gives them. */
    private fun pixels(text: String, format: BarcodeFormat, width: Int, height: Int): IntArray {
        val matrix = MultiFormatWriter().encode(text, format, width, height)
        // Pixels run row by row, so index 305 at width 300 is x 5, y 1.
        return IntArray(width * height) { if (matrix[it % width, it / width]) black else white }
    }

    private fun decode(pixels: IntArray, width: Int, height: Int): Result =
        MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(LuminanceSource(pixels, width, height))))

    @Test
    fun qrCodeOfALinkDecodesToItsTextAndFinderPoints() {
        val link = "vless://11111111-1111-1111-1111-111111111111@example.com:443?type=tcp&security=reality#A"
        val result = decode(pixels(link, BarcodeFormat.QR_CODE, 300, 300), 300, 300)
        assertEquals(link, result.text)
        assertEquals(BarcodeFormat.QR_CODE, result.format)
        assertTrue(result.resultPoints.size >= 3)
        assertTrue(ResultPoint.distance(result.resultPoints[0], result.resultPoints[1]) > 50f)
        assertTrue(result.metadata.containsKey(ResultMetadataType.ERROR_CORRECTION_LEVEL))
    }

    @Test
    fun code128BarDecodesThroughTheOneDimensionalReader() {
        val result = decode(pixels("JALTENOR-128", BarcodeFormat.CODE_128, 400, 80), 400, 80)
        assertEquals("JALTENOR-128", result.text)
        assertEquals(BarcodeFormat.CODE_128, result.format)
    }

    @Test(expected = NotFoundException::class)
    fun blankImageHasNoCode() {
        // An all-white image has no code, so decoding must throw NotFoundException.
        decode(IntArray(100 * 100) { white }, 100, 100)
    }

    @Test
    fun luminanceIsGreyOfRgbAndRowsOutsideAreNull() {
        val source = LuminanceSource(intArrayOf(white, black, 0x808080, 0xFF0000), 2, 2)
        // A row buffer that is too short is replaced by one of the row's width, 2 here.
        assertArrayEquals(byteArrayOf(255.toByte(), 0), source.getRow(0, ByteArray(1)))
        // The grey values fit (r + 2g + b) / 4: 0x808080 gives 128, and pure red gives 255 / 4 =
        // 63.
        assertEquals(128, source.matrix[2].toInt() and 255)
        assertEquals(63, source.matrix[3].toInt() and 255)
        // toString draws dark pixels, including the red at 63, as #, the mid grey at 128 as . and
        // white as a space.
        assertEquals(" #\n.#\n", source.toString())
        // Rows outside 0 until height give null.
        assertNull(source.getRow(-1, ByteArray(2)))
        assertNull(source.getRow(2, ByteArray(2)))
    }
}
