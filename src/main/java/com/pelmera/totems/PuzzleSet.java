/*
 * Builds three meshes from one shape asset of a puzzle set and hands them out to new puzzle
 * characters and objects. The constructor calls readShapeFile, whose callbacks into prepareMeshes,
 * addTriangle and addCircle create and fill the meshes, and only then converts them to buffers.
 * The character and merged-object meshes receive every triangle and circle. The half-object mesh
 * receives only the plain triangles of part 1. The factory methods share these same meshes and
 * pass on the part boundaries worked out in prepareMeshes.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.BasicMesh;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeFileReader;

public class PuzzleSet extends ShapeFileReader {

	protected BasicMesh m_CharacterMesh = null;
	protected BasicMesh m_MergedObjectMesh = null;
	protected BasicMesh m_HalfObjectMesh = null;
	
	protected LogOutput m_DebugLog=null;
	protected PhoneAbilities m_PhoneAbilities=null;
	
	protected Context m_Context=null;
	protected Font m_pCharacterFont=null;
	protected LandscapesManager m_LandscapesManager=null;
	protected AchievmentsManager m_AchievmentsManager=null;
	
	protected String m_AssetFilename=null;
	/**
	 * Triangle count of part 0, which is where part 1 begins in the merged mesh; stays -1 until
	 * prepareMeshes runs.
	 */
	protected int m_MergeableObjectStartTriangleCount=-1;
	/**
	 * Triangles of parts 0 and 1 together, which is where part 2 begins in the merged mesh.
	 */
	protected int m_MergedEyelessObjectStartTriangleCount=-1;
	
	private int m_PuzzleSetId=-1;
	
	/**
	 * Near-black rather than pure black, used for all triangles and for circles outside part 2.
	 */
	private ColorFloats black = new ColorFloats(0.05f,0.05f,0.05f);
	private ColorFloats white = new ColorFloats(1.f,1.f,1.f);
	
	PuzzleSet(	LogOutput DEBUGLOG_to_use, 
			PhoneAbilities phoneAbilities,
			Context context,
			Font pCharacterFont,		
			AchievmentsManager pAchievmentsManager,
			LandscapesManager pLandscapesManager,
			int puzzle_set_id,
			String asset_filename) {
		
		m_DebugLog = DEBUGLOG_to_use;
		m_PhoneAbilities = phoneAbilities;
		m_Context=context;
		m_pCharacterFont=pCharacterFont;	
		m_AchievmentsManager=pAchievmentsManager;
		m_LandscapesManager=pLandscapesManager;
		m_PuzzleSetId=puzzle_set_id;
		m_AssetFilename=asset_filename;
		readShapeFile(context, "sha_halves_characters/" + m_AssetFilename, 1.f);
				
		// The meshes exist only after prepareMeshes has run during readShapeFile; otherwise this
		// line throws NullPointerException. Buffers are built last, once all faces have been
		// added.
		m_DebugLog.log(2, "PuzzleSet created, Mesh sizes: Char=" + m_CharacterMesh.getVerticesCount() + ", Merged=" + m_MergedObjectMesh.getVerticesCount() + ", Half=" + m_HalfObjectMesh.getVerticesCount());
		m_CharacterMesh.convertArraysToBuffer();
		m_MergedObjectMesh.convertArraysToBuffer();
		m_HalfObjectMesh.convertArraysToBuffer();
	}
	
	public PuzzleCharacter createAndPlaceCharacter(int landscape_layer) throws Exception {
		return new PuzzleCharacter(m_DebugLog, m_PhoneAbilities, m_Context, m_pCharacterFont, m_AchievmentsManager, m_LandscapesManager, m_CharacterMesh, m_AssetFilename, m_PuzzleSetId, landscape_layer);
	}
	
	public PuzzleObject createAndPlaceMergedObject(int landscape_layer) throws Exception {
		// Boundaries are passed as vertex counts, three per triangle: with part counts 10 and 6,
		// part 1 starts at vertex 30 and part 2 at vertex 48.
		return new PuzzleObject(m_DebugLog, m_PhoneAbilities, m_LandscapesManager, m_MergedObjectMesh, m_MergeableObjectStartTriangleCount * 3, m_MergedEyelessObjectStartTriangleCount * 3, m_PuzzleSetId, landscape_layer);
	}
	
	public PuzzleObject createAndPlaceHalfObject(int landscape_layer) throws Exception {
		// The half mesh has no second boundary, so -1 is passed in its place.
		return new PuzzleObject(m_DebugLog, m_PhoneAbilities, m_LandscapesManager, m_HalfObjectMesh, m_HalfObjectMesh.getMaxAppearCount(), -1, m_PuzzleSetId, landscape_layer);
	}
	
	/**
	 * Requires part_triangle_counts to hold at least two entries. The character and merged meshes
	 * are sized for all triangles, and the half mesh only for those of part 1.
	 */
	protected void prepareMeshes(int total_triangles, int[] part_triangle_counts, int count_of_parts, int outline_count) throws Exception {
		m_DebugLog.log(2, "PuzzleSet.prepareMeshes() loaded '" + m_AssetFilename + "' containing " + total_triangles + " triangles in " + count_of_parts + " parts (with " + outline_count + " outlines).");			
		m_CharacterMesh = new BasicMesh(m_DebugLog, m_PhoneAbilities);
		m_CharacterMesh.setupArraysTriangleFaces(total_triangles);
		m_MergedObjectMesh = new BasicMesh(m_DebugLog, m_PhoneAbilities);
		m_MergedObjectMesh.setupArraysTriangleFaces(total_triangles);
		
		m_MergeableObjectStartTriangleCount= part_triangle_counts[0];
		m_MergedEyelessObjectStartTriangleCount = part_triangle_counts[0] + part_triangle_counts[1];
		
		m_HalfObjectMesh = new BasicMesh(m_DebugLog, m_PhoneAbilities);
		m_HalfObjectMesh.setupArraysTriangleFaces(part_triangle_counts[1]);
		
		// A nonzero outline count is reported, but loading carries on.
		if (outline_count > 0) {
			new ErrorOutput("PuzzleSet.prepareMeshes()", "Outlines_Count is expected to be zero. But is given as " + outline_count);
		}
		
	}
	
	protected void addTriangle(Coords pos1, Coords pos2, Coords pos3, int current_part) throws Exception {
		m_CharacterMesh.addTriangleFace_colored(pos1, black, pos2, black, pos3, black);

		m_MergedObjectMesh.addTriangleFace_colored(pos1, black, pos2, black, pos3, black);

		// Only part 1 goes into the half mesh, which matches the capacity reserved for it in
		// prepareMeshes.
		if (current_part == 1)
			m_HalfObjectMesh.addTriangleFace_colored(pos1, black, pos2, black, pos3, black);

	}
	
	protected void addCircle(int circle_count_of_triangles, Coords pos1, float radius, float starting_angle_degree, float ending_angle_degree, int current_part) throws Exception {

		// Circles of part 2 are white and all others near-black; circles never enter the half
		// mesh.
		ColorFloats cur_col = black;
		if (current_part == 2)
			cur_col = white;
		m_CharacterMesh.addTriangledCircle_colored(circle_count_of_triangles, pos1, radius, starting_angle_degree, ending_angle_degree, cur_col, cur_col);

		m_MergedObjectMesh.addTriangledCircle_colored(circle_count_of_triangles, pos1, radius, starting_angle_degree, ending_angle_degree, cur_col, cur_col);

	}
	
}
