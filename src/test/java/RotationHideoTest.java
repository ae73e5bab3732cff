import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.WindowManager;
import ij.process.ImageProcessor;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The plug-in's jobs, run as ImageJ runs them, with ImageJ's instance open so that images get windows. */
public class RotationHideoTest {

    @BeforeClass
    public static void startImageJ() {
        new ImageJ(ImageJ.NO_SHOW);
    }

    /** A shown 3-slice stack whose slices hold a bar from the centre to the left, at slice 2. */
    private static ImagePlus bars(int bitDepth) {
        ImageStack stack = ImageStack.create(21, 21, 3, bitDepth);
        for (int slice = 1; slice <= 3; slice++)
            for (int x = 2; x <= 9; x++)
                stack.getProcessor(slice).set(x, 10, 255);
        ImagePlus imp = new ImagePlus("bars", stack);
        imp.show();
        imp.setSlice(2);
        return imp;
    }

    /** Where the bar of each slice points, in degrees clockwise from the left. */
    private static List<Integer> angles(ImagePlus imp) {
        int[][] arms = {{5, 10}, {10, 5}, {15, 10}, {10, 15}};
        List<Integer> angles = new ArrayList<Integer>();
        for (int slice = 1; slice <= imp.getStackSize(); slice++) {
            ImageProcessor ip = imp.getStack().getProcessor(slice);
            int angle = -1;
            for (int arm = 0; arm < arms.length; arm++)
                if (ip.get(arms[arm][0], arms[arm][1]) > 100) angle = 90 * arm;
            angles.add(angle);
        }
        return angles;
    }

    @Test
    public void rotatesAtOnceTheCurrentSliceOrEverySliceOfTheDuplicate() {
        ImagePlus imp = bars(8);
        IJ.run(imp, "Rotation Hideo", "rotate=90 in=InMacro");
        assertEquals(Arrays.asList(0, 90, 0), angles(imp));

        ImagePlus source = bars(16);
        IJ.run(source, "Rotation Hideo", "rotate=90 3d duplicate in=InMacro");
        assertEquals(Arrays.asList(0, 0, 0), angles(source));
        ImagePlus duplicate = WindowManager.getCurrentImage();
        assertNotSame(source, duplicate);
        assertEquals(Arrays.asList(90, 90, 90), angles(duplicate));

        // In a hyperstack the current plane is the current channel, and 3D turns every channel.
        ImagePlus channels = bars(8);
        channels.setDimensions(3, 1, 1);
        channels.setPosition(2, 1, 1);
        IJ.run(channels, "Rotation Hideo", "rotate=90 in=InMacro");
        assertEquals(Arrays.asList(0, 90, 0), angles(channels));
        IJ.run(channels, "Rotation Hideo", "rotate=90 3d in=InMacro");
        assertEquals(Arrays.asList(90, 180, 90), angles(channels));
    }

    @Test
    public void sliderPreviewsOnTheCurrentSliceAndApplyRotatesTheStackAndKeepsTheAngle() throws Exception {
        ImagePlus imp = bars(16);
        IJ.run(imp, "Rotation Hideo", "rotate=90 3d in=NotInMacro");
        JFrame sliderFrame = null;
        for (Frame frame : Frame.getFrames())
            if ("Slider".equals(frame.getTitle()) && frame.isVisible()) sliderFrame = (JFrame) frame;
        final JSlider slider = (JSlider) sliderFrame.getContentPane().getComponent(0);
        final JButton apply = (JButton) sliderFrame.getContentPane().getComponent(2);
        // The window opens on a preview of the dialog's angle; the slider shows its own angle on
        // the unrotated slice, and the source's window redraws it.
        assertEquals(Arrays.asList(0, 90, 0), angles(imp));
        Runnable paint = () -> imp.getCanvas().paint(
                new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
        SwingUtilities.invokeAndWait(paint);
        SwingUtilities.invokeAndWait(() -> slider.setValue(180));
        assertEquals(Arrays.asList(0, 180, 0), angles(imp));
        SwingUtilities.invokeAndWait(paint);
        assertEquals(Arrays.asList(180), angles(new ImagePlus("shown", imp.getImage())));

        SwingUtilities.invokeAndWait(apply::doClick);
        assertEquals(Arrays.asList(180, 180, 180), angles(imp));
        assertFalse(sliderFrame.isDisplayable());
        assertEquals(180, (int) Prefs.get("rotate.int", 0));

        IJ.run(imp, "Rotation Hideo", "in=InMacro");
        assertEquals(Arrays.asList(180, 0, 180), angles(imp));
    }
}
