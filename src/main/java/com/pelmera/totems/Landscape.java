package com.pelmera.totems;

import com.pelmera.tools.BasicMesh;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.HSLcolor;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector2D;

import javax.microedition.khronos.opengles.GL10;

public class Landscape {
	private BasicMesh m_Mesh = null;//2D landscape mesh
	private BasicMesh m_GrassMesh = null;//2D layer of triangles mimicking grass
	
	static final float LANDSCAPE_MAX_HEIGHT = 480;//tune depending on the other viewport and static projection parameters!
	
	public static final int LANDSCAPE_STEPPING = 14;//distance between abstract ground elements in screenspace
	static final int LANDSCAPE_WIDTH_ELEMENTS = 442;//elements around to the left/right from the center of screen (ticker position)
	public static final int LANDSCAPE_WIDTH_SCREENSPACE = LANDSCAPE_WIDTH_ELEMENTS*LANDSCAPE_STEPPING;
	
	/* holds the current layer of the landscape, also defines which color is selected by setting m_CurrentColorIndex */
	private HSLcolor[] m_LayerColors = null;
	private int m_CurrentColorIndex = 0;
	
	/* defines each elements abstract ground height (in screenspace), referenced from the viewports bottom
	   x elements are to the right from the center of screen */
	public float[] ground_abstract_height = new float[LANDSCAPE_WIDTH_ELEMENTS];
	//---------------------------------------------------------------------------------------------------------
	
	Landscape(int initial_plan){
		updateDepth(initial_plan);
		randomizeLandscape();
	}
	public void onResume(){
		// Throws if doneModifyingGround_setupMesh has not run yet, since m_Mesh is still null.
		m_Mesh.onResume();//pass onResume all the way to BasicMesh
		if(m_GrassMesh != null){
			m_GrassMesh.onResume();
		}
	}
	
	public HSLcolor getCurrentColor(){
		// m_LayerColors stays null until setNewColors is called.
		return m_LayerColors[m_CurrentColorIndex];
	}

	/* get some brand new gradients to start with... */
	public void setNewColors(HSLcolor[] landscapeColors){
		m_LayerColors = landscapeColors;
	}

	/* depth move (jump between layers of the landscape on z-axis) */
	public void updateDepth(int plan){
		m_CurrentColorIndex = plan;
	}

	void doneModifyingGround_setupMesh(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities){
		//builds the mesh from ground_abstract_height
		//also replaces the old mesh in case doneModifyingGround_setupMesh() is called more than once
		m_Mesh = new BasicMesh(DEBUGLOG_to_use, phoneAbilities);
		// Failures are only reported here, and m_Mesh has already been replaced, so the new mesh
		// may be only partly built.
		try {
			convertLandscapeToMesh();
		} catch (Exception e) {
			new ErrorOutput("Landscape::doneModifyingGround_setupMesh()", "Exception when calling convertLandscapeToMesh() ", e);
		}
	}

	private void randomizeLandscape(){
		//attention, the minimum will always be 160
		float groundDerivative = 0.0f;
		final float ROLL_FACTOR = 0.5f;
		float secondGroundDerivative = Tools.random(0f, ROLL_FACTOR);
		/* output ground */
		float[] temp_highres_ground_height = new float[LANDSCAPE_WIDTH_ELEMENTS*LANDSCAPE_STEPPING];
		//Ground is defined by abstract height. It's a number of multiple linear lines.

		//seed value (gets overwritten by the highres pass)
		temp_highres_ground_height[LANDSCAPE_WIDTH_ELEMENTS - 1] = 694.0f;

		int i;

		//highres pass
		final float roll_blend_speed = 0.01f;
		final float blend_out_divisor = 4800.0f;//pulls the ground back towards 320

		for(i = 0; i<temp_highres_ground_height.length; i++){

			//curves
			secondGroundDerivative = Tools.clamp(Tools.random(-roll_blend_speed, roll_blend_speed) + secondGroundDerivative, 0.0f, ROLL_FACTOR);
			// The slope does a random walk within [-1, 1]. Its step size is itself a random walk
			// within [0, 0.5].
			groundDerivative = Tools.clamp(Tools.random(-secondGroundDerivative, secondGroundDerivative) + groundDerivative, -1.0f, 1.0f);
			
			// Pulls the slope back towards height 320, judged from the previous sample. For
			// example, at 480 this adds (320-480)/4800 = -0.033 per sample. At i = 0 the wrapped
			// previous sample is the still-zero last entry, so the first height is clamped up to
			// 160.
			groundDerivative += (320.0f - temp_highres_ground_height[(i + temp_highres_ground_height.length - 1)%temp_highres_ground_height.length])/blend_out_divisor;

			temp_highres_ground_height[i] = Tools.clamp(temp_highres_ground_height[(i + temp_highres_ground_height.length - 1)%temp_highres_ground_height.length]
			                                                                                      + groundDerivative, 160.0f, LANDSCAPE_MAX_HEIGHT);
		}
		//second pass: continue around the wrap until the end meets the start smoothly
		i = temp_highres_ground_height.length - 1;
		// Keeps walking past the end, wrapping to index 0 and rewriting the start, until the last
		// written sample is within 1 of the sample after it. This makes the high-res ground join
		// seamlessly so the mesh can tile.
		while(Math.abs(temp_highres_ground_height[i] - temp_highres_ground_height[(i+1)%temp_highres_ground_height.length]) > 1){
			i = (i+1)%temp_highres_ground_height.length;

			secondGroundDerivative = Tools.clamp(Tools.random(-roll_blend_speed, roll_blend_speed) + secondGroundDerivative, 0.0f, ROLL_FACTOR);
			groundDerivative = Tools.clamp(Tools.random(-secondGroundDerivative, secondGroundDerivative) + groundDerivative, -1.0f, 1.0f);

			groundDerivative += (320.0f - temp_highres_ground_height[(i + temp_highres_ground_height.length - 1)%temp_highres_ground_height.length])/blend_out_divisor;

			temp_highres_ground_height[i] = Tools.clamp(temp_highres_ground_height[(i + temp_highres_ground_height.length - 1)%temp_highres_ground_height.length]
			                                                                                      + groundDerivative, 160.0f, LANDSCAPE_MAX_HEIGHT);
		}

		//Now downscale ground to LANDSCAPE_STEPPING
		final int SAMPLING = 2;//step between the averaged input samples of each output index
		// Integer division gives 14/2 = 7, the number of samples per element, taken at offsets 0,
		// 2, ..., 12.
		float sample_count = LANDSCAPE_STEPPING/SAMPLING;

		for(int lo_i = 0; lo_i < ground_abstract_height.length; lo_i++){
			ground_abstract_height[lo_i] = 0;
			for(int hi_offset = 0; hi_offset < LANDSCAPE_STEPPING; hi_offset+=SAMPLING){
				// The highest index read is 441*14+12 = 6186, inside the 6188 high-res samples.
				ground_abstract_height[lo_i] += temp_highres_ground_height[lo_i*LANDSCAPE_STEPPING + hi_offset];
			}

			ground_abstract_height[lo_i] /= sample_count;
		}
	}


	private void convertLandscapeToMesh() throws Exception {
		//each y-layer of the landscape will be of constant depth!

		m_Mesh.setupArraysQuadFaces(LANDSCAPE_WIDTH_ELEMENTS);
		float y_ground = 960.0f;
		float z_depth = 1.5f;
		for(int x = 0; x < LANDSCAPE_WIDTH_ELEMENTS; x++){
			//build surface from here to the right!
			m_Mesh.addHeightfieldQuad(x*LANDSCAPE_STEPPING, (x+1)*LANDSCAPE_STEPPING, ground_abstract_height[x],
					ground_abstract_height[(x+1)%LANDSCAPE_WIDTH_ELEMENTS], y_ground, y_ground, z_depth);
		}

		//create AndroidOpenGL buffers for drawing...
		m_Mesh.convertArraysToBuffer();
	}



	public void draw(GL10 gl, Coords camera, int current_plan_id_zero_based) throws Exception{
		float scale = LandscapesManager.calculateScale(current_plan_id_zero_based);
		float translate_x = -camera.x;
		float translate_y = -camera.y;
		float translate_z = LandscapesManager.calculateZdepth(current_plan_id_zero_based);
		
		
		// Resets the matrix so the transforms of earlier draws do not accumulate.
		gl.glLoadIdentity();
		gl.glScalef(scale, scale, 1);
		gl.glTranslatef(translate_x, translate_y, translate_z);

		// Overwrites any index set through updateDepth, so m_LayerColors must hold an entry for
		// every landscape order.
		updateDepth(LandscapesManager.getLandscapeOrderFromId(current_plan_id_zero_based));//for material colors!

		ColorFloats color = m_LayerColors[m_CurrentColorIndex].convertToRGB();
		gl.glColor4f(color.red, color.green, color.blue, 0.5f);
		m_Mesh.draw(gl);
		TotemsMain.Statistics_increaseDrawCounter(m_Mesh.getFacesCount());//just add to the statistics...
		if(m_GrassMesh != null){
			m_GrassMesh.draw(gl);
			TotemsMain.Statistics_increaseDrawCounter(m_GrassMesh.getFacesCount());//just add to the statistics...
		}

		// Only one extra copy is drawn per frame, shifted by a full mesh width. This second
		// translate adds to the first, so the shift is in unscaled mesh units.
		if(translate_x*scale > -427.0f){
			//this is the case if the meshs left boundary is before the screens left boundary. Then we have to repeat our mesh!
			//We just have to move the current mesh by the mesh width, that is Landscape.LANDSCAPE_WIDTH_SCREENSPACE!

			gl.glTranslatef(-LANDSCAPE_WIDTH_SCREENSPACE, 0, 0);//our mesh width is LANDSCAPE_WIDTH_SCREENSPACE
			m_Mesh.draw(gl);
			TotemsMain.Statistics_increaseDrawCounter(m_Mesh.getFacesCount());//just add to the statistics...
			if(m_GrassMesh != null){
				m_GrassMesh.draw(gl);
				TotemsMain.Statistics_increaseDrawCounter(m_GrassMesh.getFacesCount());//just add to the statistics...
			}
		}else{
			if((translate_x + LANDSCAPE_WIDTH_SCREENSPACE)*scale < 427.0f){
				//this is the case if the meshs right boundary is before the screens right boundary
				//so we move mesh to the right!

				gl.glTranslatef(LANDSCAPE_WIDTH_SCREENSPACE, 0, 0);//our mesh width is LANDSCAPE_WIDTH_SCREENSPACE
				m_Mesh.draw(gl);
				TotemsMain.Statistics_increaseDrawCounter(m_Mesh.getFacesCount());//just add to the statistics...
				if(m_GrassMesh != null){
					m_GrassMesh.draw(gl);
					TotemsMain.Statistics_increaseDrawCounter(m_GrassMesh.getFacesCount());//just add to the statistics...
				}
			}
		}
		
	}

	public float getGroundHeight(float x) throws Exception{
		//Note: Ground is linear between elements
		if(x < 0){
			throw new Exception("Landscape.getGroundHeight() given x: " + x + " is out of range [0, " + LANDSCAPE_WIDTH_SCREENSPACE + '['
					+ "!");
		}else if(x >= LANDSCAPE_WIDTH_SCREENSPACE){
			throw new Exception("Landscape.getGroundHeight() given x: " + x + " is out of range [0, " + LANDSCAPE_WIDTH_SCREENSPACE + '['
					+ "!");
		}else{
			float between = x/LANDSCAPE_STEPPING;
			int left = (int)between;
			int right = left + 1;
			between -= left;


			if(right >= LANDSCAPE_WIDTH_ELEMENTS){
				right = 0;
			}

			// The element after the last one wraps to 0. For example, x = 20 gives left 1, right 2
			// and a blend factor of 0.43.
			return ground_abstract_height[left]*(1-between) + ground_abstract_height[right]*(between);

		}		
	}

	private float getGroundNormalX(float x) throws Exception{
		//height difference between the element left of x and the element right of it
		if(x < 0){
			throw new Exception("Landscape.getGroundHeight() given x: " + x + " is out of range [0, " + LANDSCAPE_WIDTH_SCREENSPACE + '['
					+ "!");
		}else if(x >= LANDSCAPE_WIDTH_SCREENSPACE){
			throw new Exception("Landscape.getGroundHeight() given x: " + x + " is out of range [0, " + LANDSCAPE_WIDTH_SCREENSPACE + '['
					+ "!");
		}else{
			int left = (int)(x/LANDSCAPE_STEPPING);
			int right = left + 1;
			left = Tools.array_modulo(left, LANDSCAPE_WIDTH_ELEMENTS);
			right = Tools.array_modulo(right, LANDSCAPE_WIDTH_ELEMENTS);
			
			// Raw difference left minus right, not normalized. Paired with y = LANDSCAPE_STEPPING,
			// it gives (-dy, 14), which is perpendicular to the ground segment (14, dy).
			return (ground_abstract_height[left] - ground_abstract_height[right]);
		}
	}
	public float getGroundNormalAngle(float x, boolean smoothed) throws Exception{
		//holds the ground angle at the target x position in degrees
		//the angle will be in the range [-180 -> 180]
		if(x < 0){
			throw new Exception("Landscape.getGroundHeight() given x: " + x + " is out of range [0, " + LANDSCAPE_WIDTH_SCREENSPACE + '['
					+ "!");
		}else if(x >= LANDSCAPE_WIDTH_SCREENSPACE){
			throw new Exception("Landscape.getGroundHeight() given x: " + x + " is out of range [0, " + LANDSCAPE_WIDTH_SCREENSPACE + '['
					+ "!");
		}else{
			float between = x/LANDSCAPE_STEPPING;
			int left = (int)between;
			int right = left + 1;
			between -= left;
			left = Tools.array_modulo(left, LANDSCAPE_WIDTH_ELEMENTS);
			right = Tools.array_modulo(right, LANDSCAPE_WIDTH_ELEMENTS);
			
			// The run of 14 is always positive, so the result lies strictly between -90 and 90
			// degrees.
			float current_angle = (float)Math.atan2(ground_abstract_height[right] - ground_abstract_height[left], LANDSCAPE_STEPPING)/(float)Math.PI*180.0f;
			if(smoothed){
				
				// Blends with the neighbouring segment on the nearer side. The weight of
				// current_angle runs from 0.5 at a segment edge to 1.0 at its middle. For example,
				// between = 0.2 gives 0.7 current and 0.3 other.
				if(between < 0.5f){
					left--;
					right--;
				}else{
					left++;
					right++;
				}
				
				left = Tools.array_modulo(left, LANDSCAPE_WIDTH_ELEMENTS);
				right = Tools.array_modulo(right, LANDSCAPE_WIDTH_ELEMENTS);
				float other_angle = (float)Math.atan2(ground_abstract_height[right] - ground_abstract_height[left], LANDSCAPE_STEPPING)/(float)Math.PI*180.0f;
				//linear blending between current_angle and next_angle
				if(between < 0.5f){
					between = 0.5f + between;
					current_angle = between*current_angle + (1.0f - between)*other_angle;
				}else{
					between = between - 0.5f;
					current_angle = between*other_angle + (1.0f - between)*current_angle;
				}
				
			}
			
			return current_angle;
		}
	}


	public void fitLandscape_slopeBase(float boundingBoxMin_x, float boundingBoxMax_x, float ground_y, float base_height){
		// Elements start_x to end_x inclusive are set to ground_y, with indices wrapping around
		// the ring. The ground array changes only in memory; the mesh reflects it after
		// doneModifyingGround_setupMesh.
		int start_x = (int)(boundingBoxMin_x/LANDSCAPE_STEPPING);
		int end_x = (int)(boundingBoxMax_x/LANDSCAPE_STEPPING) + 1;
		int x;
		
		for(x = start_x; x <= end_x; x++){
			ground_abstract_height[Tools.array_modulo(x, LANDSCAPE_WIDTH_ELEMENTS)] = ground_y;
		}
		// The ramp length on each side is 1.2 times the box width, in elements. For example, a
		// width of 70 gives (int)(84/14) = 6 elements.
		int slope_size = (int)((boundingBoxMax_x - boundingBoxMin_x)*1.2f/LANDSCAPE_STEPPING);
		
		int start_slope = start_x - slope_size;
		int end_slope = end_x + slope_size;
		
		float slope_top_height = ground_y + base_height;
		float slope_power;
		float old_ground;
		// Blends from the old ground at start_slope up to ground_y + base_height next to the flat
		// part. This leaves the flat part base_height below the ramp tops.
		for(x = start_slope; x < start_x; x++){
			slope_power = x - start_slope;//from start_slope to start_x
			slope_power /= (start_x - start_slope);
			old_ground = ground_abstract_height[Tools.array_modulo(x, LANDSCAPE_WIDTH_ELEMENTS)]*(1.0f - slope_power);
			ground_abstract_height[Tools.array_modulo(x, LANDSCAPE_WIDTH_ELEMENTS)] = slope_power*slope_top_height + old_ground;
		}
		// Mirrors the left ramp: full slope_top_height next to end_x, fading to the old ground at
		// end_slope.
		for(x = end_x + 1; x <= end_slope; x++){
			slope_power = x - end_x;
			slope_power /= (end_slope - end_x);
			old_ground = ground_abstract_height[Tools.array_modulo(x, LANDSCAPE_WIDTH_ELEMENTS)]*slope_power;
			ground_abstract_height[Tools.array_modulo(x, LANDSCAPE_WIDTH_ELEMENTS)] = (1.0f - slope_power)*slope_top_height + old_ground;
		}
	}
	public void createGrasDecoLayer() throws Exception {
		//each y-layer of the landscape will be of constant depth!
		//target size is LANDSCAPE_WIDTH_SCREENSPACE wide (like world space!)
	
		m_GrassMesh = new BasicMesh(m_Mesh.DebugLogOutput, m_Mesh.m_PhoneAbilities);
		//3 triangle faces per blade
		int grass_face_count = 12375;
		
		m_GrassMesh.setupArraysTriangleFaces(grass_face_count);
	
		//now fill up the grass mesh
	
		//a blade is built from two points on the ground, moved along their (up-blended) ground normals,
		//plus a tip above the middle of the moved points.
	
		Vector2D UP_NORMAL = new Vector2D(0,1);
		Vector2D normal1 = new Vector2D(0,LANDSCAPE_STEPPING);
		Vector2D normal2 = new Vector2D(0,LANDSCAPE_STEPPING);
		
		float current_blade_width;
		float current_blade_length;
		float next_distance;
		// The compound += truncates the sum back to int, and next_distance is at least 2.5, so x
		// advances at least 2. That gives at most 3094 blades, or 9282 faces, which stays within
		// grass_face_count.
		for(int x = 0; x < LANDSCAPE_WIDTH_SCREENSPACE; x+= next_distance){
			current_blade_width = Tools.random(2.5f, 4.5f);
			current_blade_length = Tools.random(6f, 15f);
			normal1.y = LANDSCAPE_STEPPING;
			normal2.y = LANDSCAPE_STEPPING;
			/* always build left-right: */
			float x1 = x;//window and therefore ground-left
			float x2 = x + current_blade_width;//window and therefore ground-right
			// x2 can run past the landscape width, so both positions are wrapped before lookup.
			float y1 = getGroundHeight(Tools.array_modulo_float(x1, LANDSCAPE_WIDTH_SCREENSPACE));
			float y2 = getGroundHeight(Tools.array_modulo_float(x2, LANDSCAPE_WIDTH_SCREENSPACE));
			
			normal1.x = getGroundNormalX(Tools.array_modulo_float(x1, LANDSCAPE_WIDTH_SCREENSPACE));
			normal2.x = getGroundNormalX(Tools.array_modulo_float(x2, LANDSCAPE_WIDTH_SCREENSPACE));

			normal1.normalize();
			normal2.normalize();
			
			//less flat:
			normal1.interpolate_linear(UP_NORMAL, 0.5f);
			normal2.interpolate_linear(UP_NORMAL, 0.5f);
			
			float x3 = (x1 - normal1.x*current_blade_length);
			float y3 = (y1 - normal1.y*current_blade_length);
			float x4 = (x2 - normal2.x*current_blade_length);
			float y4 = (y2 - normal2.y*current_blade_length);
			
			//+correct middle
			float x34 = (x3 + x4)/2;
			float y34 = (y3 + y4)/2;
			
			// Pulls both upper points 25% towards their midpoint, narrowing the top of the blade.
			x3 = 0.75f*x3 + 0.25f*x34;
			y3 = 0.75f*y3 + 0.25f*y34;
			x4 = 0.75f*x4 + 0.25f*x34;
			y4 = 0.75f*y4 + 0.25f*y34;
			
			//create blade:
			m_GrassMesh.addTriangleFace_Zflat(x1, y1, x3, y3, x2, y2, 1.5f);
			m_GrassMesh.addTriangleFace_Zflat(x2, y2, x3, y3, x4, y4, 1.5f);
			normal1.interpolate_linear(normal2, 0.5f);
			normal1.interpolate_linear(UP_NORMAL, 0.5f);
			// The tip sits above the midpoint, along the two normals averaged and then blended
			// halfway to straight up.
			x1 = (x3+x4)/2 - normal1.x*current_blade_length;
			y1 = (y3+y4)/2 - normal1.y*current_blade_length;
			m_GrassMesh.addTriangleFace_Zflat(x4, y4, x3, y3, x1, y1, 1.5f);
	
			next_distance = current_blade_width + Tools.random(0f, 1f);
		}
		//create AndroidOpenGL buffers for drawing...
		m_GrassMesh.convertArraysToBuffer();
	
	}	

}
