/*
 * Builds renderable meshes from a shape asset by overriding the reader's hooks. Triangles and
 * circles go into a BasicMesh colored by part, and lines go into a LineMesh that exists only when
 * the header declares outlines; every point is shifted by m_AppendOffset. The color, plain-UV and
 * reserve setters must be called before initMesh, because the load reads them. initMesh parses the
 * file and converts the arrays to buffers, unless extra triangles were reserved; then the caller
 * adds them and calls convertArray_finalize itself.
 */
package com.pelmera.tools;

import android.content.Context;

//
// uses Sha (Shape) files as base
//
public class ShapeMeshLoader extends ShapeFileReader {

	protected BasicMesh  m_StaticMesh = null;
	protected LineMesh   m_OutlineMesh = null;
	/**
	 * Zero by default so a standalone load is not shifted; the appending initMesh replaces it.
	 */
	protected Coords     m_AppendOffset = new Coords(0.0f,0.0f,0.0f);

	protected ColorFloats m_ColorPart0 = new ColorFloats(0.05f, 0.05f, 0.05f),
					   m_ColorPart1 = new ColorFloats(1.0f, 1.0f, 1.0f),
					   m_ColorPart2 = new ColorFloats(1.0f, 0.75f, 0.0f);

	protected LogOutput m_DebugLog = null;
	protected PhoneAbilities  m_PhoneAbilities = null;

	private boolean m_NoColoredTriangleUvs = false;
	protected int m_AdditionalTriangles = 0;
	/**
	 * Multiplies the file's primitive total when a new mesh is sized.
	 */
	private int m_AdditionalTrianglesFactor = 1;

	
	
	public void setPartColors (ColorFloats part0, ColorFloats part1) {
		m_ColorPart0 = part0;
		m_ColorPart1 = part1;
	}

	//special helper: don't use colors per triangle vertex
	public void prepareNoColoredTriangleUvs () {
		m_NoColoredTriangleUvs = true;
	}

	public void prepareToExtendMesh_NotOutlines ( int space_to_reserve_for_additional_triangles,
												  int factor_for_additional_triangles__1_is_default
												) {
		// A non-zero reservation also stops initMesh from finalizing, leaving the mesh open for
		// more triangles.
		m_AdditionalTriangles = space_to_reserve_for_additional_triangles;
		m_AdditionalTrianglesFactor = factor_for_additional_triangles__1_is_default;
	}

	
	public void initMesh (LogOutput debugLog, PhoneAbilities phoneAbilities, Context context, String asset_filename, float scale,
						  BasicMesh mesh_for_append, Coords append_offset
						 )
	{
		// Setting the mesh first makes prepareMeshes skip creating one, so the file's triangles
		// are added to the given mesh, which is not resized here.
		m_StaticMesh = mesh_for_append;
		m_AppendOffset = append_offset;
		initMesh( debugLog, phoneAbilities, context, asset_filename, scale );
	}

	public void initMesh (LogOutput debugLog, PhoneAbilities phoneAbilities, Context context, String asset_filename, float scale)
	{
		// Stored before reading because prepareMeshes passes them to any mesh it creates.
		m_DebugLog = debugLog;
		m_PhoneAbilities = phoneAbilities;
		readShapeFile( context, asset_filename, scale );

		if (m_AdditionalTriangles == 0) {
			convertArray_finalize();
		}
	}

	public void convertArray_finalize () {
		m_StaticMesh.convertArraysToBuffer();
		if (m_OutlineMesh != null) {
			m_OutlineMesh.convertArraysToBuffer();
		}
	}


	public BasicMesh  getStaticMesh ()  { return m_StaticMesh;  }
	public BasicMesh  getOutlineMesh () { return m_OutlineMesh; }

	@Override
	protected void prepareMeshes (int total_triangles, int[] part_triangle_counts, int count_of_parts, int outline_count )
		throws Exception {
		if (m_StaticMesh == null) {
			m_StaticMesh = new BasicMesh( m_DebugLog, m_PhoneAbilities );
			// Capacity is factor * total + reserve, so 40 file triangles with factor 2 and reserve
			// 10 give 90 slots.
			m_StaticMesh.setupArraysTriangleFaces(m_AdditionalTrianglesFactor * total_triangles + m_AdditionalTriangles);
		}
		// Without a positive outline_count there is no outline mesh, and any line record then
		// fails in addLine.
		if (outline_count > 0) {
			m_OutlineMesh = new LineMesh( m_DebugLog, m_PhoneAbilities );
			m_OutlineMesh.setupArraysLines( outline_count );
		}
	}


	@Override
	protected void addTriangleUv (Coords pos1, Coords pos2, Coords pos3, UvCoords uv1, UvCoords uv2, UvCoords uv3, int current_part)
		throws Exception {
		ColorFloats cur_col = m_ColorPart0;
		// Part 0 takes m_ColorPart0 and every higher part takes m_ColorPart1.
		if (current_part >= 1) cur_col = m_ColorPart1;

		pos1.add( m_AppendOffset );
		pos2.add( m_AppendOffset );
		pos3.add( m_AppendOffset );

		if (!m_NoColoredTriangleUvs) {
			m_StaticMesh.addTriangleFace_colored(
					pos1, cur_col,
					pos2, cur_col,
					pos3, cur_col
			);
		} else {
			m_StaticMesh.addTriangleFace(
					pos1,
					pos2,
					pos3
			);
		}

		// UV coordinates are attached to the last triangle in both branches; only the per-vertex
		// colors are optional.
		m_StaticMesh.addUvCoordsForLastTriangle(uv1.u,uv1.v, uv2.u,uv2.v, uv3.u,uv3.v);
	}

	@Override
	protected void addTriangle (Coords pos1, Coords pos2, Coords pos3, int current_part)
		throws Exception {
		ColorFloats cur_col = m_ColorPart0;
		if (current_part >= 1) cur_col = m_ColorPart1;

		pos1.add( m_AppendOffset );
		pos2.add( m_AppendOffset );
		pos3.add( m_AppendOffset );

		m_StaticMesh.addTriangleFace_colored(
			pos1, cur_col,
			pos2, cur_col,
			pos3, cur_col
		);
	}


	@Override
	protected void addCircle ( int circle_count_of_triangles, Coords pos1, float radius,
							   float starting_angle_degree, float ending_angle_degree, int current_part
							 )
		throws Exception {
		ColorFloats cur_col = m_ColorPart0;
		if (current_part >= 1) cur_col = m_ColorPart1;

		pos1.add( m_AppendOffset );

		// Both color arguments receive the same part color.
		m_StaticMesh.addTriangledCircle_colored(
			circle_count_of_triangles, pos1, radius, starting_angle_degree, ending_angle_degree,
			cur_col, cur_col
		);
	}

	@Override
	protected void addLine (Coords pos1, Coords pos2)
		throws Exception {
		// Reached when the header had no positive outline_count; the exception ends the whole load
		// in readShapeFile.
		if (m_OutlineMesh == null) {
			throw( new Exception("Can't addLine() to OutlineMesh, because Mesh was not created (is null)!") );
		}

		pos1.add( m_AppendOffset );
		pos2.add( m_AppendOffset );

		m_OutlineMesh.addLine( pos1, pos2 );
	}

}
