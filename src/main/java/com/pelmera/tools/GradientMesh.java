package com.pelmera.tools;

/**
 * One quad from x1,y1 to x2,y2 at depth z, coloured color_y1 along its y1 edge and color_y2 along
 * its y2 edge (the colours are copied). Built completely by the constructor.
 */
public class GradientMesh extends BasicMesh
{
	public GradientMesh(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, float x1, float x2, float y1, float y2, float z, ColorFloats color_y1, ColorFloats color_y2) throws Exception
	{
		super(DEBUGLOG_to_use, phoneAbilities);
		setupArraysQuadFaces(1);
		// stored vertex order: x1,y2 / x1,y1 / x2,y2 / x2,y1
		addHeightfieldQuad(x1, x2, y1, y1, y2, y2, z);
		// addColorsForLastQuad() gives the third stored vertex the fourth colour and the other way round
		addColorsForLastQuad(color_y2, color_y1, color_y1, color_y2);
		convertArraysToBuffer();
	}
};
