/*
 * Parses a line-based shape asset into geometry and hands each record to overridable hooks that do
 * nothing here, so a subclass decides what gets built. readShapeFile reads key=value header lines
 * until the first "# part" line and checks the required keys. It then calls prepareMeshes once
 * with the totals and streams triangle, textured triangle, circle and line records to the add
 * hooks. Every coordinate becomes (value - origin) * scale and is written into the three reused
 * Coords fields before the matching hook runs. Any exception is reported through ErrorOutput and
 * the method returns normally, so a caller keeps only the geometry added before the failure.
 */
package com.pelmera.tools;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

//
// uses Sha (Shape) files as base
//
public class ShapeFileReader {

	/**
	 * Scratch points shared by all records: parseTriangle and the circle and line branches
	 * overwrite them for each record, and the same objects are passed to the hooks every time.
	 */
	private Coords pos1 = new Coords(), pos2 = new Coords(), pos3 = new Coords();
	/**
	 * Header offsets subtracted from every x and y before scaling; they stay 0 when the header
	 * omits them.
	 */
	private float origin_x = 0.0f, origin_y = 0.0f;


	protected void readShapeFile ( Context context, String shapeFilename, float external_scale_factor )
	{
		BufferedReader br = null;
		int total_counts;
		boolean version_okay = false;
		int count_of_parts = 0;
		int[] part_counts = null;
		int outline_count = 0;
		// Sentinel meaning no scale key was seen; it is checked once the header loop ends.
		float scale = -1.111f;
		// Stays -1 unless the header loop reaches a "# part" line, which is how a file without a
		// body is detected.
		int current_part = -1;

		try {
			InputStream is;
			try {
				is = context.getAssets().open(shapeFilename, AssetManager.ACCESS_STREAMING);
				br = new BufferedReader(new InputStreamReader(is), 16384);
			}
			catch (IOException ex) {
				new ErrorOutput("ShapeFileReader::readShapeFile()", "FILE NOT FOUND", ex);
				// Rethrown so the outer catch reports the failing filename; the reader is still
				// null, so the finally block has nothing to close.
				throw new Exception(ex);
			}

			String line;
			//read header lines
			while ((line = br.readLine()) != null) {
				if (line.startsWith("# part")) { //exit from here - after this line, prepare meshes and read remaining
					current_part = 0;
					break;
				}
				if (line.startsWith("Sha file")) {
					// The version is read from character index 10 onward, and a value below 2.0
					// aborts the load.
					float version = Float.parseFloat(line.substring(10));
					if (version < 2.0f) {
						throw( new Exception("Expecting Sha file version 2.0 or higher, found: " + version) );
					}
					version_okay = true;
				}
				if (line.startsWith("parts_count")) {
					// The value starts after the 11-character key and one separator, e.g.
					// "parts_count=3" gives 3.
					count_of_parts = Integer.parseInt(line.substring(12), 10);
					if (count_of_parts <= 0 || count_of_parts >= 10) {
						throw( new Exception("Given parts_count not in range (1 to 9) with: " + count_of_parts) );
					}
					part_counts = new int[count_of_parts];
					// -1 marks a part count not read yet, and the check after the header rejects
					// any that remain.
					for (int i = 0; i < count_of_parts; i++) part_counts[i] = -1;
				}
				// Matches "partN_count=" with a single digit N and excludes "parts_count". It
				// indexes part_counts, so "parts_count" must come earlier in the header. Numbers
				// at or above the part count are ignored, and so are shorter lines.
				if (line.startsWith("part") && !line.startsWith("parts") && line.startsWith("_count=", 5)) {
					// The digit after "part" picks the slot, e.g. "part1_count=12" stores 12 in
					// part_counts[1].
					int part_num = Integer.parseInt(line.substring(4, 5), 10);
					if (part_num < part_counts.length) {
						part_counts[part_num] = Integer.parseInt(line.substring(12), 10);
					}
				}
				if (line.startsWith("outline_count")) {
					// Stays 0 when absent and is passed to prepareMeshes as the number of outline
					// lines.
					outline_count = Integer.parseInt(line.substring(14), 10);
				}
				if (line.startsWith("scale")) {
					scale = Float.parseFloat(line.substring(6));
				}

				if (line.startsWith("origin_x")) {
					origin_x = Float.parseFloat(line.substring(9));
				}
				if (line.startsWith("origin_y")) {
					origin_y = Float.parseFloat(line.substring(9));
				}
			}

			if (!version_okay) throw( new Exception("Trying to read 'Sha file' version tag from header, but wasn't found in header!") );
			for (int p = 0; p < count_of_parts; p++) {
				if (part_counts[p] < 0) throw( new Exception("Trying to read 'part" +p+ "_count', but was <0 or wasn't found in header!") );
			}
			if (scale == -1.111f) throw( new Exception("Trying to read 'scale', but wasn't found in header!") );

			if (current_part < 0) throw( new Exception("Trying to read '# part', but wasn't found at end of header!") );
			total_counts = 0;
			for (int i = 0; i < count_of_parts; i++) {
				total_counts += part_counts[i];
			}
			prepareMeshes(total_counts, part_counts, count_of_parts, outline_count);

			// Applied after prepareMeshes and before any coordinate is read, so every point uses
			// the combined factor: origin_x 10, scale 0.5 and factor 2 turn x 14 into (14 - 10) *
			// 1 = 4.
			scale *= external_scale_factor;

			UvCoords uv1 = new UvCoords(), uv2 = new UvCoords(), uv3 = new UvCoords();


			float z_depth = 0.0f;
			// Circle centres get z -1, while triangles and lines use z 0.
			float eye_z_depth = z_depth - 1.0f;

			//PRECOND: position at "# part"-line in shape-file
			int current_count = 0;
			int current_part_count = 0;
			int current_part_start = 0;
			while (true) {
				line = br.readLine();
				if (line == null) break;
				// Checked before each line using the count so far, so a surplus of primitives is
				// only reported once a further line follows them.
				if (current_count > total_counts) {
					throw(new Exception("File does not end when expected after reading number of parts: " + total_counts +". last line read is: "+ line));
				}

				// The header loop already consumed the first "# part" line, so each one met here
				// closes the current part, which must hold at least its declared count before
				// current_part moves on.
				if (line.startsWith("# part")) {
					current_part_count = current_count - current_part_start;
					if (current_part_count < part_counts[current_part]) {
						throw( new Exception("Current part has only " + current_part_count + " parts, but not expectedd " + part_counts[current_part]) );
					}
					current_part_start = current_count;
					current_part++;
				}
				else if (line.startsWith("triangleuv")) {

					// This branch is tested before the "triangle" branch because "triangleuv" also
					// starts with "triangle". Six position lines are followed by six u/v lines.
					parseTriangle(br, scale, z_depth);

					uv1.u = Float.parseFloat(br.readLine());
					uv1.v = Float.parseFloat(br.readLine());
					uv2.u = Float.parseFloat(br.readLine());
					uv2.v = Float.parseFloat(br.readLine());
					uv3.u = Float.parseFloat(br.readLine());
					uv3.v = Float.parseFloat(br.readLine());

					addTriangleUv( pos1, pos2, pos3, uv1, uv2, uv3, current_part);
					current_count++;
				}
				else if (line.startsWith("triangle")) {

					parseTriangle(br, scale, z_depth);

					addTriangle( pos1, pos2, pos3, current_part );
					current_count++;
				}
				else if (line.startsWith("circle")) {
					//circle: count of triangles, radius, center x, center y, start angle, end angle
					int circle_count_of_triangles = Integer.parseInt(br.readLine(), 10);
					float radius = Float.parseFloat(br.readLine());

					pos1.x = (Float.parseFloat(br.readLine()) - origin_x) * scale;
					pos1.y = (Float.parseFloat(br.readLine()) - origin_y) * scale;
					pos1.z = eye_z_depth;

					float starting_angle_degree = Float.parseFloat(br.readLine());
					float ending_angle_degree = Float.parseFloat(br.readLine());

					addCircle( circle_count_of_triangles, pos1, (radius * scale),
							   starting_angle_degree, ending_angle_degree, current_part
							  );
					// A circle counts as its stated number of triangles, so a 12-triangle circle
					// adds 12 toward the part and total checks.
					current_count += circle_count_of_triangles;
				}
				else if (line.startsWith("line")) {
					//line:
					//  pos1.x
					//  pos1.y
					//  pos2.x
					//  pos2.y

					pos1.x = (Float.parseFloat(br.readLine()) - origin_x) * scale;
					pos1.y = (Float.parseFloat(br.readLine()) - origin_y) * scale;
					pos1.z = z_depth;
					pos2.x = (Float.parseFloat(br.readLine()) - origin_x) * scale;
					pos2.y = (Float.parseFloat(br.readLine()) - origin_y) * scale;
					pos2.z = z_depth;

					// Outline lines do not add to current_count, so they are outside the part and
					// total checks.
					addLine( pos1, pos2 );
				}
				else {
					// Any other text, including a blank line, ends the load through the outer
					// catch.
					throw new Exception("Unknown line in file: "+ line);
				}
			}

		} catch (Exception ex) {
			// Parse errors, truncated records (a null line makes parseFloat throw) and hook
			// failures all end here; the exception is reported, not rethrown.
			new ErrorOutput("ShapeFileReader::readShapeFile()", "Error reading shape file at: " + shapeFilename +". Exception.", ex);
		} finally {
			// Closing the reader closes the asset stream too.
			try {
				if (br != null) br.close();
			} catch (IOException ex) {
				// nothing left to release
			}
		}
	}

	/**
	 * Reads six lines as x,y pairs for the three corners in order and maps each to (value -
	 * origin) * scale at the given depth; a missing or non-numeric line throws to the caller.
	 */
	private void parseTriangle (BufferedReader br, float scale, float z_depth) throws NumberFormatException, IOException {
		pos1.x = (Float.parseFloat(br.readLine()) - origin_x) * scale;
		pos1.y = (Float.parseFloat(br.readLine()) - origin_y) * scale;
		pos1.z = z_depth;

		pos2.x = (Float.parseFloat(br.readLine()) - origin_x) * scale;
		pos2.y = (Float.parseFloat(br.readLine()) - origin_y) * scale;
		pos2.z = z_depth;

		pos3.x = (Float.parseFloat(br.readLine()) - origin_x) * scale;
		pos3.y = (Float.parseFloat(br.readLine()) - origin_y) * scale;
		pos3.z = z_depth;
	}


	/**
	 * Called once after the header, before any add hook, with the summed primitive count, per-part
	 * counts, part count and outline count.
	 */
	protected void prepareMeshes (int total_triangles, int[] part_triangle_counts, int count_of_parts, int outline_count) throws Exception { }

	/**
	 * The hooks below run once per record and get the reused scratch points; a circle's centre and
	 * radius arrive already scaled.
	 */
	protected void addTriangleUv (Coords pos1, Coords pos2, Coords pos3, UvCoords uv1, UvCoords uv2, UvCoords uv3, int current_part) throws Exception { }

	protected void addTriangle (Coords pos1, Coords pos2, Coords pos3, int current_part) throws Exception { }

	protected void addCircle ( int circle_count_of_triangles, Coords pos1, float radius,
							   float starting_angle_degree, float ending_angle_degree, int current_part
							 ) throws Exception { }

	protected void addLine (Coords pos1, Coords pos2) throws Exception { }

}
