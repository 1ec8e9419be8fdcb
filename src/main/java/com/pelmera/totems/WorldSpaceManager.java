package com.pelmera.totems;

import com.pelmera.tools.LogOutput;
import com.pelmera.tools.Tools;
import com.pelmera.tools.WeightedRandomizer;

import java.util.Vector;

// TODO: currently for x-axis only and parallel scrolling (so no scaling per layer), needs to be extendable later to 3
// and 4 dimensions
public class WorldSpaceManager {

	// just always place next object further than this valuze away from leftmost or rightmost objcet,
	// or you will get sub-pixel progress right away
	public static final float NO_EXTRA_SPACING = 0.0f;

	LogOutput m_DebugLogOutput = null;

	LayerSpace layers[] = null;

	WorldSpaceManager(LogOutput DebugLogOutput_to_use) {
		m_DebugLogOutput = DebugLogOutput_to_use;

		// Layer indices must be 0..6. Others throw ArrayIndexOutOfBoundsException.
		layers = new LayerSpace[LandscapesManager.LANDSCAPES_TOTAL];
		for (int i = 0; i < layers.length; i++) {
			layers[i] = new LayerSpace();
		}
	}

	float addObject(int layer, float bounding_box_left, float bounding_box_right, float extra_spacing) {
		return layers[layer].addObject(m_DebugLogOutput, layer, bounding_box_left, bounding_box_right, extra_spacing);
	}

	public void preOccupySpace(int layer, float start, float end) {
		layers[layer].preOccupySpace(start, end);
	}

	public void preOccupySpace(int landscape_layer_id, WorldObject pos_and_size) {
		float start = pos_and_size.getPosition().x + pos_and_size.getDynamicBoundingLeft();
		float end = pos_and_size.getPosition().x + pos_and_size.getDynamicBoundingRight();
		preOccupySpace(landscape_layer_id, start, end);
	}

	/**
	 * Slots are kept in list order by position on the layer, inside 0..6187.
	 */
	class LayerSpace {
		Vector<SpaceSlot> layer_slots = new Vector<SpaceSlot>();

		public float addObject(LogOutput debugLogOutput, int debug_info_layer, float bounding_box_left,
				float bounding_box_right, float extra_spacing) {
			// Example: bounds -10..30 with spacing 5 give width 40 + 10 = 50.
			float own_width = bounding_box_right - bounding_box_left + 2 * extra_spacing;

			// border to the right of previous slot
			float left_border = 0.0f;

			WeightedRandomizer insert_here_possible = new WeightedRandomizer();
			// Visits size + 1 gaps: before the first slot, between neighbours, and after the last
			// one up to 6187.
			for (int i = 0; i < layer_slots.size() + 1; i++) {
				float right_border;

				// right border of this slot, or border of landscape texture at right-hand side
				if (i < layer_slots.size()) {
					right_border = layer_slots.elementAt(i).min;
				}
				else {
					// TODO: need parameter for landscape width: 6188
					// use 6187.0f to avoid rounding problem...
					right_border = 6187.0f;
				}

				// check space in between
				float space_in_between = right_border - left_border;
				if (space_in_between > own_width) {
					// all spaces that work so far are added as possible positions for this new element (with
					// appropriate weight)
					insert_here_possible.addEntry((int) space_in_between * 10, i);
				}

				// Next slot: left border will become the right border of current slot
				if (i < layer_slots.size()) {
					left_border = layer_slots.elementAt(i).max;
				}
			} // for every slot look if new object fits there, collect place candidates

			// only places that have the space are in insert_here_possible
			// now get a random place that fits
			int insert_here = layer_slots.size();
			// choose only a final place if there were possible ones, else the absolute space at right edge is used
			if (insert_here_possible.size() > 0) {
				insert_here = insert_here_possible.getRandomEntry().data;
			}

			// extract the final slot position
			if (insert_here > 0) {
				// The borders are recomputed for the chosen gap, since the loop left them at the
				// last gap.
				left_border = layer_slots.elementAt(insert_here - 1).max;
			}
			else {
				left_border = 0.0f;
			}
			float right_border;

			if (insert_here < layer_slots.size()) {
				right_border = layer_slots.elementAt(insert_here).min;
			}
			else {
				right_border = 6187.0f;
			}

			// now place new one, the random position is within the block left free by extra_spacing
			SpaceSlot new_slot = new SpaceSlot(left_border, right_border, bounding_box_left, bounding_box_right,
					extra_spacing);

			// all this above finds only a place, the new WorldObject is not in any list, so put it into one
			layer_slots.insertElementAt(new_slot, insert_here);

			// log final new position
			if (debug_info_layer == 0) {
				debugLogOutput.log(2, "addObject: layer zero only!!!  (" + (insert_here + 1) + ". / "
						+ layer_slots.size() + ") " + new_slot.toString());
			}
			else {
				debugLogOutput.log(3, "addObject: layer " + debug_info_layer + " (" + (insert_here + 1)
						+ ". / " + layer_slots.size() + ") " + new_slot.toString());
			}

			// return position
			return new_slot.pos;
		}

		public void preOccupySpace(float start, float end) {
			// preoccupy space in this layer: the slot's object spans start to end
			SpaceSlot new_slot = new SpaceSlot(start, end, 0.0f, end - start, 0.0f);

			// insert new slot in line where it is
			for (int i = 0; i < layer_slots.size(); i++) {
				// The place in the list is decided only by end, before the first slot starting
				// after it. Overlap with existing slots is not checked.
				if (layer_slots.elementAt(i).min > end) {
					layer_slots.insertElementAt(new_slot, i);
					return;
				}
			}
			// add to end of vector if no slot starts after it
			layer_slots.add(new_slot);
		}

		class SpaceSlot {
			public float pos;

			public float min;

			public float max;

			SpaceSlot(float left_border, float right_border, float bounding_box_left, float bounding_box_right,
					float extra_spacing) {
				// pos is lower (-) than left block border by distance of left edge of object, since
				// pos stores only position, then left and right dimensions are taken from mesh, in addition to that,
				// extra spacing can be used to leave more white space to neighbour objects or none is used (for fitting
				// tile objects to each other)
				// RANDOM INSIDE SPACING
				pos = Tools.random(left_border - bounding_box_left + extra_spacing, right_border - bounding_box_right
						- extra_spacing);
				// aah, this cuts objects VERY near right edge... for now:
				if (pos >= Landscape.LANDSCAPE_WIDTH_SCREENSPACE) {
					pos = 6187;
				}
				min = pos + bounding_box_left;
				max = pos + bounding_box_right;
			}

			@Override
			public String toString() {
				return "SpaceSlot min: " + (int) min + ", pos: " + (int) pos + ", max: " + (int) max;
			}
		}
	}

}
