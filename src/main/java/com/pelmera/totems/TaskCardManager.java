package com.pelmera.totems;

import android.content.Context;
import android.content.res.Resources;

import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.StopWatch;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds every card from R.array.task_cards plus the subset currently drawn, and lays out small
 * cards in a grid.
 */
public class TaskCardManager {
	// card positions
	private static final float CARD_VIEWING_POSITION = -250;
	private static final float CARD_BIG_POSITION_Y = 200;
	private static final float CARD_SCALE_BIG = 1.0f;
	private static final float CARD_SCALE_SMALL = 0.3f;
	
	// indices for all the string array data records
	public static final int TASKCARDS_STRINGARRAY_ID = 0;
	public static final int TASKCARDS_STRINGARRAY_DIFFICULTY = 1;
	public static final int TASKCARDS_STRINGARRAY_CARD_TEXT = 2;
	public static final int TASKCARDS_STRINGARRAY_CARD_SHAPEFILE = 3;
	
	// constants for modes
	private static final int MODE_REACHED = 0;
	private static final int MODE_ARCHIVE = 1;
	private static final int MODE_HINTS = 2;
	
	// required variables
	private LogOutput DebugLogOutput = null;
	
	// dynamic values that are updated every frame
	private Vector<TaskCard> m_Cards = new Vector<TaskCard>();
	private Vector<TaskCard> m_CardsVisible = new Vector<TaskCard>();
	private int m_SmallCardsCurrentX = 0;
	private int m_SmallCardsCurrentY = 0;
	private int m_SmallCardsColumnsCount = 6;
	private float m_SmallCardsStartX = -86.4f;
	private float m_SmallCardsStartY = 408;
	private float m_SmallCardsSteppingX = 76.86f;
	private float m_SmallCardsSteppingY = -105.6f;
	private int m_CurrentMode = MODE_REACHED;
	private int m_ReachedCount = 0;
	
	public TaskCardManager(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, Font pFont) {
		DebugLogOutput = DEBUGLOG_to_use;
		
		// get resources
		Resources res = context.getResources();

		
		// read task cards
		String items[] = res.getStringArray(R.array.task_cards);
		int datacount = 4; // number of string array entries per card
		// Flat array with 4 entries per card. A trailing incomplete record is ignored, e.g. 10
		// entries give 2 cards.
		int cards_count = items.length/datacount;
		for(int i=0;i<cards_count;i++) {
			// A difficulty that is not an integer makes parseInt throw out of this constructor.
			m_Cards.add(new TaskCard(DEBUGLOG_to_use, phoneAbilities, context, pFont, items[i*datacount+TASKCARDS_STRINGARRAY_ID], // card id
															 Integer.parseInt(items[i*datacount+TASKCARDS_STRINGARRAY_DIFFICULTY]), // difficulty
															 items[i*datacount+TASKCARDS_STRINGARRAY_CARD_SHAPEFILE], // card shape
															 items[i*datacount+TASKCARDS_STRINGARRAY_CARD_TEXT], // card text
															 i+1, cards_count)); // card number
		}
	}
	
	// call this if you need a card to be displayed once
	public void setAsReachedAndShowTaskCard(String task_id) {
		// task_id must match a card. m_ReachedCount rises on each call, so marking the same id
		// twice skews getNotReachedCount().
		setCardAsReached(task_id);
		m_CurrentMode = MODE_REACHED;
		TaskCard card = findCard(task_id);
		// Added on top of whatever is already visible; the list is not cleared.
		m_CardsVisible.add(card);
		card.setNextPositionScaleMode(CARD_VIEWING_POSITION, CARD_BIG_POSITION_Y, CARD_SCALE_BIG, true); // normal size in the center of screen
	}
	
	// call this to view hints given by the cards you dont have
	public void showCardHints(TaskCard large_card) {
		DebugLogOutput.log(2,"showCardHints");
		m_CurrentMode = MODE_HINTS;
		// Cards not added again stop drawing immediately, without the hide animation.
		m_CardsVisible.removeAllElements();
		int max = 3;
		// Starting at column -3 puts the three hint cards at x -316.98, -240.12 and -163.26.
		resetSmallCardPlacing(-max);
		for(int i=0;i<m_Cards.size();i++) {
			if(!m_Cards.elementAt(i).isReached()) {
				if(max>0) {
					placeVisibleSmallCard(m_Cards.elementAt(i));
				}
				// max keeps counting below zero; it only limits how many cards get placed.
				max--;
				if(large_card==null) {
					large_card = m_Cards.elementAt(i);
				}
			}
		}
		// all cards may already be reached, then there is no card to enlarge
		if(large_card!=null) {
			large_card.setNextPositionScaleMode(CARD_VIEWING_POSITION, CARD_BIG_POSITION_Y, CARD_SCALE_BIG, true); // normal size in the center of screen
		}
	}
	
	// call this to view all the cards you already reached
	public void showCardArchive(TaskCard large_card) {
		DebugLogOutput.log(2,"showCardArchive");
		m_CurrentMode = MODE_ARCHIVE;
		m_CardsVisible.removeAllElements();
		resetSmallCardPlacing(0);
		for(int i=0;i<m_Cards.size();i++) {
			if(m_Cards.elementAt(i).isReached()) {
				placeVisibleSmallCard(m_Cards.elementAt(i));
				if(large_card==null) {
					large_card = m_Cards.elementAt(i);
				}
			}
		}
		// if a card in archive mode is present, it get the large view
		if(large_card!=null) {
			// Set after the small placement so the big target overrides the small one. A reached
			// card is in the list already from its small placement.
			if (!m_CardsVisible.contains(large_card))
				m_CardsVisible.add(large_card);
			large_card.setNextPositionScaleMode(CARD_VIEWING_POSITION, CARD_BIG_POSITION_Y, CARD_SCALE_BIG, true); // normal size in the center of screen
		}
	}
	
	public void hideAllCards() {
		for(int i=0;i<m_CardsVisible.size();i++) {
			// Cards stay in the list until draw() sees them pass y -100.
			m_CardsVisible.elementAt(i).setNextPositionScaleMode(0,TaskCard.OUTOFSCREEN_YPOS,0.1f, false); // tiny size on the very bottom and offscreen
		}
		// will be cleared and or removed as the animation finishes
	}
	
	public boolean checkForTouch(float logical_screen_x, float logical_screen_y) {
		boolean card_has_been_touched = false;
		// The first visible card hit wins.
		for(int i=0;i<m_CardsVisible.size();i++) {
			TaskCard card = m_CardsVisible.elementAt(i);
			card_has_been_touched = card.checkForTouch(logical_screen_x, logical_screen_y);
			if(card_has_been_touched) {
				if(card.isCardEnlargedMode()) { // already touched once to get big
					hideAllCards();
				} else { // not yet touched
					if(m_CurrentMode==MODE_ARCHIVE) {
						showCardArchive(card);
					} else {
						showCardHints(card);
					}
				}
				// Breaking right away matters because hideAllCards(), showCardArchive() and
				// showCardHints() can rebuild m_CardsVisible.
				break;
			}
		}
		return card_has_been_touched;
	}

	public void draw(GL10 gl, StopWatch stopWatch) throws Exception {
		// Each card pass starts from the identity matrix, independent of earlier transforms.
		gl.glLoadIdentity();
		for(int i=0;i<m_CardsVisible.size();i++) {
			if(!m_CardsVisible.elementAt(i).draw(gl)) { // object is offscreen now, remove it from display
				// Stepping back keeps the element that moved into this index from being skipped.
				m_CardsVisible.remove(i);
				i--;
			}
		}
		stopWatch.addStoppedTime("draw cards", m_CardsVisible.size());		
	}
	
	public void drawOutlines(GL10 gl, StopWatch stopWatch) throws Exception {
		gl.glLoadIdentity();
		for(int i=0;i<m_CardsVisible.size();i++) {
			m_CardsVisible.elementAt(i).drawOutlines(gl);
		}
		stopWatch.addStoppedTime("draw card outlines", m_CardsVisible.size());		
	}	
	
	public void drawTexturedTransparentText(GL10 gl, StopWatch stopWatch) throws Exception {
		gl.glLoadIdentity();
		for(int i=0;i<m_CardsVisible.size();i++) {
			m_CardsVisible.elementAt(i).drawTexturedTransparentText(gl);
		}
		stopWatch.addStoppedTime("draw card text", m_CardsVisible.size());		
	}	
	
	// local helpers
	private TaskCard findCard(String task_id) {
		for(int i=0;i<m_Cards.size();i++) {
			TaskCard card = m_Cards.elementAt(i);
			if(card.isId(task_id)) {
				return card;
			}
		}
		return null;		
	}
	public void setCardAsReached(String task_id) {
		TaskCard card = findCard(task_id);
		card.setAsReached();
		m_ReachedCount++;
	}
	public int getNotReachedCount() {
		// Only correct while each card has been marked reached at most once.
		return m_Cards.size()-m_ReachedCount;
	}
	private void resetSmallCardPlacing(int x_start) {
		m_SmallCardsCurrentX = x_start;
		m_SmallCardsCurrentY = 0;
	}
	private void placeVisibleSmallCard(TaskCard card) {
		m_CardsVisible.add(card);
		float card_x = m_SmallCardsStartX + m_SmallCardsCurrentX*m_SmallCardsSteppingX;
		float card_y = m_SmallCardsStartY + m_SmallCardsCurrentY*m_SmallCardsSteppingY;
		card.setNextPositionScaleMode(card_x, card_y, CARD_SCALE_SMALL, false); // small size near the top of the screen
		m_SmallCardsCurrentX++;
		// Wraps after column 6, giving 7 columns per row from x -86.4 to 374.76, each row 105.6
		// lower.
		if(m_SmallCardsCurrentX>m_SmallCardsColumnsCount) {
			m_SmallCardsCurrentX = 0;
			m_SmallCardsCurrentY++;
		}
	}
	
	public String getCardShapeFilename(String task_card_id) {
		TaskCard card = findCard(task_card_id);
		return card.getShapeFilename();
	}
}
