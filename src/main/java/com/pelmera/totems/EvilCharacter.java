/*
 * Builds a world object with text that marks itself as the evil touch target and loads its static
 * mesh from a shape file. It then sets its draw count and bounding box. Each player interaction
 * queues the text provider's demo sentence as its next text.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;

public class EvilCharacter extends WorldObjectWithText {

    /*****************************************************************************************************************/

    EvilCharacter(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities,
        final Context context, Font pFont, final int landscape_layer_id_zero_based) {
        super(DEBUGLOG_to_use, phoneAbilities, context, pFont, false, landscape_layer_id_zero_based, 1.0f);

        // 1. setup "object in world" data
        m_TouchEventTargetType = PlayerVehicle.TARGET_EVIL;

        // 2. construct static 3D mesh and animation
        ShapeMeshLoader meshLoader = new ShapeMeshLoader();
        meshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, "sha_misc/evil_01.sha", 9.0f);
        m_StaticMesh = meshLoader.getStaticMesh();

        // 3. finally setup screen size
        setDrawCountToFull();
        updateBoundingBox();
    }


    /*****************************************************************************************************************/

    public void doPlayerInteraction() {
        // A new sentence is fetched on every interaction and passed to setNextText.
        setNextText(m_TextProvider.getEvil_DemoSentence());
    }

}
