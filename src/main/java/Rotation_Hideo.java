/*
 * An ImageJ plugin that rotates 8- or 16-bit images, either in the open image or in a copy of it.
 * run asks for an angle, the 3D, duplicate and macro options, and saves them as preferences. In
 * interactive mode a slider window previews the rotation on the current slice, restoring that
 * slice from its snapshot before each new angle, and Apply commits the angle. In macro mode
 * rotatefunction is called once with the dialog values. Interactive previews depend on the
 * snapshot being taken before the first rotation of each slice.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Rotation_Hideo  extends JFrame implements PlugIn {

    private JTextField textFieldR;
    private JTextField textFieldL;
    private JFrame sliderFrame;
    ImagePlus imp;
	ImagePlus newimp;
	/**
	 * ip is the slice being previewed; its snapshot holds the pixels before rotation, so reset()
	 * undoes the preview.
	 */
	ImageProcessor ip, ip2;
	int bittype=0;
	int sliderAngle=0;
	int countsource,count;
	String macro;
	int sliceposition=0;
	boolean ThreeD=false;
	boolean Duplicate=false;
	int rotate=0;
	int majorT=0;
	int minorT=0;
	double maxvalue=0;
	/**
	 * Angle last chosen on the slider; 0 means the slider has not produced an angle yet.
	 */
	int[] applyAngle=new int[2];

   	public void run(String arg) { 
   imp=WindowManager.getCurrentImage();
    IJ.register(Rotation_Hideo.class);
	 if(IJ.versionLessThan("1.32c")){IJ.showMessage("Error","Please Update ImageJ."); return;}
		if (WindowManager.getIDList()==null) { IJ.error("No images are open."); return;}
		// Only GRAY8 and GRAY16 pass; RGB, 32-bit and indexed-colour images stop here.
		if(imp.getType()!=imp.GRAY8&& imp.getType()!=imp.GRAY16){IJ.showMessage("Error","Plugin requires 8- or 16-bit image");return;}

		if(imp.getType()==imp.GRAY8){
				bittype=0;
				majorT=3;
				minorT=3;
		}else if(imp.getType()==imp.GRAY16){
				bittype=1;
				majorT=3;
				minorT=3;
		}
		int slice= imp.getCurrentSlice();
		int bit= imp.getBitDepth();

	String[] modes={"InMacro","NotInMacro"};

	// With no saved preference the default 1.3 is cast to int, giving a starting angle of 1.
	rotate=(int)Prefs.get("rotate.int",1.3);
   ThreeD=Prefs.get("ThreeD.boolean",false);
   Duplicate=Prefs.get("Duplicate.boolean",false);
 macro=Prefs.get("macro.String",modes[0]);
   GenericDialog gd = new GenericDialog("Background thresholding");
		gd.addNumericField("rotate value 0~360", rotate,0);
		gd.addCheckbox("3D stack", ThreeD);
		gd.addCheckbox("Duplicate stack", Duplicate);
		gd.addRadioButtonGroup("in macro or not", modes, 2, 2, macro);
		gd.showDialog();
		if (gd.wasCanceled()) {
			return;
		}
		rotate=(int)gd.getNextNumber();
		ThreeD=gd.getNextBoolean();
		Duplicate=gd.getNextBoolean();
		macro=gd.getNextRadioButton();
Prefs.set("rotate.int",rotate);
Prefs.set("ThreeD.boolean",ThreeD);
Prefs.set("Duplicate.boolean",Duplicate);
Prefs.set("macro.String",macro);
			final int rotateF =rotate;

	// A copy is always made; when Duplicate is off it still supplies the current slice index and
	// the preview window.
	newimp=imp.duplicate();
   if("NotInMacro".equals(macro)){
		newimp.setSlice(slice);
	    newimp.show();
		sliceposition=newimp.getCurrentSlice();
		sliderFrame = new JFrame("Slider");
        sliderFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		final Container content = sliderFrame.getContentPane();
		content.setLayout(new FlowLayout());
	//preview; ip keeps the unrotated slice, so that the next preview or Apply starts from it
	ip=(Duplicate?newimp:imp).getStack().getProcessor(sliceposition);
	// Stores the unrotated pixels so the listener and Apply can call reset() before rotating
	// again.
	ip.snapshot();
	rotatefunction( ip, ip2,  newimp,  rotate, sliceposition,  false,  imp,  Duplicate);

	//basefreme
    JSlider slider = new JSlider(JSlider.HORIZONTAL,0, 360,rotate);
    slider.setPaintTicks(true);
	slider.setPaintLabels(true);	
	slider.setMajorTickSpacing(majorT);
	slider.setMinorTickSpacing(minorT);
	textFieldR=new JTextField(""+rotate,0);
    slider.addChangeListener(
      new ChangeListener(){
        public void stateChanged(ChangeEvent e){
          JSlider movedSlider=(JSlider)e.getSource();
	      textFieldR.setText(""+movedSlider.getValue());
		  // Undoes the previous preview first, so angles never add up: moving from 30 to 40 gives
		  // a 40-degree turn, not 70.
		  ip.reset();
		  sliceposition=newimp.getCurrentSlice();
		  ip=(Duplicate?newimp:imp).getStack().getProcessor(sliceposition);
		  ip.snapshot();
		  sliderAngle = movedSlider.getValue();
		  sliderAngle=Math.round(sliderAngle);
	// Slider position 0 falls back to the dialog angle; with a dialog value of 45, dragging to 0
	// previews 45.
	if(sliderAngle==0)sliderAngle=rotateF;
	applyAngle[0]=sliderAngle;

		rotatefunction( ip, ip2, newimp, applyAngle[0], sliceposition,  false,  imp, Duplicate);
	newimp.show();
		 (Duplicate?newimp:imp).updateAndRepaintWindow();


        }
      }
    );
	content.add(slider);
	content.add(textFieldR);
	JButton button = new JButton("Apply");
   button.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){

		// Restores the previewed slice so the final rotation starts from the original pixels
		// instead of rotating twice.
		ip.reset();
		sliceposition=newimp.getCurrentSlice();
	// If the slider was never moved, applyAngle is still 0, so Apply uses the dialog angle.
	if(applyAngle[0]==0)applyAngle[0]=rotateF;
Prefs.set("rotate.int",applyAngle[0]);

	rotatefunction( ip, ip2, newimp, applyAngle[0], sliceposition,  ThreeD,  imp, Duplicate);

		sliderFrame.setVisible(false);
    	sliderFrame.dispose();
        }
       }
     );
  content.add(button);
  sliderFrame.setBounds(250,250,300,200);
  sliderFrame.setVisible(true);
		} else //InMacro
	rotatefunction( ip, ip2,  newimp,  rotate, slice,  ThreeD,  imp, Duplicate);
  
	// The slider window does not block, so this step runs as soon as that window opens, before any
	// Apply.
	if(Duplicate){
		newimp.unlock();
		newimp.show();
		newimp.setSlice(slice);
		newimp.updateAndRepaintWindow();
	    newimp.updateImage();;
		}else{
		imp.unlock();
		imp.show();
		imp.setSlice(slice);
		imp.updateAndRepaintWindow();
	    imp.updateImage();;
		}

}

	/**
	 * Picks the copy's stack when Duplicate is set, otherwise the original's, and rotates that
	 * stack's processors in place by degree. With ThreeD it rotates slices 1 to n, where n is the
	 * original's stack size; otherwise it rotates only the given slice.
	 */
	public void rotatefunction(ImageProcessor ip,ImageProcessor ip2, ImagePlus newImp, int degree,int slice, boolean ThreeD,ImagePlus imp, boolean Duplicate){
	final ImageStack newSt=newImp.getStack();
	final ImageStack st=imp.getStack();
	int n = imp.getStackSize();
	if(Duplicate==true){
		if(ThreeD==true)	
			for( int j=1; j<=n;j++)newSt.getProcessor(j).rotate(degree);
		else
			 (newSt.getProcessor(slice)).rotate(degree);	
		  }else{
		if(ThreeD==true)
			for( int j=1; j<=n;j++) st.getProcessor(j).rotate(degree);
		else
			(st.getProcessor(slice)).rotate(degree);
		  }

		 }
}
