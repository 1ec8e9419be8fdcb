package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.BasicMesh;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;
import com.pelmera.tools.Vector3D;

import javax.microedition.khronos.opengles.GL10;

/**
 * A task card: one static mesh (light circle, grey background, black rim), a difficulty icon
 * outline mesh and two text labels, eased toward a target position and scale on every draw.
 */
public class TaskCard {
	
	// CONSTANTS
	public static final float OUTOFSCREEN_YPOS = -300;	// where the cards go when hiding
	/**
	 * All sizes below are a base size times SCALE (0.875): 37.5 gives 32.8125, 90 gives 78.75, 140
	 * gives 122.5, 20 gives 17.5.
	 */
	private static final float CIRCLE_Y_OFFCENTER = 32.8125f;
	private static final float X_HALF_SIZE = 78.75f;
	private static final float Y_HALF_SIZE = 122.5f;
	/**
	 * With the corner radius the background reaches x ±96.25 and y ±140; the rim reaches 5.25
	 * further on each side.
	 */
	private static final float BORDER_RADIUS = 17.50f;
	private static final float SCALE = 0.875f;
	
	// static meshes
	protected BasicMesh m_StaticMesh = null; // stores background and border of card
	protected BasicMesh m_StaticIconMesh = null; // stores difficulty icon
	
	// texts
	protected Font.Text m_TextTitle = null;
	protected Font.Text m_TextNumber = null;
	
	// dynamic values that are updated every frame
	private Vector3D m_PositionCurrent = new Vector3D(0, -50, 0);
	private Vector3D m_PositionTarget = new Vector3D(0, -50, 0);
	private float m_ScaleCurrent = 1.1f;
	private float m_ScaleTarget = 1.0f;
	private boolean m_Reached = false;
	private String m_CardId = null;
	/**
	 * Small cards are not enlarged. Touching one enlarges it, touching an enlarged one hides all
	 * cards, and outlines and text are only drawn while this is true.
	 */
	private boolean m_CardEnlarged = true; // needed to see if card is touchable, not reached would otherwise be touched in enlarged view mode
	private String m_ShapeFilename = null; // remember the shape file name for looking up free move objects
	
	// constants for designing mesh
	private int inner_circle_tris = 50;
	private int round_edge_tris = 5;
	/**
	 * Triangles per card layer: 4 corners of 5 triangles plus 10 for the centre and 4 side
	 * rectangles, so 5*4+10 = 30.
	 */
	private int card_shape = round_edge_tris*4 + 10;
	
	// Constructor that creates static meshes and loads coordinate arrays
	public TaskCard(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, Font pFont, String id, int difficulty, String card_sha_filename, String card_text, int card_number, int cards_count) {	
		try {
			// save ID to make it recognizable
			m_CardId = id;
			
			// remember shape filename for free move objects
			m_ShapeFilename = card_sha_filename;

			// load shape which contains everything for this item
			ShapeMeshLoader meshLoader = new ShapeMeshLoader();
			
			int difficulty03_shape_trianglecount = 4*4;
			// The reservation must cover every face added before convertArray_finalize(): 50
			// circle + 2*30 card layers + 16 for the icon shape = 126.
			meshLoader.prepareToExtendMesh_NotOutlines(inner_circle_tris + card_shape*2 + difficulty03_shape_trianglecount, 1);
			meshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, "sha_card_icons/"+m_ShapeFilename, 9.5f*SCALE);
			m_StaticMesh = meshLoader.getStaticMesh();
			
			// Must run after initMesh() has created m_StaticMesh and before the difficulty loader
			// and convertArray_finalize() touch the same mesh.
			designStaticMesh();
			
			// add difficulty icon down below
			ShapeMeshLoader difficultyLoader = new ShapeMeshLoader();
			String difficulty_filename = "sha_misc/difficulty0"+difficulty+".sha";
			// The file name holds a single "0" before the difficulty, e.g. 2 gives
			// "difficulty02.sha" with scale (4+1)*0.875 = 4.375, placed near the lower left
			// corner.
			difficultyLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, difficulty_filename, (4f+0.5f*difficulty)*SCALE, m_StaticMesh, new Coords(-70,-110,0));
			// Only the outline mesh is kept; it is drawn by drawOutlines() in enlarged mode.
			m_StaticIconMesh = difficultyLoader.getOutlineMesh();
			
			// now that everything has been added to the mesh space can be freed
			meshLoader.convertArray_finalize();
			
			// prepare card number string
			String card_number_string = ""+card_number+"/"+cards_count;
	
			// print card text and number onto card
			prepareText(pFont, DEBUGLOG_to_use, phoneAbilities, card_text, card_number_string);
			
		} catch (Exception e) {
			// Any failure is only reported. Fields set before it keep their values and later ones
			// stay null.
			new ErrorOutput("GuiCard::createStaticMesh()", "Exception", e);
		}
	}

	// called by constructor to design static mesh
	private void designStaticMesh() throws Exception {

		// some settings for background shape design
		float inner_circle_radius = X_HALF_SIZE;
		ColorFloats color_border = new ColorFloats(0, 0, 0, 1);
		ColorFloats color_background = new ColorFloats(0.3f, 0.3f, 0.3f, 1);
		ColorFloats color_circle = new ColorFloats(0.9f, 0.9f, 0.9f, 1);
		
		// draw inner circle
		float z_depth_border = 0.75f;
		// Circle, background and rim each sit at their own depth so the overlapping layers stay in
		// a fixed order.
		float z_depth_background = 0.5f;
		float z_depth_circle = 0.25f;
		// The radius equals X_HALF_SIZE, so the circle touches the left and right edges of the
		// background, centred 32.8125 below the card centre.
		Coords circle_center = new Coords(0, -CIRCLE_Y_OFFCENTER , z_depth_circle);
		m_StaticMesh.addTriangledCircle_colored(inner_circle_tris, circle_center , inner_circle_radius, 0, 360, color_circle, color_circle);
		
		// design background
		designStaticMesh_addCard(false, X_HALF_SIZE, Y_HALF_SIZE, z_depth_background, color_background, BORDER_RADIUS, round_edge_tris);
		
		// draw border
		designStaticMesh_addCard(true, X_HALF_SIZE, Y_HALF_SIZE, z_depth_border, color_border, (BORDER_RADIUS+5.25f), round_edge_tris);		
	}

	// designs static mesh like card background or border (set border_only when calling)
	private void designStaticMesh_addCard(boolean border_only, float x_half_size, float y_half_size, float z_depth_background, ColorFloats color_background, float border_radius, int round_edge_tris) throws Exception {
		
		// at first: Center part
		if(border_only==false) {
			// Only the background fills the centre. The rim layer leaves it out because it is
			// covered there and only shows around the edges.
			designStaticMesh_addTriangleRect(-x_half_size, -y_half_size, x_half_size, y_half_size, z_depth_background, color_background);
		}
		
		// then 4 times the border side regions (missing the corners and center because they're in areas overlapped)
		designStaticMesh_addTriangleRect(-x_half_size, -y_half_size - border_radius, x_half_size, -y_half_size, z_depth_background, color_background);
		// Side strips stop at the corners; the quarter circles added next fill those squares.
		designStaticMesh_addTriangleRect(-x_half_size - border_radius, -y_half_size, -x_half_size, y_half_size, z_depth_background, color_background);
		designStaticMesh_addTriangleRect(x_half_size, -y_half_size, x_half_size + border_radius, y_half_size, z_depth_background, color_background);
		designStaticMesh_addTriangleRect(-x_half_size, y_half_size, x_half_size, y_half_size + border_radius, z_depth_background, color_background);
		
		// finally 4 round edges for nicer "modern" look
		designStaticMesh_addRoundEdges(-x_half_size, -y_half_size, x_half_size, y_half_size, z_depth_background, color_background, round_edge_tris, border_radius);
	}

	// called by designStaticMesh() to design rects as 2 triangles
	private void designStaticMesh_addTriangleRect(float left, float top, float right, float bottom, float z_depth, ColorFloats color) throws Exception {
		
		// define points
		Coords left_top = new Coords(left, top, z_depth);
		Coords right_top = new Coords(right, top, z_depth);
		Coords left_bottom = new Coords(left, bottom, z_depth);
		Coords right_bottom = new Coords(right, bottom, z_depth);
		
		// add as 2 triangles 
		m_StaticMesh.addTriangleFace_colored(left_top, color, right_top, color, left_bottom, color);
		m_StaticMesh.addTriangleFace_colored(right_top, color, right_bottom, color, left_bottom, color);
	}

	// called by designStaticMesh_addCard() to design edges as 4 times quarters of circles attached to the right 4 rounded corners 
	private void designStaticMesh_addRoundEdges(float left, float top, float right, float bottom, float z_depth, ColorFloats color, int round_edge_tris, float border_radius) throws Exception {

		// define points
		Coords left_top = new Coords(left, top, z_depth);
		Coords right_top = new Coords(right, top, z_depth);
		Coords left_bottom = new Coords(left, bottom, z_depth);
		Coords right_bottom = new Coords(right, bottom, z_depth);

		// add 4 circle parts around those points
		m_StaticMesh.addTriangledCircle_colored(round_edge_tris, right_top, border_radius, 90, 180, color, color);
		m_StaticMesh.addTriangledCircle_colored(round_edge_tris, right_bottom, border_radius, 0, 90, color, color);
		m_StaticMesh.addTriangledCircle_colored(round_edge_tris, left_bottom, border_radius, 270, 360, color, color);
		m_StaticMesh.addTriangledCircle_colored(round_edge_tris, left_top, border_radius, 180, 270, color, color);		
	}
	
	// typesets title text and card number
	protected void prepareText(Font pFont, LogOutput debugLogOutput, PhoneAbilities phoneAbilities,String card_title, String card_number_string) {
		if(pFont!=null) {
			// create title text
			m_TextTitle = pFont.newText(debugLogOutput, null, phoneAbilities);
			
			// set to fill card caption area
			m_TextTitle.setTextArea(180, 100);
			m_TextTitle.setScale(1.0f);
			// 91.875 is 105*0.875. The title hangs down from here because it is top-aligned.
			m_TextTitle.setPosition(0, 91.875f, 0);
			m_TextTitle.setHorizontalAlign(Font.HorizontalAlign.Center);
			m_TextTitle.setVerticalAlign(Font.VerticalAlign.Top);
			// The flip applies to the next rebuild, so it is set before setText_rebuildingMesh().
			m_TextTitle.flipTextVerticalyForNextRebuild();
			
			// set text to display
			m_TextTitle.setText_rebuildingMesh(card_title);
	
			// create card number text
			m_TextNumber = pFont.newText(debugLogOutput, null, phoneAbilities);
			
			// set to card number area
			m_TextNumber.setTextArea(40, 60);
			m_TextNumber.setScale(0.8f);
			// 86.625 is 99*0.875. The text is right-aligned, so the number ends near the right
			// edge of the background.
			m_TextNumber.setPosition(86.625f, -98f, 0);
			m_TextNumber.setHorizontalAlign(Font.HorizontalAlign.Right);
			m_TextNumber.setVerticalAlign(Font.VerticalAlign.Top);
			m_TextNumber.flipTextVerticalyForNextRebuild();
			
			// set text to display
			m_TextNumber.setText_rebuildingMesh(card_number_string);			
		} else {
			debugLogOutput.log(0,"prepareText() can't prepare, pFont is NULL!");
		}
	}
	
	// tell gui card what it has to do in the world
	public void setNextPositionScaleMode(float x, float y, float scale, boolean card_is_enlarged) {
		// Only x and y change, and the card moves there gradually in draw(). The enlarged flag
		// takes effect at once.
		m_PositionTarget.x = x;
		m_PositionTarget.y = y;
		m_ScaleTarget = scale;
		m_CardEnlarged = card_is_enlarged;
	}
	
	public void setAsReached() {
		m_Reached = true;
	}
	
	public boolean isReached() {
		return m_Reached;
	}
	public boolean isCardEnlargedMode() {
		return m_CardEnlarged;
	}
	
	// returns true if task id is the id of this card
	public boolean isId(String id) {
		// Ids differing only in case count as the same card.
		return m_CardId.equalsIgnoreCase(id);
	}
	
	public boolean checkForTouch(float logical_screen_x, float logical_screen_y) {
		// translate point into card coordinates
		float delta_x = logical_screen_x - m_PositionCurrent.x;
		float delta_y = logical_screen_y - m_PositionCurrent.y;
		// Scale never reaches zero: it starts at 1.1, targets are 1.0, 0.3 or 0.1, and easing only
		// moves part of the way.
		float local_x = delta_x / m_ScaleCurrent;
		float local_y = delta_y / m_ScaleCurrent;
		
		// do real test
		return m_StaticMesh.getBoundingBox().isPointInside(local_x, local_y);
	}	
	
	// draws background and border of card
	public boolean draw(GL10 gl) throws Exception {
		// update position and scale
		m_PositionCurrent.interpolate_linear(m_PositionTarget, 0.15f);
		// Each frame closes 15% of the remaining gap, so the speed depends on the frame rate. E.g.
		// 1.1 toward 1.0 gives 1.085 after one frame.
		m_ScaleCurrent = (1.0f-0.15f) * m_ScaleCurrent + 0.15f * m_ScaleTarget;
		
		// draw static mesh here
		gl.glPushMatrix();
		gl.glTranslatef(m_PositionCurrent.x, m_PositionCurrent.y, m_PositionCurrent.z);
		// Scaling after translating scales the card around its own centre, not the screen origin.
		gl.glScalef(m_ScaleCurrent, m_ScaleCurrent, 1);
		m_StaticMesh.draw(gl);
		TotemsMain.Statistics_increaseDrawCounter(m_StaticMesh.getFacesCount());
		gl.glPopMatrix();

		// False once the card has sunk to y -100 or below, e.g. on its way to OUTOFSCREEN_YPOS.
		// The manager then drops it from the visible list.
		return m_PositionCurrent.y>-100;
	}
	
	// draws outlined icons of card if card is in enlarged mode
	public void drawOutlines(GL10 gl) throws Exception {
		if(m_CardEnlarged==true && m_StaticIconMesh!=null) {
			// draw icon outlines here
			gl.glPushMatrix();
			gl.glTranslatef(m_PositionCurrent.x, m_PositionCurrent.y, m_PositionCurrent.z);
			gl.glScalef(m_ScaleCurrent, m_ScaleCurrent, 1);
			m_StaticIconMesh.draw(gl);
			TotemsMain.Statistics_increaseDrawCounter(m_StaticIconMesh.getFacesCount());
			gl.glPopMatrix();
		} // enlarged mode		
	}
	
	public void drawTexturedTransparentText(GL10 gl) throws Exception {
		if(m_CardEnlarged==true) {
			// font
			gl.glPushMatrix();
			gl.glTranslatef(m_PositionCurrent.x, m_PositionCurrent.y, m_PositionCurrent.z);
			gl.glScalef(m_ScaleCurrent, m_ScaleCurrent, 1.0f);
			// White, so the current colour left by earlier drawing does not tint the text.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			m_TextTitle.render(gl);
			TotemsMain.Statistics_increaseDrawCounter(m_TextTitle.getFontMeshFacesCount());	
			m_TextNumber.render(gl);
			TotemsMain.Statistics_increaseDrawCounter(m_TextNumber.getFontMeshFacesCount());
			gl.glPopMatrix();
		}
	}
	
	// getter for shape file name needed to instantiate free move objects for totems that are solved
	public String getShapeFilename() {
		return m_ShapeFilename;
	}
}
