/*
 * Runs the Rotation Hideo command with no ImageJ window and captures standard output, checking
 * that it refuses twice: once with no image open, and once on a 32-bit stack, whose marked pixel
 * must stay unchanged.
 */
import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImagePlus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** What the plug-in refuses, run with no ImageJ instance, so that its messages go to standard output. */
public class RotationHideoRefusalTest {

    @Test
    public void refusesWithNoImageAndOnImagesThatAreNot8Or16Bit() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            IJ.run("Rotation Hideo", "rotate=90 in=InMacro");
            assertEquals("No images are open.\n", printed.toString());

            // Clearing the buffer lets the next assertion see only the second refusal.
            printed.reset();
            ImagePlus imp = IJ.createImage("float", "32-bit black", 21, 21, 3);
            imp.getProcessor().setf(5, 10, 255f);
            imp.show();
            IJ.run(imp, "Rotation Hideo", "rotate=90 3d in=InMacro");
            assertEquals("Plugin requires 8- or 16-bit image\n", printed.toString());
            // The marked pixel still holds 255, so the refused run left the image untouched.
            assertEquals(255f, imp.getProcessor().getf(5, 10), 0f);
        } finally {
            // Restoring in finally keeps later tests from writing into the buffer after a failed
            // assertion.
            System.setOut(out);
        }
    }
}
