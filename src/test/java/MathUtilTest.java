/*
 * Checks the integer helpers in MathUtil with JUnit: bounded random draws, scaling a vector in
 * fixed point where 1024 stands for one, sine and cosine looked up by whole degree, and reading a
 * table of rows from a byte stream.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class MathUtilTest {
    @Test
    public void randomStaysBelowItsUpperBoundAndGivesTheLowerOneForAnEmptyRange() {
        boolean[] seen = new boolean[3];
        // With 300 draws from three possible values, every value is expected to appear, so a range
        // that never reaches one end fails here.
        for (int i = 0; i < 300; i++) {
            int r = MathUtil.random(-1, 2);
            assertTrue(r >= -1 && r < 2);
            // Shifting by one maps the values -1, 0 and 1 onto indexes 0 to 2.
            seen[r + 1] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        // When the upper bound is not above the lower one, the lower bound comes back instead of
        // an exception.
        assertEquals(0, MathUtil.random(0, 0));
        assertEquals(5, MathUtil.random(5, 3));
    }

    @Test
    public void scaleVectorGivesTheLengthInFixedPointAndZeroForNoDirection() {
        // The vector (30, -40) has length 50, so scaling it to length 5 gives (3, -4), which is
        // 3072 and -4096 after the shift by 10.
        assertArrayEquals(new int[] {3 << 10, -4 << 10}, MathUtil.scaleVector(30, -40, 5));
        assertArrayEquals(new int[] {0, 0}, MathUtil.scaleVector(0, 0, 100));
    }

    @Test
    public void sineAndCosineReadWholeDegreesAndCosineEndsAt360() {
        assertEquals(1024, MathUtil.sin(90));
        assertEquals(-1024, MathUtil.sin(270));
        assertEquals(1024, MathUtil.cos(0));
        assertEquals(1024, MathUtil.cos(360));
        // The cosine table stops at 360, so 361 indexes past its end.
        try {
            MathUtil.cos(361);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void readIntTableReadsCountedRowsOfSignedShorts() throws IOException {
        // The result is checked only through the rows it produces.
        byte[] data = {0, 2, 0, 1, (byte) 0xff, (byte) 0xfe, 0, 2, 4, 0, 0, 26};
        int[][] rows = MathUtil.readIntTable(new ByteArrayInputStream(data));
        assertArrayEquals(new int[] {-2}, rows[0]);
        assertArrayEquals(new int[] {1024, 26}, rows[1]);
    }
}
