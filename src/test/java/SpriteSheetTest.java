/*
 * Checks SpriteSheet, created inside GameHarness, in two ways. Frames should change at their
 * cumulative durations and loop. A frame marked flipped should be drawn mirrored across the x
 * position given to draw.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteSheetTest extends GameHarness {
    @Test
    public void framesFollowTheirDurationsAndLoop() throws Exception {
        SpriteSheet sheet = new SpriteSheet(99);
        assertEquals(600, sheet.durations[0]);
        assertEquals(400, sheet.durations[1]);
        // Ages of 100 and 300 start frames 1 and 2. Age 600 equals durations[0], so it wraps to
        // frame 0, and 700 reads like 100.
        int[] ages = {0, 99, 100, 299, 300, 599, 600, 700};
        int[] expected = {0, 0, 1, 1, 2, 2, 0, 1};
        for (int i = 0; i < ages.length; i++) {
            assertEquals("age " + ages[i], expected[i], sheet.frameAt(0, ages[i]));
        }
        assertArrayEquals(new int[] {-2, -3, 2, 1}, sheet.bounds(0, 1));
    }

    @Test
    public void aFlippedFrameIsDrawnMirroredAboutTheFeet() throws Exception {
        SpriteSheet sheet = new SpriteSheet(99);
        Image screen = Image.createImage(20, 10);
        // The frame is drawn at x 10, so columns 6 and 13 sit at equal distances on either side of
        // the mirror line.
        sheet.draw(screen.getGraphics(), 10, 5, 1, 0);
        sheet.flipped[1] = true;
        Image mirrored = Image.createImage(20, 10);
        sheet.draw(mirrored.getGraphics(), 10, 5, 1, 0);
        int[] row = new int[20];
        // This reads the full 20-pixel row at y 2, and the mask drops alpha so only the colour is
        // compared.
        screen.getRGB(row, 0, 20, 0, 2, 20, 1);
        assertEquals(0xff0000, row[6] & 0xffffff);
        assertEquals(0x0000ff, row[13] & 0xffffff);
        mirrored.getRGB(row, 0, 20, 0, 2, 20, 1);
        assertEquals(0x0000ff, row[6] & 0xffffff);
        assertEquals(0xff0000, row[13] & 0xffffff);
    }
}
