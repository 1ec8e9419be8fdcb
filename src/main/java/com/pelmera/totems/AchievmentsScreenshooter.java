package com.pelmera.totems;

import android.app.Activity;
import android.graphics.Bitmap;

import com.pelmera.tools.AchievmentsClient;
import com.pelmera.tools.Coords;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.ScreenshotOpenGLES;
import com.pelmera.tools.Tools;

import java.nio.IntBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Photographs a logical area wider than one screen as strips 854 logical units wide, moving the
 * camera for each strip. It then stitches the strips row by row and uploads the result.
 */
public class AchievmentsScreenshooter extends AchievmentsClient {
	
	private LogOutput DebugLogOutput = null;
	private Activity m_ActivityAndContext = null;
	private Coords m_pCamera = null;
	
	private int m_LogicalPhotoAreaWidth = 0; // - full width to photograph, taken in parts
	private static final boolean FILTER_TO_HALF_SIZE = true;
	private int m_CombinedBitmap_Width = 0;
	private int m_CombinedBitmap_Height = 0;
	
	private int PHYSICAL_SCREEN_WIDTH = 0;
	private int PHYSICAL_SCREEN_HEIGHT = 0;
	
	private class AchievmentScreenshotPart {
		public Bitmap part_bitmap = null;
		public float logical_start_x = 0;
		public float logical_size_x = 0;
		// size range: [0,854]
		public AchievmentScreenshotPart(float logical_start_x_to_use_x) {
			logical_start_x = logical_start_x_to_use_x;
			float logical_end_x = logical_start_x+TotemsMain.SCREEN_LOGICAL_WIDTH; 
			if (logical_end_x > m_LogicalPhotoAreaWidth)
				logical_end_x = m_LogicalPhotoAreaWidth;
			logical_size_x = logical_end_x - logical_start_x;
		}
	}
	private int m_CurrentPhotographPart = 0;
	private Vector<AchievmentScreenshotPart> m_PhotographParts = null;
	
	
	
	// ------------------------------------------------------------------------
	public AchievmentsScreenshooter(LogOutput DebugLog, Activity pActivityAndContext, Coords pCamera, Coords deviceReferenceSize, int screen_width, int screen_height) {
		DebugLogOutput = DebugLog;
		m_ActivityAndContext = pActivityAndContext;
		m_pCamera = pCamera;
		
		PHYSICAL_SCREEN_WIDTH = screen_width;
		PHYSICAL_SCREEN_HEIGHT = screen_height;
		
		// The width is rounded up to an even number so that halving it stays exact. For example,
		// 1280 becomes 1281 and then 1282, giving a combined width of 641.
		m_LogicalPhotoAreaWidth = (int)deviceReferenceSize.x+1; 
		if (m_LogicalPhotoAreaWidth%2 != 0) // - had issues with odd logical width => parts were not created just until the end... #FIXME
			m_LogicalPhotoAreaWidth++;
		m_CombinedBitmap_Width = m_LogicalPhotoAreaWidth;
		m_CombinedBitmap_Height = PHYSICAL_SCREEN_HEIGHT;
		
		// The stitched buffer takes whole rows from every part in turn, so each part must have at
		// least this many rows. The width here holds for an 854-pixel-wide screen only;
		// combineAchievmentScreenshot() replaces it by the sum of the parts' widths.
		if (FILTER_TO_HALF_SIZE) {
			m_CombinedBitmap_Width /= 2; 
			m_CombinedBitmap_Height /= 2; 
		}
	}
	
	
	private void logMemory(String comment) {
		DebugLogOutput.log(1, Tools.getMemoryStats()+" ["+comment+"]");
	}
	
	// ------------------------------------------------------------------------
	public boolean orchestrateScreenshots(GL10 gl) throws Exception {
		// - called repeatedly: the first call prepares the parts, each following call takes one part,
		//   the last call combines and uploads them; returns true when completed
		// - the camera is moved to the center of the next part to take
		try {
			boolean completed = false;
			
			if (m_PhotographParts == null) {
				m_CurrentPhotographPart = 0; 
				m_PhotographParts = new Vector<AchievmentsScreenshooter.AchievmentScreenshotPart>();
				// x is an int, so the float step is cast back and parts start at 0, 854, 1708 and
				// so on.
				for (int x=0; x<m_LogicalPhotoAreaWidth; x+=TotemsMain.SCREEN_LOGICAL_WIDTH)
					m_PhotographParts.add(new AchievmentScreenshotPart(x));
				DebugLogOutput.log(1, "orchestrateScreenshots() prepared to take parts:"+m_PhotographParts.size());
			}
			else if (m_CurrentPhotographPart < m_PhotographParts.size())  { 
				takeSubImageScrenshot(gl); 
				m_CurrentPhotographPart++;
			}
			else { 
				combineAchievmentScreenshot(); 
				freeMemory();
				completed = true;
			}
			
			// The camera is centred on the next part, at its start plus 427. This also happens
			// right after preparation, so the first capture is already framed.
			if (m_PhotographParts != null && m_CurrentPhotographPart < m_PhotographParts.size())
				m_pCamera.x = m_PhotographParts.elementAt(m_CurrentPhotographPart).logical_start_x+TotemsMain.SCREEN_LOGICAL_WIDTH/2;
			
			return completed;
		} catch (Exception e) {
			// Any failure drops all parts. The next call then prepares the parts again from the
			// start.
			freeMemory();	
			throw e;
		}
	}
	
	
	

	// ------------------------------------------------------------------------
	private void takeSubImageScrenshot(GL10 gl) throws Exception {
		// This factor maps 854 logical units to the physical screen width. With a 1708-pixel
		// screen the factor is 2, and the 292-unit last part is captured as 584 pixels.
		float logical_to_physical_width_factor = PHYSICAL_SCREEN_WIDTH / TotemsMain.SCREEN_LOGICAL_WIDTH;
		int current_physical_screen_width = (int)(m_PhotographParts.elementAt(m_CurrentPhotographPart).logical_size_x * logical_to_physical_width_factor); // crop width to the part's size
		logMemory("next part:"+m_CurrentPhotographPart+", logical cam x:"+m_pCamera.x+", physical width: "+current_physical_screen_width);
		// The capture always starts at the screen's left edge and covers only the part's width.
		Bitmap newPart = ScreenshotOpenGLES.SavePixels_SlowAndCorrect(0, 0, current_physical_screen_width, PHYSICAL_SCREEN_HEIGHT, gl, true);
		m_PhotographParts.elementAt(m_CurrentPhotographPart).part_bitmap = newPart;
	}
	
	

	// ------------------------------------------------------------------------
	private void combineAchievmentScreenshot() throws Exception {
		logMemory("total parts:"+m_PhotographParts.size());
		// The parts are as wide as the screen captured them, so their widths make the row width.
		m_CombinedBitmap_Width = 0;
		for (int i=0; i<m_PhotographParts.size(); i++)
			m_CombinedBitmap_Width += m_PhotographParts.elementAt(i).part_bitmap.getWidth();
		// IntBuffer.allocate creates an array-backed buffer, so array() below hands its pixels
		// straight to createBitmap. For example, 641x360 is 230760 ints, about 901 KB.
		IntBuffer intbuffer = IntBuffer.allocate(m_CombinedBitmap_Width*m_CombinedBitmap_Height); // - allow 4 bytes per pixel 
		intbuffer.position(0);
		logMemory("combined buffer allocated ~"+(m_CombinedBitmap_Width*m_CombinedBitmap_Height*4/1024)+"KB");
		// - combine parts to one large image buffer, row after row (y!)
		for (int y=0; y<m_CombinedBitmap_Height; y++) {
			for (int i=0; i<m_PhotographParts.size(); i++) {
				Bitmap currentBitmap = m_PhotographParts.elementAt(i).part_bitmap;
				int width = currentBitmap.getWidth();
				int[] pixels = new int[width];
				currentBitmap.getPixels(pixels, 0, width, 0, y, width, 1); // offset, stride, x,y, width, heigth
				intbuffer.put(pixels);
			}
		}
		logMemory("combined buffer filled with "+m_CombinedBitmap_Height+" rows.");
		// - create the large bitmap for upload
		Bitmap combined_bitmap = Bitmap.createBitmap(intbuffer.array(), m_CombinedBitmap_Width, m_CombinedBitmap_Height, Bitmap.Config.ARGB_8888);
		logMemory("combined bitmap created.");
		// Parts are freed before the upload. The caller's later freeMemory call then finds nothing
		// to free.
		freeMemory();
		// - upload combined bitmap 
		AchievmentsClient.takeAndUploadScreenshot(m_ActivityAndContext, DebugLogOutput, null, 0,0,0,0, combined_bitmap, 201/*TASK_UPLOAD_ACHIEVMENT_SCREENSHOT*/);
	}
	
	
	// ------------------------------------------------------------------------
	public void freeMemory() {
		// After the first call the list is null, so repeated calls do nothing.
		if (m_PhotographParts != null) {
			for (int i=0; i<m_PhotographParts.size(); i++)
				if (m_PhotographParts.elementAt(i).part_bitmap != null)
					m_PhotographParts.elementAt(i).part_bitmap.recycle();
			m_PhotographParts.removeAllElements();
			m_PhotographParts = null;
			System.gc();
		}
	}

}
