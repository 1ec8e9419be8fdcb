package com.pelmera.totems;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.StopWatch;
import com.pelmera.tools.Vector3D;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Owns every WorldObject. draw drops finished objects, draws the plain ones, then draws objects
 * with visible text last so their text lies on top.
 */
public class WorldObjectsManager {

	Vector<WorldObject> m_WorldObjects = new Vector<WorldObject>();
	LandscapesManager m_pLandscapesManager = null;
	SimpleStateManager m_pSimpleStateManager = null;
	int m_DrawnCount = 0;
	boolean m_DisableAutomaticColors = false;
	ColorFloats landscape_color = new ColorFloats(0.0f, 0.0f, 0.0f, 1.0f);

	WorldObjectsManager(LandscapesManager pLandscapesManager, SimpleStateManager pSimpleStateManager) {
		m_pLandscapesManager = pLandscapesManager;
		m_pSimpleStateManager = pSimpleStateManager;
	}

	public int getObjectCount() {
		return m_WorldObjects.size();
	}

	public boolean isEmpty() {
		return m_WorldObjects.size() == 0;
	}

	public void removeAllElements() {
		m_WorldObjects.removeAllElements();
	}

	// can be used, but is usually only needed with one model per mesh --> models can set themselves
	// in this case no automatical colorising at all will be done, you MUST call enable/disableColors self (with set
	// right colors) if you use this
	protected void disableAutomaticColors_haveObjectsHandleIt() {
		m_DisableAutomaticColors = true;
	}

	protected int add(WorldObject new_object) {
		// position is needed to access WorldObject afterwards
		int pos = m_WorldObjects.size();
		m_WorldObjects.add(new_object);
		return pos;
	}

	// delete the exact same WorldObject by pointer
	protected int removeObject(WorldObject wrldobj_to_remove_from_list, boolean wait_for_dissolve) {
		for (int i = 0; i < m_WorldObjects.size(); i++) {
			if (m_WorldObjects.elementAt(i) == wrldobj_to_remove_from_list) {
				if (wait_for_dissolve)
					m_WorldObjects.elementAt(i).setDissolveThenRemove();
				else
					m_WorldObjects.remove(i);
				break;
			}
		}
		return m_WorldObjects.size();
	}

	/**
	 * The first match in list order wins.
	 */
	public WorldObject getObjectAtPoint_Xonly(int landscape_layer_id_zero_based, float pos_x, float range) {
		for (int i = 0; i < m_WorldObjects.size(); i++) {
			if (m_WorldObjects.elementAt(i).getCurrentLandscapeLayerId() == landscape_layer_id_zero_based
					&& m_WorldObjects.elementAt(i).isPointInside_Xonly(pos_x, range)) {
				return m_WorldObjects.elementAt(i);
			}
		}
		return null;
	}

	public void onResume() {
		for (int i = 0; i < m_WorldObjects.size(); i++) {
			m_WorldObjects.elementAt(i).onResume();
		}
	}

	public void setupMeshes(GL10 gl) {
		for (int i = 0; i < m_WorldObjects.size(); i++) {
			m_WorldObjects.elementAt(i).setupMesh(gl);
		}
	}

	public TouchResult checkForTouch(Coords camera, float screen_x, float screen_y, int current_player_layer_id) {
		Vector3D screen_touch_pos = new Vector3D(screen_x, screen_y, 0.0f);
		// TODO: may go away, giving screen coordinates plus only one processing in the method-that does the job
		for (int i = 0; i < m_WorldObjects.size(); i++) {
			// The first touchable hit in list order wins. Its type is taken from the z of the
			// transformed target.
			if (m_WorldObjects.elementAt(i).isTouchable(current_player_layer_id)
					&& m_WorldObjects.elementAt(i).checkIfTouched(camera, screen_touch_pos, 30.0f)) {
				TouchResult target = new TouchResult();
				Vector3D result = m_WorldObjects.elementAt(i).getTouchEventTarget_transformedToScreenSpace(camera);
				target.pos = LandscapesManager.transformScreenSpaceToLayer0(result, camera);
				target.type = (int) target.pos.z;
				target.pObject = m_WorldObjects.elementAt(i);
				return target;
			}

		}
		// no object touched: return the touch position on layer 0 without an object
		TouchResult target = new TouchResult();
		target.pos = LandscapesManager.transformScreenSpaceToLayer0(screen_touch_pos, camera);
		target.type = PlayerVehicle.TARGET_NONE;
		target.pObject = null;
		return target;
	}

	public int draw(GL10 gl, Coords camera, StopWatch stopWatch, float frame_duration_seconds) throws Exception {
		boolean text_visible = false;
		m_DrawnCount = 0;
		for (int i = 0; i < m_WorldObjects.size(); i++) {
			// dissolve handling, and removal
			if (m_WorldObjects.elementAt(i).isToBeRemoved()) {
				m_WorldObjects.remove(i);
				// the next object moved to index i, check it in the next pass
				i--;
			}
			else {
				// Objects with visible text are skipped entirely here. Their body is drawn in the
				// second pass too, because their draw also renders the object.
				if (m_WorldObjects.elementAt(i) instanceof WorldObjectWithText
						&& ((WorldObjectWithText) m_WorldObjects.elementAt(i)).isTextVisible()) {
					// text drawing needs to happen on top of any other WorldObject, so it is postponed
					text_visible = true;
				}
				else {
					drawObject(gl, camera, m_WorldObjects.elementAt(i), frame_duration_seconds);
					m_DrawnCount++;
				}
			}
		}
		if (stopWatch != null) {
			stopWatch.addStoppedTime("draw objects (WorldObjectsManager)", m_DrawnCount);
		}
		// DRAW text
		if (text_visible) {
			// Reset so the second stopwatch entry counts only text objects. The method returns the
			// list size, not a drawn count.
			m_DrawnCount = 0;
			for (int i = 0; i < m_WorldObjects.size(); i++) {
				// double necessary, or simply cast to WorldObjectWithText?
				if (m_WorldObjects.elementAt(i) instanceof WorldObjectWithText
						&& ((WorldObjectWithText) m_WorldObjects.elementAt(i)).isTextVisible()) {
					drawObject(gl, camera, m_WorldObjects.elementAt(i), frame_duration_seconds);
					m_DrawnCount++;
				}
			}
		}

		if (stopWatch != null) {
			stopWatch.addStoppedTime("draw WOM texts", m_DrawnCount);
		}
		return m_WorldObjects.size();
	}

	private void drawObject(GL10 gl, Coords camera, WorldObject current_WorldObject, float frame_duration_seconds)
			throws Exception {
		// changing color to match landscape, can change color of multiple objects per landscape layer! (at future
		// ..)
		int next_layer_id = current_WorldObject.getCurrentLandscapeLayerId();
		int next_layer_order = LandscapesManager.getLandscapeOrderFromId(next_layer_id);
		// Objects on layers ordered at or beyond LANDSCAPES_VISIBLE_DRAWN are not drawn at all.
		if (next_layer_order < m_pLandscapesManager.LANDSCAPES_VISIBLE_DRAWN) {
			float touch_vis = current_WorldObject.getTouchedVisualization();
			// A touched object is drawn in a gray of brightness touch_vis before the layer color
			// is set. It receives landscape_color left over from the previous object. Either
			// branch draws the object exactly once.
			if (touch_vis > 0.0f) {
				if (!m_DisableAutomaticColors) {
					m_pSimpleStateManager.disableVerticesSuplyColors(gl, new ColorFloats(touch_vis, touch_vis,
							touch_vis, 1.0f));
				}
				current_WorldObject.draw(gl, camera, landscape_color, frame_duration_seconds);
			}
			if (next_layer_order != 0) {
				// layer objects are drawn dark!!
				landscape_color = m_pLandscapesManager.getLandscapeLayer_ObjectColor(next_layer_id);
				if (!m_DisableAutomaticColors) {
					m_pSimpleStateManager.disableVerticesSuplyColors(gl, landscape_color);
				}
			}
			else {
				if (!m_DisableAutomaticColors) {
					m_pSimpleStateManager.enableVerticesSuplyColors(gl);
				}
				else {
					landscape_color.setByBrightness(0.0f, 1.0f);
				}
			}
			if (touch_vis <= 0.0f) {
				current_WorldObject.draw(gl, camera, landscape_color, frame_duration_seconds);
			}
		}
	}
}
