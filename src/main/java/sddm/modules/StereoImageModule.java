package sddm.modules;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureCoords;
import com.sun.opengl.util.texture.TextureIO;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.swing.JOptionPane;

import sddm.ParsingException;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;

public class StereoImageModule extends SDDModule{

	BufferedImage[] leftImages;
	BufferedImage[] rightImages;
	Texture leftTexture;
	Texture rightTexture;
	private boolean advanceOnDisplay = false;
	private boolean advanceLeft = true;
	private boolean advanceRight = true;
	private boolean redrawCurrent = false;
	private boolean reshapeToActualImageRatio = false;//if set then the image won't be distorted if not the same ratio as the target screen
	private int imageIndex;
	//transform variables for right and left images
private float rotR = 0;
private float transXR = 0;
private float transYR = 0;
private float scaleXR= 1;
private float scaleYR= 1;
private float rotL = 0;
private float transXL = 0;
private float transYL = 0;
private float scaleXL= 1;
private float scaleYL= 1;


	public static enum MouseInteraction{
		ROT, TRANS, SCALE;
	}
	private MouseInteraction mouseInteraction = MouseInteraction.ROT;
	private float mouseRotStep = 1;
	private float mouseTransStep = 0.02f;
	private float mouseScaleStep = 0.02f;
	
	/** This keeps track of the previous X location of the mouse. */
	int oldMouseX;
	/** This keeps track of the previous Y location of the mouse. */
	int oldMouseY;
	
	/** Whether or not the user is moving the mouse. Id tells which button (1-3). */
	int mouseMoving;
	
	public StereoImageModule(){
		leftImages = new BufferedImage[1];
		rightImages = new BufferedImage[1];
		imageIndex = 0;
		// Placeholder pair of 1x1 images with zero alpha: red for the left eye, blue for the
		// right.
		leftImages[0] = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		leftImages[0].setRGB(0, 0, 0X00FF0000);
		rightImages[0] = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		rightImages[0].setRGB(0, 0, 0X000000FF );
	}

	public StereoImageModule(StereoCamera camera){
		super( camera);
		leftImages = new BufferedImage[1];
		rightImages = new BufferedImage[1];
		imageIndex = 0;
		leftImages[0] = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		leftImages[0].setRGB(0, 0, 0X00FF0000);
		rightImages[0] = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		rightImages[0].setRGB(0, 0, 0X000000FF );
	}
	
	public StereoImageModule(BufferedImage leftImage, BufferedImage rightImage){
		leftImages = new BufferedImage[1];
		rightImages = new BufferedImage[1];
		imageIndex = 0;
		leftImages[0] = leftImage;
		rightImages[0] = rightImage;
	}
	
	public StereoImageModule(BufferedImage[] leftImages, BufferedImage[] rightImages) throws SDDMException{
		// The arrays are stored without copying, so later changes by the caller show up here.
		if(leftImages.length != rightImages.length)
			throw new SDDMException("Stereo image sets aren't the same length for both eyes");
		imageIndex = 0;
		this.leftImages = leftImages;
		this.rightImages = rightImages;
	}

	public StereoImageModule(File leftImage, File rightImage) throws IOException {
		leftImages = new BufferedImage[1];
		rightImages = new BufferedImage[1];
		imageIndex = 0;
		// ImageIO.read returns null when no reader handles the format; that null is stored as is.
		leftImages[0] = ImageIO.read(leftImage);
		rightImages[0] = ImageIO.read(rightImage);
	}

	public StereoImageModule(File[] leftImages, File[] rightImages) throws
			IOException, SDDMException {
		if(leftImages.length != rightImages.length)
			throw new SDDMException("Stereo image sets aren't the same length for both eyes");
		this.leftImages = new BufferedImage[leftImages.length];
		this.rightImages = new BufferedImage[rightImages.length];
		imageIndex = 0;
		for(int i = 0; i < leftImages.length; i++){
			this.leftImages[i] = ImageIO.read(leftImages[i]);
			this.rightImages[i] = ImageIO.read(rightImages[i]);
		}
	}
	
	@Override
	public void init(GL gl) {
		setDisplayListOn(false);
		// Display lists stay off because the bound texture can be replaced on any frame by
		// advance() or the 'd' filter. DECAL mode draws the texture colour in place of the
		// fragment colour.
		gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_DECAL);
		advanceLeft = true;
		advanceRight = true;
	}
	
	@Override
	public void preDraw(GL gl){
		// Both matrices start from identity, so the quad's -1..1 vertices span the whole viewport
		// and translations are in the same units: 2.0 equals the full width or height.
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The calls apply to vertices in reverse order: scale, then rotate, then translate.
		// Rotating about -z makes a positive angle turn clockwise. Scaling z by 0 flattens the
		// quad onto the screen plane. In stereo modes updateCamera has already flipped the camera
		// to the other eye, so the eye just set up is the opposite of isRight().
		if(cam.isRight() != cam.isStereo()){
			gl.glTranslatef(transXR, transYR, 0);
			gl.glRotatef(rotR, 0, 0, -1);
			gl.glScalef(scaleXR, scaleYR, 0);
		}
		else{
			gl.glTranslatef(transXL, transYL, 0);
			gl.glRotatef(rotL, 0, 0, -1);
			gl.glScalef(scaleXL, scaleYL, 0);
		}
	}

	@Override
	public void drawGeometry(GL gl) {
		Texture mainTexture;
		
		boolean onRight = cam.isRight() != cam.isStereo();
		// Each eye uploads its texture only when its advance flag is set, disposing the old one
		// first. Both flags start true, so the first draw of each eye always creates a texture.
		if(onRight){
			if(advanceRight){
				if(rightTexture != null)
					rightTexture.dispose();
				rightTexture = TextureIO.newTexture(rightImages[imageIndex], false);
				advanceRight = false;
			}
			mainTexture = rightTexture;
		}
		else{
			if(advanceLeft){
				if(leftTexture != null)
					leftTexture.dispose();
				leftTexture = TextureIO.newTexture(leftImages[imageIndex], false);
				advanceLeft = false;
			}
			mainTexture = leftTexture;
		}
		
		mainTexture.enable();
		mainTexture.bind();
		TextureCoords tc = mainTexture.getImageTexCoords();
		// Keeps the left and top edges at -1 and 1 and pulls in only the right or bottom edge, so
		// the quad spans 2*maxRight or 2*maxBottom. Example: a 4:3 image (1.333) in a 16:9 viewport
		// (1.778) gives maxRight = 1.333/1.778 = 0.75, a right edge at 0.5. A 2:1 image in a square
		// viewport gives maxBottom = 0.5, a bottom edge at 0.
		if(reshapeToActualImageRatio){
			BufferedImage currImg;
			if(onRight)
				currImg = rightImages[imageIndex];
			else
				currImg = leftImages[imageIndex];

			float maxRight=1.0f;
			float maxBottom=1.0f;
			float imgRatio = (float)currImg.getWidth()/(float)currImg.getHeight();
			int[] vp = new int[4];
			gl.glGetIntegerv(GL.GL_VIEWPORT, vp, 0);
			float viewPortRatio =  (float)vp[2]/(float)vp[3];
			System.err.println("imgr:"+imgRatio + "vpr:"+viewPortRatio);
			if(imgRatio>viewPortRatio){//then bottom compressed
				maxBottom=  viewPortRatio/imgRatio;
			}
			else{
				maxRight = imgRatio/viewPortRatio;
			}
			gl.glBegin(GL.GL_QUADS);
			gl.glTexCoord2f(tc.left(), tc.bottom());
			gl.glVertex2f(-1.0f, 1.0f-2*maxBottom);
			gl.glTexCoord2f(tc.right(), tc.bottom());
			gl.glVertex2f(2*maxRight-1.0f, 1.0f-2*maxBottom);
			gl.glTexCoord2f(tc.right(), tc.top());
			gl.glVertex2f(2*maxRight-1.0f, 1.0f);
			gl.glTexCoord2f(tc.left(), tc.top());
			gl.glVertex2f(-1.0f, 1.0f);
			gl.glEnd();
		}
		else{
			gl.glBegin(GL.GL_QUADS);
			gl.glTexCoord2f(tc.left(), tc.bottom());
			gl.glVertex2f(-1.0f, -1.0f);
			gl.glTexCoord2f(tc.right(), tc.bottom());
			gl.glVertex2f(1.0f, -1.0f);
			gl.glTexCoord2f(tc.right(), tc.top());
			gl.glVertex2f(1.0f, 1.0f);
			gl.glTexCoord2f(tc.left(), tc.top());
			gl.glVertex2f(-1.0f, 1.0f);
			gl.glEnd();
		}
		mainTexture.disable();

		// Advancing only when the camera is set for the left eye next (after the right-eye pass in
		// stereo, after every pass without) means one step per stereo frame rather than one per eye.
		if(advanceOnDisplay && !cam.isRight())
			advance();
	}

	/**
	 * switchMap gives the index of each switch in args, and its value is the next argument. The
	 * single-image switches win. If either single file is missing, both eyes fall back to list
	 * files. A lone single switch has already been removed at that point, so its value is ignored.
	 * Returns null when modName does not match.
	 */
	public static SDDModule makeModuleFromArgs(String modName,
			HashMap<String, Integer> switchMap, String[] args,
			StereoCamera camera) throws ParsingException{
		SDDModule m=null;
		if(modName.matches("si|stereoimage|stereoimages")){
			boolean singleImages = true;
			Integer leftIndx = switchMap.remove("-leftimagefile");
			if(leftIndx==null)
				leftIndx=switchMap.remove("-lif");
			if(leftIndx==null)
				leftIndx=switchMap.remove("-li");
			Integer rightIndx=switchMap.remove("-rightimagefile");
			if(rightIndx==null)
				rightIndx=switchMap.remove("-rif");
			if(rightIndx==null)
				rightIndx=switchMap.remove("-ri");
			if(leftIndx==null || rightIndx==null){
				singleImages=false;
				leftIndx=switchMap.remove("-leftimagefilelist");
				if(leftIndx==null)
					leftIndx=switchMap.remove("-leftimagelist");				
				if(leftIndx==null)
					leftIndx=switchMap.remove("-lil");
				if(leftIndx==null)
					leftIndx=switchMap.remove("-lfl");

				rightIndx=switchMap.remove("-rightimagefilelist");
				if(rightIndx==null)
					rightIndx=switchMap.remove("-rightimagelist");				
				if(rightIndx==null)
					rightIndx=switchMap.remove("-ril");
				if(rightIndx==null)
					rightIndx=switchMap.remove("-rfl");
				if(leftIndx==null || rightIndx==null)
					throw new ParsingException("no images specified for stereo image module");
			}
			File leftFile= new File(args[leftIndx+1]);		
			File rightFile= new File(args[rightIndx+1]);		
			try{
				if(singleImages)
		    		m=new StereoImageModule(leftFile, rightFile);
				else{
		    		leftFile.getParentFile();
		    		rightFile.getParentFile();
					File[] leftFileList = new File[1];
					File[] rightFileList = new File[1];
					ArrayList<File> leftAList = new ArrayList<File>();
					ArrayList<File> rightAList = new ArrayList<File>();
					// Each list file holds one image path per line, and both lists must have the
					// same number of lines.
					LineNumberReader lread = new LineNumberReader(new FileReader(leftFile));
					for(String s = lread.readLine(); s!=null; s = lread.readLine()){
						leftAList.add(new File(s));
					}
					lread.close();
					LineNumberReader rread = new LineNumberReader(new FileReader(rightFile));
					for(String s = rread.readLine(); s!=null; s = rread.readLine()){
						rightAList.add(new File(s));
					}
					rread.close();
					if(leftAList.size() != rightAList.size()){
						throw new ParsingException("File Lists Supplied at command line for Stereo Image Module are not identical lengths");
					}
					leftFileList=leftAList.toArray(leftFileList);
					rightFileList=rightAList.toArray(rightFileList);
			    	m=new StereoImageModule(leftFileList, rightFileList);
				}

			
				Integer aodIndx=switchMap.remove("-aod");
				if(aodIndx==null)
					aodIndx=switchMap.remove("-advanceondisplay");
				if(aodIndx!=null){
					String aodStr = args[aodIndx+1];
					// Only t/true or f/false change the setting; any other value keeps the current
					// one.
					if(aodStr.matches("t|true")){
						((StereoImageModule)m).setAdvanceOnDisplay(true);
					}
					if(aodStr.matches("f|false")){
						((StereoImageModule)m).setAdvanceOnDisplay(false);
					}
				}
			}catch(IOException e){
				throw new ParsingException("IOException loading stereo image modules files:"+e.getMessage(), e);
			}

			m.setCamera(camera);
		}
		return m;
	}
	
	@Override
	public float getMinFeatureSizeHint() {
		if(leftImages==null || rightImages==null)
			return super.getMinFeatureSizeHint();
		// Each image spans the 2-unit quad, so one pixel of the largest side is 2/maxPixels. A
		// 1024-pixel side gives about 0.00195.
		BufferedImage left = leftImages[imageIndex];
		BufferedImage right = rightImages[imageIndex];
		float maxPixels = Math.max(Math.max(left.getHeight(), left.getWidth()),
				Math.max(right.getHeight(), right.getWidth()));
		return 2.0f/maxPixels;
	}
	
	public static String moduleTitle(){
		return "Stereo Image Pair Module";
	}

	@Override
	public StereoImageModuleControlPanel newModuleControlPanel(){
		return new StereoImageModuleControlPanel(this, cam);
	}
	
	public static StereoImageModuleSetupPanel newStartupPanel(){
		return new StereoImageModuleSetupPanel();
	}

	public void setAdvanceOnDisplay(boolean advanceOnDisplay) {
		this.advanceOnDisplay = advanceOnDisplay;
	}

	public boolean isAdvanceOnDisplay() {
		return advanceOnDisplay;
	}
	
	public int getNumOfImagePairs(){
		return leftImages.length;
	}
	
	public void advance(){
		imageIndex++;
		// Wraps to the first pair. Setting both flags makes both eyes reload their textures on the
		// next draw.
		if(imageIndex >= leftImages.length)
			imageIndex = 0;
		advanceRight = true;
		advanceLeft = true;
	}
	
	public void rotate(float degreesToRotate, boolean right){
		if(right)
			rotR+=degreesToRotate;
		else
			rotL+=degreesToRotate;
	}

	public float getRotation(boolean right) {
		if(right)
			return rotR;
		else
			return rotL;
	}

	public void translateX(float screenFractionToTranslate, boolean right){
		if(right)
			transXR+=screenFractionToTranslate;
		else
			transXL+=screenFractionToTranslate;
	}

	public float getXTranslation(boolean right) {
		if(right)
			return transXR;
		else
			return transXL;
	}

	public void translateY(float screenFractionToTranslate, boolean right){
		if(right)
			transYR+=screenFractionToTranslate;
		else
			transYL+=screenFractionToTranslate;
	}

	public float getYTranslation(boolean right) {
		if(right)
			return transYR;
		else
			return transYL;
	}

	public void scaleX(float screenFractionToScale, boolean right){
		if(right)
			scaleXR+=screenFractionToScale;
		else
			scaleXL+=screenFractionToScale;
	}

	public float getXScale(boolean right) {
		if(right)
			return scaleXR;
		else
			return scaleXL;
	}

	public void scaleY(float screenFractionToScale, boolean right){
		if(right)
			scaleYR+=screenFractionToScale;
		else
			scaleYL+=screenFractionToScale;
	}

	public float getYScale(boolean right) {
		if(right)
			return scaleYR;
		else
			return scaleYL;
	}

	public void setReshapeToActualImageRatio(boolean reshapeToActualImageRatio) {
		this.reshapeToActualImageRatio = reshapeToActualImageRatio;
	}

	public boolean isReshapeToActualImageRatio() {
		return reshapeToActualImageRatio;
	}

	public void setMouseRotStep(float mouseRotStep) {
		this.mouseRotStep = mouseRotStep;
	}

	public float getMouseRotStep() {
		return mouseRotStep;
	}

	public void setMouseScaleStep(float mouseScaleStep) {
		this.mouseScaleStep = mouseScaleStep;
	}

	public float getMouseScaleStep() {
		return mouseScaleStep;
	}

	public void setMouseTransStep(float mouseTransStep) {
		this.mouseTransStep = mouseTransStep;
	}

	public float getMouseTransStep() {
		return mouseTransStep;
	}

	public MouseInteraction getMouseInteraction() {
		return mouseInteraction;
	}

	public void setMouseInteraction(MouseInteraction mouseInteraction) {
		this.mouseInteraction = mouseInteraction;
	}

	public int getImageIndex() {
		// With advanceOnDisplay set, advance() runs right after drawing, so the pair on screen is
		// the one before imageIndex (the last pair once imageIndex has wrapped to 0).
		if(advanceOnDisplay)
			return (imageIndex + leftImages.length - 1) % leftImages.length;
		else
			return imageIndex;
	}

	@Override
	public void attachEventListeners(StereoCameraControlFrame frame) {
		super.attachEventListeners(frame);
		
		final StereoCameraControlFrame frameF = frame;
		frame.addKeyListenerToJFrames(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyChar()) {
				case 'a': advance(); frameF.getSecondPanel().moduleSettingsToPanel(StereoImageModule.this); frameF.redisplay(); break;
				case 'd': 
				{
					float factor = 0.5f;
					// Cancel keeps 0.5. A negative answer filters vertically.
					String factorStr = JOptionPane.showInputDialog("What factor should be used for computing differential filter? (1=all filter, 0=no change)?", "0.5");
					try{
						if(factorStr != null)
							factor = Float.parseFloat(factorStr);
					}catch(NumberFormatException ex){
						JOptionPane.showMessageDialog(null, "Not a number: " + factorStr, "Filter Not Applied", JOptionPane.ERROR_MESSAGE);
						break;
					}
					// Filters the current pair in place, so repeated presses compound. The flags
					// then force both textures to re-upload.
					diffFilter(leftImages[imageIndex], factor);
					diffFilter(rightImages[imageIndex], factor);
					recompileDisplayList();
					advanceLeft = true;
					advanceRight = true;
					frameF.redisplay();
					break;
				}
				}
			}
		});
		// first remove all existing mouse listeners from the frame
		for (MouseListener ml : frame.getMouseListeners()) {
			frame.removeMouseListener(ml);
		}
		for (MouseMotionListener mml : frame.getMouseMotionListeners()) {
			frame.removeMouseMotionListener(mml);
		}
		for(MouseWheelListener mwl : frame.getMouseWheelListeners()){
			frame.removeMouseWheelListener(mwl);
		}
		frame.addMouseListenerToJFrames(new MouseAdapter() {
			/** This listens for when the mouse buttons are no longer being pressed
			 * and sets mouseMoving to -1 to indicate that it is not being moved. */
			public void mouseReleased(MouseEvent e){
				mouseMoving = -1;
			}

			/** This listens for when the mouse buttons are being pressed and sets
			 * mouseMoving equal to the button number that is being pressed.
			 */
			public void mousePressed(MouseEvent e){
				oldMouseX = e.getX();
				oldMouseY = e.getY();
				mouseMoving = e.getButton();
			}
		});

		frame.addMouseMotionListenerToJFrames(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent e) {
				super.mouseMoved(e);
			}

			/** Adjusts the image transform (rotation, translation or scale,
			 * depending on mouseInteraction) as the user drags the mouse.
			 *
			 * Button 1 - adjust the left image.
			 * Other buttons - adjust the right image.
			 */
			public void mouseDragged(MouseEvent e){
				int deltaX = e.getX() - oldMouseX;
				int deltaY = e.getY() - oldMouseY;
				// Button 1 edits the left image; any other button edits the right one.
				boolean right = false;
				if(mouseMoving != 1)
					right = true;
				switch(mouseInteraction){
				case ROT:
					// Both axes add together. Dragging 3 right and 2 down rotates by 5 *
					// mouseRotStep degrees.
					rotate((deltaX + deltaY)*mouseRotStep, right);
					break;

				case TRANS:
					translateX(deltaX*mouseTransStep, right);
					// AWT y grows downward while GL y grows upward, so deltaY is negated.
					translateY(-deltaY*mouseTransStep, right);
					break;

				case SCALE:
					scaleX(deltaX*mouseScaleStep, right);
					scaleY(-deltaY*mouseScaleStep, right);
					break;
				
				}
				oldMouseX = e.getX();
				oldMouseY = e.getY();

				frameF.redisplay();				
			}

		});
	}

	/**
	 * Positive factor filters along rows, negative along columns using its absolute value, and
	 * zero does nothing. Each pixel is blended with its positive rise over its unfiltered
	 * predecessor. Example with factor 0.5: R 100 then 160 gives a rise of 60, so the new R is 30
	 * + 80 = 110. The first pixel of each run is left unchanged. Each pixel keeps its alpha.
	 */
	private void diffFilter(BufferedImage img, float factor){
		final boolean horiz;
		if(factor > 0)
			horiz = true;
		else if(factor < 0){
			horiz = false;
			factor *= -1;//negative factor means filtering vertically
		}
		else
			return;//do nothing here
		
		float otherFactor = 1.0f - factor;
		for(int i=0; i<(horiz?img.getHeight():img.getWidth()); i++){
			int lastVal = (horiz? img.getRGB(0, i): img.getRGB(i, 0));
			for(int j=1; j<(horiz?img.getWidth():img.getHeight()); j++){
				int thisVal = (horiz? img.getRGB(j, i): img.getRGB(i, j));
				int lastR = (lastVal>>16)&0xFF;
				int thisR = (thisVal>>16)&0xFF;
				int lastG = (lastVal>>8)&0xFF;
				int thisG = (thisVal>>8)&0xFF;
				int lastB = lastVal&0xFF;
				int thisB = thisVal&0xFF;
				// Keeps the original value, not the filtered one, so the next difference uses
				// unfiltered neighbours.
				lastVal = thisVal;
				lastR = thisR - lastR;
				lastG = thisG - lastG;
				lastB = thisB - lastB;
				lastR = (lastR < 0? 0: lastR);
				lastG = (lastG < 0? 0: lastG);
				lastB = (lastB < 0? 0: lastB);
				thisR = (int) (lastR*factor + thisR*otherFactor);
				thisR = thisR & 0xFF;//mask out probably not necessary, but safety first!
				thisG = (int) (lastG*factor + thisG*otherFactor);
				thisG = thisG & 0xFF;//mask out probably not necessary, but safety first!
				thisB = (int) (lastB*factor + thisB*otherFactor);
				thisB = thisB & 0xFF;//mask out probably not necessary, but safety first!
				if(horiz)
					img.setRGB(j, i, (thisVal & 0xFF000000) + (thisR << 16)
							+ (thisG << 8)
						+ (thisB));
				else
					img.setRGB(i, j, (thisVal & 0xFF000000) + (thisR << 16)
							+ (thisG << 8)
						+ (thisB));

			}
		}
	}

}
