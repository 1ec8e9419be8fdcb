package com.pelmera.totems;

import com.pelmera.tools.Vector3D;

/** touch analysis result class to hand a triplet of its attributes through one function return value. <br>
 * not to be confused with a "touch pad"...
 */
// ========================================================================
public class TouchResult
// ========================================================================
{

/** same value as WorldObject::m_TouchEventTargetType (duplicated here for convenience). */
public int type = PlayerVehicle.TARGET_NONE;
/** points to the involved WorldObject. */
public WorldObject pObject = null;
/** contains the relevant position of the object having triggered some actions. */
public Vector3D pos;

/**
 * Restores the same defaults as the field initialisers. pos stays null until the caller assigns
 * it.
 */
public TouchResult()
{
	type = PlayerVehicle.TARGET_NONE;
	pObject = null;
}
}
