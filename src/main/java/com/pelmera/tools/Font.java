package com.pelmera.tools;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

// - FakeBold for Android OpenGl
// - Font Outline Functionality added.
// - Pixelperfect Mode added.
// TODO: Better Gap Functionality between lines.
// (TODO: down here: font Color changer functionality per character.)
public class Font
{

	private class Glyph
	{
		public int advance;
		public int width;
		public int height;
    	public float u, v;
    	public float uWidth, vHeight; // Same as width/height but with v/u
    	public int x_pos, y_pos;
    	public Glyph(char glyph_char, int advance, int width, int height, float u, float v, float uWidth, float vHeight, int pixel_x, int pixel_y)
    	{
    		this.advance = advance;
    		this.width = width;
    		this.height = height;
    		this.u = u;
    		this.v = v;
    		this.uWidth = uWidth;
    		this.vHeight = vHeight;
    		this.x_pos = pixel_x;
    		this.y_pos = pixel_y;
    	}
	}
	/**
	 * Renders one character into its own bitmap: transparent background, optional black stroke
	 * outline, white fill, then shifted copies for fake bold. It needs paint and metrics, so it
	 * may only be built after FontConstructorContinued, and it leaves the shared paint's color and
	 * style changed.
	 */
	private class GlyphBitmap
	{
		Rectangle rect = null;
    	Bitmap bitmap = null;
    	public GlyphBitmap(char character)
    	{
    		Rect r = new Rect();
    		paint.getTextBounds(character + "", 0, 1, r);
    		rect = new Rectangle();
			// Width is text bounds plus 8 pixels plus outline and fake-bold extra, then rounded up
			// to a power of two, e.g. 10+8+2+1 = 21 becomes 32. Widths of 256 and above keep their
			// exact size, and the height is never rounded.
			int bitmap_width = (int) (rect.width = r.width() + 8 + (m_Outline_Width + m_FakeboldExtraDrawCounts));
			int bitmap_height = (int)(rect.height = m_Outline_Width + getLineMaxHeight());
			if ( (int)rect.width != 0) bitmap_width = (int)rect.width;
			if (bitmap_width < 4) bitmap_width = 4; else
			if (bitmap_width < 8) bitmap_width = 8; else
			if (bitmap_width < 16) bitmap_width = 16; else
			if (bitmap_width < 32) bitmap_width = 32; else
			if (bitmap_width < 64) bitmap_width = 64; else
			if (bitmap_width < 128) bitmap_width = 128; else
			if (bitmap_width < 256) bitmap_width = 256;
				
			bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
			Canvas g = new Canvas(bitmap);
			// FIXME: er sollte ab und zu mal this.bitmap.recycle() machen!!! (android bildchen leeren/freigeben)
			paint.setColor(0x00000000);
			paint.setStyle(Paint.Style.FILL);
			g.drawRect(new Rect(0, 0, r.width() + 8, bitmap_height), paint);
			
			// TODO: FIXME: bei metrics wo vertikal kleiner 0 ist benutzen wir metrics.bottom statt metrics.top in dieser
			// gleichung (-> errechnet sich aus Bitmap_height - metrics.bottom)
			float x = 0;
			// metrics.top is negative, so this puts the baseline low enough for the tallest
			// ascender, e.g. top -18 with outline 2 gives y 20.
			float y = -metrics.top + (m_Outline_Width);
			
			if (m_Outline_Width > 0)
			{
				paint.setColor(0xff000000);
				paint.setStyle(Paint.Style.STROKE);
				// The stroke is centred on the glyph edge, so doubling the width makes it reach
				// m_Outline_Width pixels outward.
				paint.setStrokeWidth(m_Outline_Width * 2);
				g.drawText(character + "", x + (m_Outline_Width), y, paint);
			}
			
			// The fill is drawn after the stroke so it covers the inner half of the outline.
			paint.setColor(0xffffffff);
			paint.setStyle(Paint.Style.FILL);
			g.drawText(character + "", x + (m_Outline_Width), y, paint);

			// Faking Font, so it looks BOLD: draw the character again, shifted by one pixel each time
			for (int i = 0; i < m_FakeboldExtraDrawCounts; i++)
			{
				// Each extra pass moves one more pixel to the right, so n passes widen the glyph
				// by n pixels, which the bitmap width already allows for.
				g.drawText(character + "", x + 1 + i + (m_Outline_Width), y, paint);
			}
    	}
	};
	
	private final Vector<Character> glyph_order = new Vector<Character>();
	private final HashMap<Character, Glyph> glyphs = new HashMap<Character, Glyph>();
	private final HashMap<Character, GlyphBitmap> glyphBitmaps = new HashMap<Character, GlyphBitmap>();
	private Paint paint;
	private Typeface font;
	private Paint.FontMetrics metrics;

	private final FontTexture texture;
	private int glyphX = 0;
	private int glyphY = 0; // Y position where all bitmaps are drawn below (offset to draw on a different GLTexture starting a different height)
	public void setGlyphTextureStartY(int start_y)
	{
		glyphY = start_y;
	}
	private int FontGlyphAdvance_ExtraSpacing = 0;
	private int m_FakeboldExtraDrawCounts = 0; 
	private int m_Outline_Width = 0; // used by the GlyphBitmap constructor and the row step in createGlyph().
	
	private int FONT_TEXTURE_SIZE = 512;
	private boolean m_ExternalTexture = false;
	
	private PhoneAbilities m_PhoneAbilities = null;
	private float m_FontScale_BaseSize = 1.0f;
	private float m_FontLineHeightGapFactor = 1.0f;

	private GL10  m_gl = null;
	private TextureManager m_TextureManager = null;

	public int getGlyphAdvance(char character)
	{
		float[] widths = new float[1];
		this.paint.getTextWidths(character + "", widths);
		// Advance is the measured width rounded up plus the extra spacing, e.g. 9.3 becomes 10 +
		// spacing.
		return (int) Math.ceil(widths[0]) + FontGlyphAdvance_ExtraSpacing;
	}

	public void setFontLineHeightGapFactor(float factor)
	{
		m_FontLineHeightGapFactor = factor;
	}
	public int getLineGap()
	{
		return (int) Math.ceil(metrics.leading);
	}
	public int getLineHeight()
	{
		// Rounded-up ascent plus descent, e.g. ascent -14.6 and descent 3.9 give 19.
		// getLineMaxHeight uses top and bottom instead and is at least as tall.
		return (int) Math.ceil(Math.abs(metrics.ascent) + Math.abs(metrics.descent));
	}
	public int getLineMaxHeight()
	{
		return (int) Math.ceil(Math.abs(metrics.top) + Math.abs(metrics.bottom));
	}
	public int getStringVisualWidth(String text, int start, int end)
	{
		Rect r = new Rect();
		paint.getTextBounds(text, start, end, r);
		// Extra spacing is added once per character, e.g. 3 characters with spacing 2 add 6
		// pixels.
		return r.width() + (int)(FontGlyphAdvance_ExtraSpacing * (float)(end - start)); 
	}
	
	
	private void FontConstructorContinued(int size, int scale_base_size, FontStyle style)
	{
		m_CurrentFontSize = size;
		// Ratio that Text multiplies into its scale, e.g. base 40 with size 20 draws glyphs twice
		// as large.
		m_FontScale_BaseSize = (float)scale_base_size / (float)size;
		// at this point the size is made fix, and can not be changed anymore
	    paint = new Paint();
	    paint.setTypeface(this.font);
	    paint.setTextSize(size);
	    paint.setAntiAlias(true);
	    paint.setFakeBoldText(false); // use our own fakeboldtext functionality, as we can better set the count.
	    metrics = paint.getFontMetrics();
	}
	
	private int m_CurrentFontSize = 20;
	private boolean m_FontPixelperfectMode = false;
	/** Activates Pixelperfect Mode for rendering Text */
	public void usePixelperfectMode()
	{
		m_FontPixelperfectMode = true;
	}
	
	/**
	 * The texture is always external here. The paint must be built before any glyph is requested,
	 * since glyph rendering reads paint and metrics.
	 */
	public Font(PhoneAbilities phoneAbilities, TextureManager pTextureManager, int texture_square_size_pixels, GL10 gl, AssetManager assets, String filename, int size, int scale_base_size, FontStyle style,
			int ExternalFontHandle, int fakebold_extradraw_counts, int outline_width, int extra_spacing)
    {
    	m_gl = gl;
    	m_TextureManager = pTextureManager;
    	m_PhoneAbilities = phoneAbilities;
    	FONT_TEXTURE_SIZE = texture_square_size_pixels;
    	m_FakeboldExtraDrawCounts = fakebold_extradraw_counts;
    	m_Outline_Width = outline_width;
    	
    	font = Typeface.createFromAsset(assets, filename);
    	m_ExternalTexture = true;
    	texture = new FontTexture(gl, ExternalFontHandle, FONT_TEXTURE_SIZE, FONT_TEXTURE_SIZE);
    	this.FontConstructorContinued(size, scale_base_size, style);
    	FontGlyphAdvance_ExtraSpacing = extra_spacing;
    }
    	
	public Text newText(LogOutput DEBUGLOG_to_use, GuiMeshBatch guiMeshBatch, PhoneAbilities phoneAbilities) {
		return new Text(DEBUGLOG_to_use, guiMeshBatch, phoneAbilities, m_FontScale_BaseSize);
	}

	public TextScroller newTextScroller(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities) {
		return new TextScroller(DEBUGLOG_to_use, phoneAbilities, getLineMaxHeight(), m_FontScale_BaseSize);
	}

	
	protected FontTexture getTexture()
	{
		return texture;
	}
	
	/** Creates the glyphs for all characters of the given text and renders them into the texture. */
	public void preCreateGlyphsFromString(GL10 gl, String text)
	{
		char[] char_text = new char[1];
		for (int char_pos = 0; char_pos < text.length(); char_pos ++)
		{
			text.getChars(char_pos, char_pos+1, char_text, 0);
			getGlyph(gl, char_text[0], false);
		}
		// Passing -1 keeps the current texture handle and only uploads the glyphs.
		onResumeRerenderGlyphsIntoTexture(gl, -1); // renders previously created glyphs into texture
	}

	/**
	 * Rebuilds the texture content after the GL context was recreated: all cached glyph bitmaps
	 * are drawn into one bitmap at their original slots and uploaded in one call. A handle of -1
	 * keeps the current texture handle and binding.
	 */
	public void onResumeRerenderGlyphsIntoTexture(GL10 gl, int ExternalTextureHandle)
	{
		m_gl = gl;
		if(ExternalTextureHandle != -1)
		{
			texture.setGLandHandleonResume(gl, ExternalTextureHandle);
	    	texture.bind();
		}
		if (glyph_order.isEmpty())
			return; // nothing created yet, so nothing to render
    	
    	// Render all already rendered glyphs onto textures
    	int x_MIN = 9999;
    	int y_MIN = 9999;
    	int x_MAX = 0;
    	int y_MAX = 0;
    	for (int glyph_char_index = 0; glyph_char_index < glyph_order.size(); glyph_char_index ++)
		{
			char character_key = glyph_order.elementAt(glyph_char_index);
			Glyph current = glyphs.get(character_key);
			GlyphBitmap glyphBitmap = getGlyphBitmap(character_key);
			int x_end = current.x_pos + glyphBitmap.bitmap.getWidth();
			int y_end = current.y_pos + glyphBitmap.bitmap.getHeight();
			if (x_end > x_MAX)
				x_MAX = x_end;
			if (y_end > y_MAX)
				y_MAX = y_end;
			if (current.x_pos < x_MIN)
				x_MIN = current.x_pos;
			if (current.y_pos < y_MIN)
				y_MIN = current.y_pos;
		}
		int bitmap_width = x_MAX - x_MIN;
		int bitmap_height = y_MAX - y_MIN;
		// Width is rounded up to a power of two up to 2048. Wider boxes and the height stay
		// unrounded.
		if (bitmap_width < 4) bitmap_width = 4; else
		if (bitmap_width < 8) bitmap_width = 8; else
		if (bitmap_width < 16) bitmap_width = 16; else
		if (bitmap_width < 32) bitmap_width = 32; else
		if (bitmap_width < 64) bitmap_width = 64; else
		if (bitmap_width < 128) bitmap_width = 128; else
		if (bitmap_width < 256) bitmap_width = 256; else
		if (bitmap_width < 512) bitmap_width = 512; else
		if (bitmap_width < 1024) bitmap_width = 1024; else
		if (bitmap_width < 2048) bitmap_width = 2048;
		Bitmap p_Bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
		Canvas g = new Canvas(p_Bitmap);
		paint.setColor(0x00000000);
		paint.setStyle(Paint.Style.FILL);
		g.drawRect(new Rect(0, 0, bitmap_width, bitmap_height), paint);
		
		for (int glyph_char_index = 0; glyph_char_index < glyph_order.size(); glyph_char_index ++)
		{
			char character_key = glyph_order.elementAt(glyph_char_index);
			Glyph current = glyphs.get(character_key);

			GlyphBitmap glyphBitmap = getGlyphBitmap(character_key);
			
			Rect dest_rect = new Rect();
			dest_rect.left = current.x_pos - x_MIN;
			dest_rect.right = dest_rect.left + glyphBitmap.bitmap.getWidth();
			dest_rect.top = current.y_pos - y_MIN;
			dest_rect.bottom = dest_rect.top + glyphBitmap.bitmap.getHeight();
			g.drawBitmap(glyphBitmap.bitmap, null, dest_rect, null);
		}
		
		// Uploading at x_MIN, y_MIN puts every glyph back at the slot its texture coordinates
		// point to.
		m_TextureManager.drawOnMipMaps(gl, m_PhoneAbilities, p_Bitmap, x_MIN, y_MIN);

		// The combined bitmap is only needed for the upload.
		p_Bitmap.recycle();
	}
	// requests a Glyph, if not created yet, it is created.
	protected Glyph getGlyph(GL10 gl, char character, boolean drawOnMipMaps_else_only_create_bitmap)
	{
		Glyph glyph = glyphs.get(character);
		if (glyph == null)
		{
		    glyph = createGlyph(gl, character, drawOnMipMaps_else_only_create_bitmap);
			glyphs.put(character, glyph);
			// glyph_order records creation order and is what the resume rerender walks. Custom
			// glyphs are never added to it, so they are never redrawn from a bitmap.
			glyph_order.add(character);
		}
		return glyph;
	}
	
	/** Adds a glyph for an area (u,v) already present in the texture, scaled from original_font_size to the current font size.
	 * @throws Exception if a glyph for this character already exists
	 */
	public void addCustomGlyph(char character, int original_font_size, float u_start, float v_start, float u_width, float v_height) throws Exception
	{
		Glyph glyph = glyphs.get(character);
		// Duplicate characters are rejected, including glyphs already rendered from the typeface.
		if (glyph != null) throw new Exception("Font: addCustomGlpyh() can't add glyph for character: '"+ character +"' already exists!");
		// Converts the texture area from the size it was drawn at to this font's size. E.g. 512
		// texture, u_width 0.0625, original 40, current 20: scale 0.5, width 16, advance 16 +
		// 2*0.5 = 17.
		float scale_factor = (float)m_CurrentFontSize / (float)original_font_size;
		float pixel_width = FONT_TEXTURE_SIZE * u_width * scale_factor;
		float pixel_advance = pixel_width + 2f * scale_factor;
		int pixel_height = (int)(FONT_TEXTURE_SIZE * v_height * scale_factor);
		glyph = new Glyph(character, (int)pixel_advance, (int)pixel_width, pixel_height, u_start, v_start, u_width, v_height,
				(int)(FONT_TEXTURE_SIZE * u_start * scale_factor), (int)(FONT_TEXTURE_SIZE * v_start * scale_factor));
		glyphs.put(character, glyph);
	}
	
	/** Create Glyphs sequentially into texture top left. 
	 *	if new line also starting at left. */
	private Glyph createGlyph(GL10 gl, char character, boolean drawOnMipMaps_else_only_create_bitmap)
	{
		GlyphBitmap glyphBitmap = getGlyphBitmap(character);
		// Wraps to a new row when the next glyph would reach the texture edge. Rows step down by
		// the line gap or the outline, whichever is larger, plus max height, so every row holds a
		// full-height bitmap (outline plus max height).
		if (glyphX + glyphBitmap.rect.width >= FONT_TEXTURE_SIZE || glyphX + glyphBitmap.bitmap.getWidth() >= FONT_TEXTURE_SIZE)
		{
			glyphX = 0;
			glyphY += Math.max(getLineGap(), m_Outline_Width) + getLineMaxHeight();
		}
		if (drawOnMipMaps_else_only_create_bitmap)
		{
			texture.bind();
			m_TextureManager.drawOnMipMaps(gl, m_PhoneAbilities, glyphBitmap.bitmap, glyphX, glyphY);
		}
		// Texture coordinates are slot pixels divided by the texture size, e.g. glyphX 128 in a
		// 512 texture gives u 0.25.
		Glyph glyph = new Glyph(character, getGlyphAdvance(character), (int)glyphBitmap.rect.width, (int)glyphBitmap.rect.height, glyphX
		/ (float) FONT_TEXTURE_SIZE, glyphY / (float) FONT_TEXTURE_SIZE, glyphBitmap.rect.width / (float) FONT_TEXTURE_SIZE,
		glyphBitmap.rect.height / (float) FONT_TEXTURE_SIZE, glyphX, glyphY);
		
		
		// Packing steps by the glyph's own width, not by its power-of-two bitmap width, so the
		// next slot starts right after the drawn glyph.
		glyphX += glyphBitmap.rect.width;
		return glyph;
	}

	public GlyphBitmap getGlyphBitmap(char character)
	{
		GlyphBitmap glyphBitmap = glyphBitmaps.get(character);
		if (glyphBitmap == null)
		{
			glyphBitmap = new GlyphBitmap(character);
			glyphBitmaps.put(character, glyphBitmap);
		}
		
		return glyphBitmap;
	}


	public void dispose()
	{
		texture.dispose();
	}

	public enum FontStyle
	{
		Plain, Bold, Italic, BoldItalic
	}

	public enum HorizontalAlign
	{
		Left, Center, Right
	}

	public enum VerticalAlign
	{
		Top, Center, Bottom
	}

	public class Rectangle
	{
		public float x = 0, y = 0, width = 0, height = 0;

		public Rectangle()
		{
		}

		public Rectangle(float x, float y, float width, float height)
		{
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	public class Text
	{
		protected float posX, posY, posZ;
		private float width, height;
		private HorizontalAlign hAlign;
		private VerticalAlign vAlign;
		
		private GuiMeshBatch m_GuiMeshBatch = null;
		private GuiMesh m_FontMesh = null;
		private int[] line_start = null;
		private int[] line_end = null;
		private int lines_count = 0;
		private int[] widths;
		private String text = "";
		
		private float m_ScaleFactorX = 1.0f;
		private float m_ScaleFactorY = 1.0f;
		private boolean m_FlippedTextY = false; // flips the text vertically (and its texture mapping) on the next rebuild
		private int m_TextAppearCounter = 0; // count of vertices drawn by the appear effect
		private ColorFloats[] m_TextColors = new ColorFloats[]{ new ColorFloats(1.0f, 1.0f, 1.0f, 1.0f) };  // you can switch colors between lines.
		private boolean m_ForceRebuild = false; // a color change forces a rebuild too
		protected LogOutput DebugLogOutput = null;
		private float m_FontScale_BaseSize = 1.0f; 
		
		/** creating Text class.
			See newText(GuiMeshBatch) for further help.
			Those Text-Containers are used to add text to your Dynamic Mesh Batch!
		*/
		Text(LogOutput DEBUGLOG_to_use, GuiMeshBatch guiMeshBatch, PhoneAbilities phoneAbilities, float fontScale_BaseSize)
		{
			DebugLogOutput = DEBUGLOG_to_use;
			m_FontMesh = new GuiMesh(DebugLogOutput, phoneAbilities);
			m_GuiMeshBatch = guiMeshBatch;
			m_FontScale_BaseSize = fontScale_BaseSize;
		}

		/** returns the line-height in pixel for the standard size font (e.g. non scaled), you can calc with scale() to get line-height it a bit more precise. */
		public float getFontLineHeight()
		{
			return getLineHeight();
		}
		
		/** returns count of all characters in this string */
		public int getStringCharactersCount()
		{
			return text.length();
		}

		/** return (dynamic) Boundingbox for the internal Glx-Font-Mesh */
		public BoundingBox getBoundingBox()
		{
			return m_FontMesh.getBoundingBox();
		}
		
		public void setTextArea(float width, float height)
		{
			this.width = width;
			this.height = height;
		}

		/** default/starting attribute is => Left Align */
		public void setHorizontalAlign(HorizontalAlign hAlign)
		{
			this.hAlign = hAlign;
		}

		/** default/starting attribute is => Top Align */
		public void setVerticalAlign(VerticalAlign vAlign)
		{
			this.vAlign = vAlign;
		}
		
		public void setScale(float sizeFactor)
		{
			m_ScaleFactorX = sizeFactor;
			m_ScaleFactorY = sizeFactor;
		}

		/** Non-Use-Aspect-Ratio-Correct Stretching of Text */
		public void setScaleXandY(float sizeFactorX, float sizeFactorY)
		{
			this.m_ScaleFactorX = sizeFactorX;
			this.m_ScaleFactorY = sizeFactorY;
		}
		
		/** Sets position, necessary to set! */
		public void setPosition(float x, float y, float z)
		{
			posX = x;
			posY = y;
			posZ = z;
		}
		
		public void flipTextVerticalyForNextRebuild()
		{
			m_FlippedTextY = true;
		}
		
		public void setTextColor(float r, float g, float b, float a)
		{
			// Only a real change of the first color forces a rebuild. addTextColor never forces
			// one.
			if (m_TextColors[0].red != r || m_TextColors[0].green != g || m_TextColors[0].blue != b || m_TextColors[0].alpha != a)
				m_ForceRebuild = true;
			
			m_TextColors[0].red = r;
			m_TextColors[0].green = g;
			m_TextColors[0].blue = b;
			m_TextColors[0].alpha = a;
		}
		
		public void addTextColor(float r, float g, float b, float a)
		{
			ColorFloats[] new_array = new ColorFloats[m_TextColors.length + 1];
			for (int i = 0; i < m_TextColors.length; i++)
				new_array[i] = m_TextColors[i];
			new_array[new_array.length-1] = new ColorFloats(r, g, b, a);
			m_TextColors = new_array;
		}
		
		// sets and returns true if text changed
		private boolean setText(String text)
		{
			boolean changed_text_returnvalue = false;
			// Rebuilds when the text differs or a color change forced it. A null text counts as
			// changed and is stored as an empty string.
			if (!this.text.equals(text) || m_ForceRebuild == true)
			{
				changed_text_returnvalue = true;
				if (text == null) text = "";
				this.text = text;

				// determine line postion
				lines_count = 1;
				for (int i = 0; i < text.length(); i++)
					if (text.charAt(i) == '\n') lines_count++;
				// One extra entry because the loop also writes line_start for the line after the
				// last one.
				int lines_to_allocate = lines_count+1; // 1 more than given, to list last <cr>
				// Line arrays only grow and are reused while large enough.
				if (line_start == null || line_start.length < lines_to_allocate) {
					line_start = new int[lines_to_allocate];
					line_end = new int[lines_to_allocate];
				}
				line_start[0] = 0;
				for (int i = 0; i < lines_count; i++) {
					// For the last line indexOf returns -1; that entry is overwritten with the
					// text length below. E.g. "ab\ncd" gives starts {0,3} and ends {2,5}.
					line_end[i] = text.indexOf('\n', line_start[i]);
					line_start[i + 1] = line_end[i] + 1;
				}
				line_end[lines_count - 1] = text.length();

				// determine widths
				if (widths == null || widths.length < lines_count) {
					widths = new int[lines_count];
				}
				for (int i = 0; i < lines_count; i++)
				{
					widths[i] = getStringVisualWidth(text, line_start[i], line_end[i]);
				}
				
				m_ForceRebuild = false;
			}
			return changed_text_returnvalue;
		}
		
		public void disableTextAppearEffect()
		{
			// Any value above the vertex count makes render clamp to the full text at once.
			m_TextAppearCounter = 99999;
		}

		public void setText_rebuildingMesh(String text)
		{
			try {
				boolean was_text_changed = setText(text);
				if (was_text_changed == true) {
					this.rebuild();
					// Only a changed text restarts the appear effect.
					m_TextAppearCounter = 0; // only enable text-appear, if changed
				}
			} catch (Exception e) {
				new ErrorOutput("Text::setText_rebuildingMesh()", "Exception", e);
			}
		}
		
		/** less Options way to place text with only x, y, z (and the text string) */
		public float placeText_onGivenMesh(String text, GuiMesh mesh, float x_pos, float y_pos, float z_pos)
		{
			setPosition(x_pos, y_pos, z_pos);
			// 9999 is used as the character limit meaning the whole string.
			return setText_rebuildingDynamicMesh(text, mesh, 0, 9999); // 9999 many characters should be big enough to draw the complete string
		}
		
		/** Places text onto a existing Given Mesh.
		 *	Given Parameters are stored like the setters of the class do.
		 *	Returns the right-most x position of the placed characters. */
		public float placeText_onGivenMesh(String text, GuiMesh mesh, float x_pos, float y_pos, float z_pos,
															float text_area_width, float text_area_height, float scale,
															HorizontalAlign halign, VerticalAlign valign)
		{
			setTextArea(text_area_width, text_area_height);
			setScale(scale);
			setPosition(x_pos, y_pos, z_pos);
			setHorizontalAlign(halign);
			setVerticalAlign(valign);
		    return setText_rebuildingDynamicMesh(text, mesh, 0, 9999);
		}
		
		/** compute/changes only characters from start_character to start_character+characters_count; creates mesh it cannot change atm. */ 
		public float setText_rebuildingDynamicMesh(String text, GuiMesh dynamic_quad_mesh, int start_character, int characters_count)
		{
			float right_most = 0f;
			try
			{
				setText(text);
				if (dynamic_quad_mesh == null) new Exception("Given Dynamic-Mesh is NULL!");
				right_most = rebuildMesh(dynamic_quad_mesh, start_character, characters_count); // ignores calling rebuild(), does it directly to the given mesh instead of the own one!
			}
			catch (Exception e)
			{
				new ErrorOutput("Text::setText_rebuildingDynamicMesh()", "Exception", e);
			}
			return right_most;
		}

		private float rebuildMesh(GuiMesh font_mesh, int start_character, int included_character_count) throws Exception
		{
			GL10 gl = m_gl;
			float right_most_xdim = 0f;
			// A start past the end draws nothing and reports 0.
			if (start_character >= text.length()) return right_most_xdim;
			
			float scale_x = (this.m_ScaleFactorX * m_FontScale_BaseSize);
			float scale_y = (this.m_ScaleFactorY * m_FontScale_BaseSize);
			
			float y  = 0;
			float y2 = 0;
			final float lineHeight = getLineHeight();
			
			int start_line = 0;
			// Skips whole lines that lie before the start character.
			while (start_character > line_end[start_line]) {
				int line_length = line_end[start_line] - line_start[start_line];
				start_character -= line_length; // reduce charactersLeft (num: included_character_count) to change by the length of this line
				included_character_count -= line_length;
				start_line++;			
			}
			
			int text_color_line = 0;
			for (int line = start_line; line < lines_count; line++)
			{
				if (start_character < 0) start_character = 0;
				int line_length = line_end[line] - line_start[line];
				int characters_count = included_character_count;
				if(characters_count > line_length - start_character) characters_count = line_length - start_character;
				y = 0;
				if(vAlign == VerticalAlign.Top) y  = 0;
				// Centered text moves up by half the block height, e.g. 3 lines of 20 with gap 2
				// at scale 1 give (60+4)/2 = 32.
				if(vAlign == VerticalAlign.Center) y  = ((lines_count * lineHeight + (lines_count - 1) * getLineGap()) * scale_y / 2);
				if(vAlign == VerticalAlign.Bottom) y  = lines_count * (getLineGap() + lineHeight) * scale_y;
				// Flipped text stacks lines upward, otherwise each line goes one line step lower.
				if (m_FlippedTextY)
					y  += (line * (m_FontLineHeightGapFactor * getLineGap() + lineHeight) * scale_y);
				else
					y  -= (line * (m_FontLineHeightGapFactor * getLineGap() + lineHeight) * scale_y);
				y2 = y - scale_y * lineHeight;
			
				float x = 0;
				float x_offset = 0; // horizontal offset for the alignment
				float x_pointerdirection = 1;
				int start_character_value = start_character;
				if (hAlign == HorizontalAlign.Left) x_offset = 0;
				if (hAlign == HorizontalAlign.Center)	x_offset = -(widths[line] * scale_x) / 2f;
				if (hAlign == HorizontalAlign.Right)
				{
					x_offset = 0;
					x_pointerdirection = -1;
					// Right alignment walks the line backwards from its last character, stepping x
					// left by each advance before placing the glyph.
					start_character_value = (start_character-1) + characters_count; // -1 for zero beginning in string.
				}
				for (int i = 0; i < characters_count; i++)
				{	
					Glyph glyph = getGlyph(gl, this.text.charAt(line_start[line] + start_character_value), true);

					if (x_pointerdirection == -1)
						x -= glyph.advance;
				
		            // Samples shift by half a texel, e.g. 0.5/512. When the smaller view side is
		            // under 480, another half texel of a half-size texture is added, giving
		            // 1.5/512.
		            float correctPixelOffset = -0.5f / FONT_TEXTURE_SIZE; // half a texel
		            float correctPixelOffsetV = 0.5f / FONT_TEXTURE_SIZE;
		            if (m_PhoneAbilities.getViewSmallerSize() < 480)
		            {
		            	correctPixelOffset += -0.5f / (FONT_TEXTURE_SIZE/2f);
		            	correctPixelOffsetV += 0.5f / (FONT_TEXTURE_SIZE/2f);
		            }
		            
					// Pixelperfect mode drops the texel shift and sizes each quad from the glyph's
					// own height.
					if (m_FontPixelperfectMode)
					{
						correctPixelOffset = 0;
						correctPixelOffsetV = 0;
			    		y2 = y - glyph.height * scale_y;
					}
					
		            float right = (posX + x_offset + ((glyph.width + x) * scale_x));
		            if (right > right_most_xdim) right_most_xdim = right;
		            
		            float left = (posX + x_offset + (scale_x * x));
		            float top = (posY + y);
		            float bottom = (posY + y2);
		            float ul = (glyph.u + correctPixelOffset);
		            float vl = (glyph.u + correctPixelOffset + glyph.uWidth);
		            float ut = (glyph.v + correctPixelOffsetV);
		            float vt = (glyph.v + correctPixelOffsetV + glyph.vHeight);
		            // for pixelperfect mode
		            if (m_FontPixelperfectMode)
		            {
		            	// Positions are truncated to whole pixels and texture coordinates to whole
		            	// texels, e.g. 0.1234 in a 512 texture becomes 63/512.
		            	left = (int)left;
		            	right = (int)right;
		            	bottom = (int)bottom;
		            	top = (int)top;
		            	ul = (int)(FONT_TEXTURE_SIZE * ul);
		            	vl = (int)(FONT_TEXTURE_SIZE * vl);
		            	ut = (int)(FONT_TEXTURE_SIZE * ut);
		            	vt = (int)(FONT_TEXTURE_SIZE * vt);
		            	ul /= FONT_TEXTURE_SIZE;
		            	vl /= FONT_TEXTURE_SIZE;
		            	ut /= FONT_TEXTURE_SIZE;
		            	vt /= FONT_TEXTURE_SIZE;
		            }
		            
		            // Swapping the v coordinates mirrors each glyph vertically to match the
		            // flipped line order.
		            if (m_FlippedTextY)
		            {
	            		float temp = ut;
	            		ut = vt;
	            		vt = temp;
		            }
		            
		            // add last made Quad
		            font_mesh.addQuad(left, top, posZ, 	right, bottom,	ul, ut, vl, vt);
		            // The color index follows the drawn line and stays on the last color once the
		            // list runs out.
		            font_mesh.addColorForLastQuad(m_TextColors[text_color_line].red, m_TextColors[text_color_line].green, m_TextColors[text_color_line].blue, m_TextColors[text_color_line].alpha);
		                       
		            start_character_value += x_pointerdirection;
					if (x_pointerdirection == 1)
						x += glyph.advance;
				}
				
				start_character -= line_length; // reduce charactersLeft (num: included_character_count) to change by the length of this line
				included_character_count -= line_length;
				// Stops once the requested character count is used up.
				if (included_character_count <= 0)
					return right_most_xdim;
				
				// if a new line is scrolling into its part: change the color to the next color
				if (characters_count > 0)
				{
					if (text_color_line < (m_TextColors.length-1))
						text_color_line ++;
				}
			}
			return right_most_xdim;
		}

		/** rebuild whole text. Wrapper of rebuildMesh() */
		private void rebuild() throws Exception
		{
			// One quad face is reserved per character, newlines included. A mesh handed to the
			// batch by an earlier rebuild stays there, and this rebuild fills a new one.
			if (m_FontMesh == null) m_FontMesh = new GuiMesh(DebugLogOutput, m_PhoneAbilities);
			m_FontMesh.setupArraysQuadFaces(this.text.length());
			rebuildMesh(m_FontMesh, 0, 9999);
			m_FontMesh.convertArraysToBuffer();

			// Once given to the batch, the mesh is no longer held here, so render draws nothing
			// and the face count reads 0.
			if (m_GuiMeshBatch != null)
			{
				m_GuiMeshBatch.addGuiMesh(m_FontMesh, null);
				m_FontMesh = null;
			}
		}

		public int getFontMeshFacesCount()
		{
			return (m_FontMesh != null)? m_FontMesh.getFacesCount(): 0;
		}
		
		public boolean render(GL10 gl) throws Exception
		{
			boolean text_is_appearing = false;
			if (m_FontMesh != null)
				if (m_FontMesh.m_vertexBuffer != null)
				{
					// Binds only for an internal texture; an external one must be bound by the
					// caller.
					if (m_ExternalTexture == false) Font.this.texture.bind();
					// ||--- "Appear Effect" ---------------------------------------------------------------------------------------------
					int textverticesCount = text.length() * 2 * 3;
					// Each render call reveals one more character until the whole text shows.
					if (m_TextAppearCounter < textverticesCount)
					{
						m_TextAppearCounter += 6; // 6 vertices per character quad
						text_is_appearing = true;
					}
					else
						m_TextAppearCounter = textverticesCount;
					
					if (m_TextAppearCounter > textverticesCount) m_TextAppearCounter = textverticesCount;
					// ||----------------------------
					gl.glDepthMask(false);
					m_FontMesh.draw(gl, m_TextAppearCounter);
					gl.glDepthMask(true);
				}
		    return text_is_appearing;
		}
	}
	

	public class TextScroller extends Text
	{
		private String m_CurrentText = "no text given to this scroller, yet!";

		private ArrayList<Integer> m_CharactersPerLine = new ArrayList<Integer>();
		private int m_TotalLines = 0;
		private float m_StartLine = 0;
		private float m_FontSize = 10;
		private float m_LineScrollSpeed = 0.5f;
		private float m_StartPosY = 0f;
		private int m_VisibleLines = 4; // - 1 lines (for fade out)

		TextScroller(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, float fontSize_maxlineheight, float fontScale_BaseSize)
		{
			super(DEBUGLOG_to_use, null, phoneAbilities, fontScale_BaseSize);
			m_FontSize = fontSize_maxlineheight;
			// The first color's alpha fades the oldest visible line. The second color applies to
			// all later lines.
			setTextColor(1, 1, 1, 1); 	// first color, its alpha is used to fade the lines
			addTextColor(1, 1, 1, 1); 	// color for the following lines
		}

		/** Visible Lines, minus 1 (for Fade) */
		public void setupVisibleLines(int count)
		{
			// One visible line is reserved for the fade-out.
			m_VisibleLines = count - 1;
		}
		public void setupScrollSpeed(float speed)
		{
			m_LineScrollSpeed = speed;
		}
		public void freezePosition()
		{
			m_StartPosY = posY;
		}
		
		public void resetScroller(String text)
		{
			m_CurrentText = text;
			// split drops trailing empty lines; an empty text still counts as one line.
			String[] lines = text.split("\n");
			m_TotalLines = lines.length;
			m_CharactersPerLine.clear();
			for (String line : lines)
				m_CharactersPerLine.add(line.length());
		}

		/** returns true to be able to update after scroller finished the whole text! */ 
		public boolean updateAndRender(GuiMesh dynamicGuiMesh, float frame_duration_seconds)
		{
			boolean done = false;
			// Frames longer than 0.5 s advance as 0.1 s so a stall does not jump the scroller.
			if (frame_duration_seconds > 0.5f) frame_duration_seconds = 0.1f;
			
			m_StartLine += m_LineScrollSpeed * frame_duration_seconds;
			// The text moves up by one max line height, times the base scale, per scrolled line.
			posY = m_StartPosY - (m_FontSize * Font.this.m_FontScale_BaseSize * m_StartLine);

			
			// The window starts m_VisibleLines behind the scroll position and is clamped to the
			// text.
			int first_line = Tools.clamp((int)m_StartLine-m_VisibleLines, 0, m_TotalLines-1);
			float newest_line = Tools.clamp(m_StartLine, 0f, m_TotalLines-1);

            int first_character = 0;
            for (int i = 0; i < first_line; i++)
                first_character += m_CharactersPerLine.get(i);
           
            int last_character = first_character;
            for (int i = first_line; i < (int)(newest_line); i++)
            	last_character += m_CharactersPerLine.get(i);
            // Adds the revealed fraction of the newest line, e.g. position 2.5 with 10-character
            // lines adds 5 characters.
            last_character = (int)(last_character + (m_CharactersPerLine.get((int)newest_line) * (newest_line - (int)(newest_line)))); 
            
            // Alpha falls with the fraction of the current line, e.g. position 2.25 gives 0.75.
            float fade = 1.0f - (m_StartLine - (int)m_StartLine);
            // No fading until enough lines have scrolled to fill the window.
            if (m_StartLine - m_VisibleLines < 0) fade = 1;
            setTextColor(1, 1, 1, fade);

            // Finished once the first visible line reaches the last line; nothing is drawn then.
            if(first_line >= m_TotalLines-1)
            	done = true;
            if(done == false)
            	setText_rebuildingDynamicMesh(m_CurrentText, dynamicGuiMesh, first_character, last_character);
            return done;
		}
	}
}
