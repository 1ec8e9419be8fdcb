/*
 * Base for animated creatures: a WorldObject that registers as an animated-creature touch target
 * and holds the landscape manager, a follow-player flag, a walk target x and a maximum walking
 * speed for movement code to read.
 */
package com.pelmera.totems;

import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Vector3D;

public class CreatureAnimated extends WorldObject {
	
	protected LandscapesManager m_pLandscapesManager = null;
	protected boolean m_FollowingPlayer = false;
	protected float m_WalkTargetX = 0;
	protected float m_MaxWalkingSpeed = 5.0f;
	
	CreatureAnimated(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, boolean create_design_static_mesh, int landscape_layer, LandscapesManager pLandscapesManager) {
		super(DEBUGLOG_to_use, phoneAbilities, create_design_static_mesh, landscape_layer, 1.0f);
		m_TouchEventTargetType = PlayerVehicle.TARGET_ANIMATED_CREATURE; // - touch event target type: generic creature
		m_pLandscapesManager = pLandscapesManager;
	}
	
	public void setFollowingPlayer(boolean follow_player) {
		m_FollowingPlayer = follow_player;
	}
	public void setWalkTarget(Vector3D target_pos) {
		// Only the x coordinate of the target is kept.
		m_WalkTargetX = target_pos.x;
	}
}
