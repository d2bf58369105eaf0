/*
 * Holds the shared numbers: config, score and screen size. Also provides the spark ring, helpers
 * for fixed-point math with 10 fraction bits, and readers for big-endian short lists in resources.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class MathUtil {
    public static int[] config;
    public static int score;
    public static int gameMode = 1;
    public static boolean unlimitedEnergy = false;
    public static int displayWidth;
    public static int viewWidth;
    public static int viewHeight;
    public static final int fieldHeight = 64;
    public static final int spawnOffsetY = 32;
    public static final int margin = 32;
    public static final int wideMargin = 64;
    // Each spark: x, y, kind, start time; drawn by Input for sparkTime ms.
    public static int[][] sparks = new int[8][4];
    public static final int sparkTime = 300;
    /**
     * Next slot to overwrite; with 8 slots, a ninth spark replaces the oldest one.
     */
    private static int nextSpark;
    private static final Random rng = new Random();
    // Sine of 0..450 whole degrees scaled by 1024; cos reads it 90 degrees on, so past 360 it is out of range.
    private static final int[] sinTable = new int[451];

    static {
        for (int deg = 0; deg < sinTable.length; deg++) {
            sinTable[deg] = (int) (Math.sin(Math.toRadians(deg)) * 1024);
        }
    }

    /**
     * lo is inclusive and hi exclusive, so random(3, 7) gives 3 to 6; an empty or reversed range
     * gives lo.
     */
    public static int random(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + rng.nextInt(hi - lo);
    }

    /**
     * Same direction with length times 1024. For (3, 4) and length 2 the norm is 5, giving (1228,
     * 1638); a zero vector gives zeros.
     */
    public static int[] scaleVector(int x, int y, int length) {
        double norm = Math.sqrt((double) x * x + (double) y * y);
        if (norm == 0) {
            return new int[] {0, 0};
        }
        return new int[] {(int) (x * (double) length * 1024 / norm), (int) (y * (double) length * 1024 / norm)};
    }

    /**
     * No wrapping: an angle outside 0..450 throws ArrayIndexOutOfBoundsException.
     */
    public static int sin(int deg) {
        return sinTable[deg];
    }

    public static int cos(int deg) {
        return sinTable[deg + 90];
    }

    /**
     * An unsigned short count, then that many signed shorts, so each value is in -32768..32767.
     */
    public static int[] readInts(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        int[] values = new int[din.readUnsignedShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = din.readShort();
        }
        return values;
    }

    /**
     * Each read wraps the same stream anew; DataInputStream reads straight through, so no bytes
     * are held back between wrappers.
     */
    public static int[][] readIntTable(InputStream in) throws IOException {
        int[][] rows = new int[new DataInputStream(in).readUnsignedShort()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = readInts(in);
        }
        return rows;
    }

    /**
     * Kind selects the paint colour: 0 pale yellow, 1 orange, anything else red.
     */
    public static void addHitEffect(int x, int y, int kind) {
        int[] spark = sparks[nextSpark];
        nextSpark = (nextSpark + 1) % sparks.length;
        spark[0] = x;
        spark[1] = y;
        spark[2] = kind;
        spark[3] = (int) GameState.currentTime;
    }

    public static void resetClip() {
        Input.graphics.setClip(0, 0, viewWidth, viewHeight);
    }

    // A script's vibration code counts tens of milliseconds.
    public static int vibrationLength(int code) {
        return code * 10;
    }
}
