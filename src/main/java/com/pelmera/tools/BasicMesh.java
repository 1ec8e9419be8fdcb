package com.pelmera.tools;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/** Holds, buffers and renders Vertices, Colors, Uv's and indices.
 *  Used to render non-static Objects or lots of dynamic Gui or Background elements.
 *  <br>
 * Note: With this basic Mesh class, the user has to handle FaceCulling. 
 */
public class BasicMesh
{
  /** Log output used for debugging output */	
  public LogOutput DebugLogOutput = null;
  public PhoneAbilities m_PhoneAbilities = null;
  
  /**
   * Cleared for good by reset(true), or when setupVBO() finds the device unsupported.
   */
  protected boolean     USEVBOS  = true;  // Rendering uses Vertex-Buffer-Objects instead of Client-state and plain Vertex-Buffers.      
  
  /** How many Vertices hold one Quad face */
  protected final static int VERTICES_PER_QUAD = 4;
 
  protected FloatBuffer m_vertexBuffer = null;
  protected FloatBuffer m_uvBuffer     = null;
  protected ByteBuffer  m_colorBuffer  = null;
  protected FloatBuffer m_normalBuffer = null;
  protected ShortBuffer m_IndexBuffer  = null;     

  /**
   * Capacity set by setupArrays(). The add methods check it before writing.
   */
  protected int m_vertices_count =0;   // max. vertices count in buffer
  protected int m_indices_count  =0;   // max. indices count in buffer 
  
  /**
   * Fill level. The add and color methods step it back and forward while writing attributes, and
   * must leave it at the end of the filled part.
   */
  protected int m_currentVertex =0;  // current vertex index  
  protected int m_currentIndex  =0;  // current indices index 
  /**
   * -1 until setupArrays() runs. getFacesCount() divides by it.
   */
  protected int m_VerticesPerFace = -1; // number of vertices per Face
  
  protected float[] vertices;
  protected float[] uvCoords;
  protected byte[]  colors;
  protected float[] normals;

  protected short[] indices;
  protected int vertex_floats    = 0;  // floats of "vertices" array 
  protected int uvCoords_floats  = 0;  // floats of "uvCoords" array
  protected int colors_bytes     = 0;  // bytes of "colors" array
  protected int normals_floats   = 0;  // floats of "normals" array

  /** If true, then this BasicMesh instance uses and renders Uvs */
  protected boolean m_UvBufferUsed     = false;    
  
  /** If true, then this BasicMesh instance uses and renders individual Vertex colors */
  protected boolean m_ColorBufferUsed  = false;   
  
  /** If true, then this BasicMesh instance uses and renders normal Vector */
  protected boolean m_NormalBufferUsed  = false;   
  
  /**
   * Cleared by reset() and onResume(). Set only after a complete upload in setupVBO().
   */
  private boolean m_VBOprepared = false;  
  private int m_VBOhandle = 0;           // handle to VertexBufferObject
  private int m_IBOhandle = 0;           // handle to IndexBufferObject
  private FloatBuffer m_InterleavedBuffer=null;   // Buffer to hold vertices, uvs, colors, normals interleaved  
  
  protected BoundingBox m_BoundingBox = new BoundingBox(); // bounding box of the used vertices, see updateBoundingBox()
  protected boolean m_BoundingBoxUpToDate = false;
  
  protected int m_RenderPrimitiveType = GL10.GL_TRIANGLES;  // which primitive type to render
  protected int m_DebugLogOutputLevel = 3; // log-level for DebugLogOutput 
  
  /**
   * Loads the native library for the JNI copy methods below. Errors thrown by loadLibrary (a
   * missing library) are reported too, so class initialization goes on.
   */
  static 
  {
    try
      {
        System.loadLibrary("dripFXjni");        
      }
      catch (Throwable e) 
      { 
        new ErrorOutput("BasicMesh", "Exception loading Library 'dripFXjni':", new Exception(e));  
      }
  }
   
  /** Constructor, call setupArrays() before usage!
   */
  public BasicMesh(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities)
  {  
    this.DebugLogOutput  = DEBUGLOG_to_use; 
    m_PhoneAbilities =  phoneAbilities;
  }
  
  /**
   * Set, which loglevel the plain old 1970s-style debugging output has.
   * @param level
   */  
  public void setDebugLogOutputLevel(int level)
  {
    m_DebugLogOutputLevel = level;
  }

  
  /** Call this, when renderer is resuming */
  public void onResume()
  {
    // Forces the VBO upload again on the next setupMesh(). The new GL context knows none of the
    // old buffer names, so new handles are created too.
    m_VBOprepared = false;    
    m_VBOhandle = 0;
    m_IBOhandle = 0;
  }
  
  /** Sets up all internal arrays for a fixed-size mesh of quads/rectangles (each rendered as 2 triangles).
   */
  public void setupArraysQuadFaces(int quadCount)
  {
    // 6 indices and 4 vertices per quad.
    setupArrays(quadCount, 6, VERTICES_PER_QUAD);
    m_RenderPrimitiveType = GL10.GL_TRIANGLES;
  }
  
  /** Sets up all internal arrays for a fixed-size mesh of triangles.
   */
  public void setupArraysTriangleFaces(int triangleCount)
  {
    setupArrays(triangleCount, 3, 3);
    m_RenderPrimitiveType = GL10.GL_TRIANGLES;
  }    
  
  /**
   * This method returns a reference to the internal vertices_array. 
   * Use with care! This method is only meant for SaveAndLoadMesh/dynamic size mesh usage.
   */
  public float[] getVerticesArray()
  {  
    // note: we should make a copy to protect against cheating?
    return vertices;
  }
  
  /**
   * This method returns a reference to the internal uvCoords_array. 
   * Use with care! This method is only meant for SaveAndLoadMesh/dynamic size mesh usage.
   */
  public float[] getUvCoordsArray()
  {  
    return uvCoords;
  }
  
  /**
   * This method returns a reference to the internal colors_array. 
   * Use with care! This method is only meant for SaveAndLoadMesh/dynamic size mesh usage.
   */
  public byte[] getColorsArray()
  {  
    return colors;
  }
  
  /**
   * This method returns a reference to the internal normals_array. 
   * Use with care! This method is only meant for SaveAndLoadMesh usage.
   */
  public float[] getNormalsArray()
  {  
    return normals;
  }
  
  /**
   * This method returns a reference to the internal indices_array. 
   * Use with care! This method is only meant for SaveAndLoadMesh/dynamic size mesh usage.
   */
  public short[] getIndicesArray()
  {  
    return indices;
  }
  
  /**
   * This method resets all internal counters and flags that hold usage information about this mesh.
   * Be sure to call {@link #convertMesh_AfterDynamicUpdate()} before using the mesh!
   * This method is only meant for SaveAndLoadMesh/dynamic size mesh usage.
   * @see #convertMesh_AfterDynamicUpdate()
   */  
  public void resetMesh_ForNextDynamicUpdate()
  {
    // reset internal states
    reset(true);
  }
  
  /**
   * This method copies the internal mesh arrays into the buffers used in the draw() method.
   * This method is only meant for SaveAndLoadMesh/dynamic size mesh usage.
   * @see #resetMesh_ForNextDynamicUpdate()
   */  
  public void convertMesh_AfterDynamicUpdate()
  {
    convertArraysToBuffer();
  }
 
  /**
   * Resets the internal states of the mesh like current mesh end,
   * so vertices can be re-filled from beginning on...
   */
  public void reset(boolean dynamicUse)
  {  
    // The arrays and buffers keep their contents. New data overwrites them from index 0.
    m_currentVertex   =0;  // current Vertex index
    m_currentIndex    =0;     // current Indices index
    
    m_VBOprepared     = false; // VBO needs (re-)setup before next rendering
    // m_UvBufferUsed is not cleared here, so uvs stay enabled for later fills.
    m_ColorBufferUsed =false;
    m_NormalBufferUsed=false;
  
    // Once set to false, no code in this class sets USEVBOS back to true. The instance renders
    // with client arrays from then on.
    if (dynamicUse == true)
    {
      // disable VertexBufferObjects, since dynamic size is used !
      USEVBOS = false;
    }
  }
  
  
  protected void setupArrays(int faceCount, int indices_per_face, int vertices_per_face)
  {
    // Init vars...
    reset(false);
    
    m_VerticesPerFace = vertices_per_face;     
    
    // For setupArraysQuadFaces(10): 60 indices, 40 vertices, 120 vertex floats, 80 uv floats, 160
    // color bytes and 120 normal floats.
    m_indices_count  = indices_per_face * faceCount; 

    // Capacity only. m_currentVertex and m_currentIndex track how much is filled.
    m_vertices_count = vertices_per_face * faceCount; // FIXME for 4 vertices per face necessity, we got duplicate vertices (to support 4 different uvCoords...)
   
    // then, set this lines to use all vertices in VBO...
    vertex_floats    = m_vertices_count * 3; 
    uvCoords_floats  = m_vertices_count * 2; 
    colors_bytes     = m_vertices_count * 4; // r, g, b, alpha  
    normals_floats   = m_vertices_count * 3; 
            
    // Allocate arrays
    vertices   = new float[vertex_floats]; 
    uvCoords   = new float[uvCoords_floats]; 
    colors     = new byte[ colors_bytes ];
    normals    = new float[ normals_floats ]; 
    
    indices    = new short[m_indices_count];
 
    // create Buffers...
    ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertex_floats*4);
    // Native byte order so GL reads the direct buffers correctly. The color buffer's order also
    // lets setupVBO() view it as floats without reordering bytes.
    byteBuf.order(ByteOrder.nativeOrder());
    m_vertexBuffer     = byteBuf.asFloatBuffer();
    
    byteBuf = ByteBuffer.allocateDirect(uvCoords_floats*4); 
    byteBuf.order(ByteOrder.nativeOrder());
    m_uvBuffer     = byteBuf.asFloatBuffer();
    
    // 2 bytes per GL_UNSIGNED_SHORT index.
    byteBuf = ByteBuffer.allocateDirect(m_indices_count * 2); 
    byteBuf.order(ByteOrder.nativeOrder());
    m_IndexBuffer  = byteBuf.asShortBuffer();
    
    m_colorBuffer  = ByteBuffer.allocateDirect(colors_bytes * 1);    
    m_colorBuffer.order(ByteOrder.nativeOrder());
    
    byteBuf = ByteBuffer.allocateDirect(normals_floats * 4);    
    byteBuf.order(ByteOrder.nativeOrder());
    m_normalBuffer  = byteBuf.asFloatBuffer();
  }
  
  
  /** Puts the content of the vertices, indices, colors, uvCoords and normals arrays into the buffers used by draw()  */
  public void convertArraysToBuffer()
  { 
    //// VertexBuffer...
    copyFloatsIntoFloatBufferFast(vertices, m_vertexBuffer);     
    
    //// UVs-buffer...
    if (m_UvBufferUsed == true)
    { 
      copyFloatsIntoFloatBufferFast(uvCoords, m_uvBuffer);
    }
    
    //// Index-Buffer...
    m_IndexBuffer.put(indices);
    // put() advances the position. Resetting it to 0 makes GL read from the start.
    m_IndexBuffer.position(0);
    
    if (m_ColorBufferUsed == true)
    { 
      m_colorBuffer.put(colors);
      m_colorBuffer.position(0);
    }
 
    if (m_NormalBufferUsed == true)
    { 
      m_normalBuffer.put(normals);
      m_normalBuffer.position(0);        
    }
    
    // Vertices may have changed, so getBoundingBox() recomputes on next access.
    m_BoundingBoxUpToDate = false;

  }
  
  
  /** NOTE: VBOs are only supported with OpenGL 1.5 !      
   */
  void setupVBO(GL10 gl)
  {    
    StopWatch stopwatch = null;
    
    try 
    {
      ///// Note: Check for OpenGL1.5 or higher before this is called!!
      USEVBOS = USEVBOS && m_PhoneAbilities.isSupported(PhoneAbilities.ABILITY_VBO);      
            
      if (USEVBOS)
      {
        // m_vertices_count is the reserved capacity, not the filled count. The throw is caught
        // below, m_VBOprepared stays false, and draw() falls back to client arrays and retries the
        // setup on each call.
        if (m_vertices_count < 3)
        { 
          throw new Exception("Mesh has (currently) less than 3 vertices! (OPENGL_ERROR OUTOFMEMORY will occur with 0 vertices)");
        }
          
        stopwatch = new StopWatch();
              
        // If gl is not a GL11, this cast throws. The catch below logs the error and rendering uses
        // client arrays.
        GL11 gl11 = (GL11) gl;
        
        // Create VertexBufferObject 
        
        if (m_VBOhandle == 0)  // only create new handles, if not created yet
        {
          // Handles are generated once, and again after onResume() or unloadVBOs() cleared them.
          // Later setups reuse them and overwrite their data.
          int[] handle = new int[1];
          gl11.glGenBuffers(1, handle, 0);
          m_VBOhandle = handle[0];
          
          gl11.glGenBuffers(1, handle, 0);
          m_IBOhandle = handle[0];
        }
 
        // Byte size of the interleaved VBO. It counts only the attributes in use. For 10 vertices
        // with uvs and colors: 120 + 80 + 40 = 240 bytes. The flags must not change between this
        // sum and the loop below, or the puts overrun.
        int needed_bytes_vbo = (vertex_floats * 4);
        
        if (m_UvBufferUsed == true)
        { 
          needed_bytes_vbo += (uvCoords_floats  * 4);
        }    
        
        if (m_ColorBufferUsed == true)
        { 
          needed_bytes_vbo += (colors_bytes * 1); 
        }
        
        if (m_NormalBufferUsed == true)
        { 
          needed_bytes_vbo += (normals_floats *  4); 
        }
               
        // A fresh direct buffer on every setup. The old one is left to the garbage collector.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(needed_bytes_vbo);
        byteBuf.order(ByteOrder.nativeOrder());
        m_InterleavedBuffer = byteBuf.asFloatBuffer();
       
        DebugLogOutput.log(m_DebugLogOutputLevel, "BasicMesh.setupVBO() vertices_count:" + m_vertices_count  + " (vertex_floats:" + vertex_floats + ", uvCoords_floats:" + uvCoords_floats + ", colors_bytes:" + colors_bytes + ") needed_bytes_vbo:" + needed_bytes_vbo + ", colorBuffer is: " + m_colorBuffer );
        
        // Interleave Vertices, Uvs, Colors and Normals float-wise (the 4 color bytes of a vertex are packed into one float)
        // remember that this may produce wrong colors when using GL11.glVertexAttribPointer...
                   
        // this kind of copying the colors is a workaround! Calling get(pos,float[]) produces bytes that are converted to float! =BAD
        FloatBuffer color_floats_packed = m_colorBuffer.asFloatBuffer();
      
        // Interleaves one vertex at a time in the order position, uv, color, normal. drawVBO()
        // computes its stride and offsets in the same order, so both must change together. The
        // absolute get(i) reads color bytes 4*i..4*i+3 as one float. Both buffers use native
        // order, so the four bytes land in the VBO with their bit pattern unchanged.
        for (int i=0; i<m_vertices_count; ++i)
        {         
          // Vertex                  
          m_InterleavedBuffer.put(vertices, i*3, 3);
           
          if (m_UvBufferUsed == true)
          {     
            m_InterleavedBuffer.put(uvCoords, i*2, 2);
          }     
          
          if (m_ColorBufferUsed == true)
          {                   
            // The float value itself means nothing here. Only its 4 bytes matter, and drawVBO()
            // reads them back as GL_UNSIGNED_BYTE.
            m_InterleavedBuffer.put( color_floats_packed.get(i) );
          }
      
          if (m_NormalBufferUsed == true)
          {
            m_InterleavedBuffer.put(normals, i*3, 3);
          }
          
        }
        
        m_InterleavedBuffer.position(0);       
             
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, m_VBOhandle);      
         
        // GL_STATIC_DRAW: the data is uploaded once per preparation. Changing the arrays needs a
        // reset or onResume() to clear m_VBOprepared before the next upload.
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, needed_bytes_vbo,  m_InterleavedBuffer, GL11.GL_STATIC_DRAW);
       
        // Create IndexBufferObject    
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, m_IBOhandle);             
          
        // Uploads the whole index capacity (capacity*2 bytes), not just the m_currentIndex indices
        // filled so far. draw() limits what is rendered through appearCount.
        gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, m_IndexBuffer.capacity()*2, m_IndexBuffer, GL11.GL_STATIC_DRAW);
        
        
        m_VBOprepared = true;
        
        long dur = stopwatch.getElapsedMilliSeconds();
        
        // Only setups slower than 500 ms are logged at level 1.
        if (dur > 500)
        {
          DebugLogOutput.log(1, "performance: GuiMesh::setupVBO() prepared VBO, filling interleaved took:" + dur);
        }
      }
      else
      {
        DebugLogOutput.log(2, "BasicMesh::setupVBO() called, but not using VBOs.");
      }
    } 
    catch (Exception e) 
    {
      // All failures end here. m_VBOprepared stays false, so draw() takes the client-array path
      // instead.
      new ErrorOutput("BasicMesh::setupVBO()", "Exception", e);
    }
  }
  
  
  /** Removes the DirectBuffers that have been created before. USE THIS WITH CARE!
   *  NOTE: Removing may take longer in bigger buffers! !
   */   
  public void unloadVBOs(GL10 gl)
  {
    // Deletes both GPU buffers only when VBOs are still on and gl is a GL11. The handles are
    // cleared, so the next setupMesh() creates and uploads new buffers.
    if (USEVBOS)
    {
      if (gl instanceof GL11)
      {
        GL11 gl11 = (GL11)gl;
        
        int[] handle = new int[1];
        
        handle[0] = m_VBOhandle;
        gl11.glDeleteBuffers(1, handle, 0);
        
        handle[0] = m_IBOhandle;
        gl11.glDeleteBuffers(1, handle, 0);
        
        m_VBOhandle = 0;
        m_IBOhandle = 0;
        m_VBOprepared = false;
      }
    }
  }

  
  void drawVBO(GL10 gl, int appearCount)
  {    
    // The caller must pass a GL11 context whenever USEVBOS is true, or the cast throws.
    if (USEVBOS) // VBO is only supported with OpenGL 1.5 !
    {
      ///// when the currently used GL context is only gl1.0 , then USEVBOS must be set to false!
      
      GL11 gl11 = (GL11)gl;
      
      // Bind VBO handles
      gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, m_VBOhandle);      
      gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, m_IBOhandle);
        
      
      // calculate necessary stride ( = bytes to skip inside Interleaved Buffer/VBO for next Element)
      int stride_bytes = (3*4);                // P floats
      // Stride is the byte size of one interleaved vertex. With uv, color and normals it is 12 + 8
      // + 4 + 12 = 36 bytes. It must match the put() order in setupVBO().
      if (m_UvBufferUsed ==true)
              stride_bytes += (2*4);           // + UV floats     
      if (m_ColorBufferUsed ==true)
              stride_bytes += (1*4);           // + colorINT
      if (m_NormalBufferUsed ==true)
              stride_bytes += (3*4);           // + NORMAL floats
      
      // ...and assign these pointers
      // ...vertices...
      gl11.glVertexPointer(3, GL10.GL_FLOAT, stride_bytes, 0);
      
      // Offsets follow the put() order in setupVBO(). With all attributes on, position is at 0, uv
      // at 12, color at 20 and normal at 24.
      int further_offset = (3*4);    // skip px, py, pz ...
        
      if (m_UvBufferUsed == true)
      {
        gl11.glTexCoordPointer(2, GL10.GL_FLOAT, stride_bytes, further_offset );
        
        further_offset += (2*4);   // + also skip u, v 
      }
       
      if (m_ColorBufferUsed ==true)
      {
        // The 4 color bytes fill the 4-byte slot that setupVBO() filled with one packed float, so
        // the stride step is 1*4.
        gl11.glColorPointer( 4, GL10.GL_UNSIGNED_BYTE, stride_bytes, further_offset ); // actually, this is really not float but unsigned byte...
        
        further_offset += (1*4);   // also skip colorINT ... 
      }
      
      if (m_NormalBufferUsed ==true)
      {
        gl11.glNormalPointer( GL10.GL_FLOAT, stride_bytes, further_offset ); 
      }
       
      /// START rendering !:
      gl11.glDrawElements(m_RenderPrimitiveType, appearCount, GL10.GL_UNSIGNED_SHORT, 0);
      
      
      /// NOTE the 0 as last parameter ! It's not a buffer, but an offset!!!
      
      /// Bind back to main (=no more) buffer 
      gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
      // The last argument of the draw call above is a byte offset into the bound element buffer,
      // not a client pointer. Both bindings are reset to 0 so that later client-array draws, which
      // pass real buffers, are not read as offsets.
      gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER        , 0);   
    }
  }
  
  
  /** Render this Mesh. All Faces are rendered one after the other.
   * @throws Exception 
   */
  public int draw(GL10 gl ) throws Exception
  {
    // Renders every filled index.
    return draw(gl, m_currentIndex );
  }
  
  /**
   * Check if buffers are prepared for rendering and are uploaded to memory
   * @param gl
   */
  public void setupMesh(GL10 gl)
  {
    // Does nothing once prepared. When USEVBOS is false, nothing is uploaded here and draw() uses
    // the client buffers.
    if ((m_VBOprepared==false))
    {
      // not prepared yet => Copy into VBO and other buffers...
      if (USEVBOS )
      {
        // is support, so prepare VBO rendering...       
        setupVBO(gl); 
      }
    } 
  }
  
  
  /** Render this Mesh. Only the first appearCount indices are rendered
   * @throws Exception 
   */  
  public int draw(GL10 gl, int appearCount) throws Exception
  {  
    if (m_vertexBuffer == null)
    {
      // this usually happens, when convertArraysToBuffer() has not been called...
      throw new Exception("BasicMesh.draw(): VertexBuffer is null. Seems like convertArraysToBuffer() has not been called! m_indices_count:" + m_indices_count );
    }
    
    
    // Clamps appearCount to 0..m_currentIndex, so only filled indices are drawn. For example,
    // asking for 100 with 60 filled draws 60.
    if (appearCount > m_currentIndex)
    {
      appearCount = m_currentIndex;
    }
    else
    {
      if (appearCount < 0) { appearCount = 0; }
    }
    
    // Uploads the VBO on first use, and again after reset() or onResume(). It must run on the
    // thread that owns the GL context, since setupVBO() issues GL calls.
    setupMesh(gl); //TODO: check if this is safe (setupVBO() uses gl-commands...) 
        
    // Both flags are needed: USEVBOS can be false while m_VBOprepared is still true from an
    // earlier upload.
    if ((m_VBOprepared==true) &&(USEVBOS==true))
    {
      // is support, so use VBO rendering...
      drawVBO(gl, appearCount);      
    }  
    else
    {   
      // not supported, so use traditional vertexarrays approach...
          
      // Point to our vertex buffer x,y,z
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, m_vertexBuffer);
  
      // The client-array path passes the separate, non-interleaved buffers with stride 0.
      if (m_UvBufferUsed==true)
      {
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_uvBuffer);
      }
      
      if (m_ColorBufferUsed==true)
      {
        gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, m_colorBuffer);
      }     
      
      if (m_NormalBufferUsed==true)
      {
        gl.glNormalPointer(GL10.GL_FLOAT, 0, m_normalBuffer);
      }      
      
      // Draw triangles, using the current color
      gl.glDrawElements(m_RenderPrimitiveType, appearCount, GL10.GL_UNSIGNED_SHORT, m_IndexBuffer);
    }
    
    
    // Face count assumes 3 indices per triangle. For example, 60 indices give 20, and 7 give 2
    // because of integer division.
    return appearCount/3;  // =amount of Faces
  }
  
  public void addRingOf8Triangles(float center_x, float center_y, float inner_radius, float outer_radius, float outer_radius_side, 
                                  float z_depth,
                                  float r, float g, float b, float a, 
                                  float inner_u, float inner_v, 
                                  float outer_u, float outer_v) throws Exception 
  {
    // Four triangles, one per side (bottom, right, top, left). Each has two outer corners at
    // ±outer_radius_side and a tip at inner_radius. Needs room for 12 vertices, and a full mesh
    // throws on the triangle that does not fit, keeping the earlier ones.
    addTriangleFace_colored(center_x - outer_radius_side,center_y - outer_radius, z_depth,
                            center_x + outer_radius_side,center_y - outer_radius, z_depth,
                            center_x                    ,center_y - inner_radius, z_depth,
                            r,g,b,a, r,g,b,a, r,g,b,a);
    // Both outer corners take the outer uv and the tip takes the inner uv.
    addUvCoordsForLastTriangle(outer_u, outer_v, outer_u, outer_v,
                               inner_u, inner_v);
    
    addTriangleFace_colored(center_x + outer_radius,center_y - outer_radius_side, z_depth,
                            center_x + outer_radius,center_y + outer_radius_side, z_depth,
                            center_x + inner_radius,center_y                    , z_depth,
                            r,g,b,a,     r,g,b,a,     r,g,b,a);
    addUvCoordsForLastTriangle(outer_u, outer_v, outer_u, outer_v,
                               inner_u, inner_v);

    addTriangleFace_colored(center_x + outer_radius_side,center_y + outer_radius, z_depth,
                            center_x - outer_radius_side,center_y + outer_radius, z_depth,
                            center_x                    ,center_y + inner_radius, z_depth,
                            r,g,b,a,       r,g,b,a,       r,g,b,a);
    addUvCoordsForLastTriangle(outer_u, outer_v, outer_u, outer_v,
                               inner_u, inner_v);
    
    addTriangleFace_colored(center_x - outer_radius,center_y + outer_radius_side, z_depth,
                            center_x - outer_radius,center_y - outer_radius_side, z_depth,
                            center_x - inner_radius,center_y                    , z_depth,
                            r,g,b,a,       r,g,b,a,       r,g,b,a);  
    addUvCoordsForLastTriangle(outer_u, outer_v, outer_u, outer_v,
                               inner_u, inner_v);
  }
  
  
  /**
   * Add a small dot with default color (currently fully black).
   */
  public void addSmallDot(Vector3D center_pos, float radius) throws Exception
  {
    // now add small black dot in center:
//TODO optimize:    
    ColorFloats black = new ColorFloats(0.0f, 0.0f, 0.0f, 1.0f); 
    // 8 segments make 24 vertices of reserved room.
    addTriangledCircle_colored(8 , new Coords(center_pos), radius,  0.0f, 360.0f,  black, black);
  }
  
  
  /**
   * Add a small dot with default color (currently fully black).
   */
  public void addSmallDot(Coords center_pos, float radius) throws Exception
  {
    // now add small black dot in center:
//TODO optimize:    
    ColorFloats black = new ColorFloats(0.0f, 0.0f, 0.0f, 1.0f); 
    addTriangledCircle_colored(8 , center_pos, radius,  0.0f, 360.0f,  black, black);
  }
  
  public void addTriangledCircle_colored(int count_of_triangles, Coords center_pos, float radius,  float starting_angle_degree, float ending_angle_degree, ColorFloats center_col, ColorFloats outer_col) throws Exception
  {
    Coords segment_point_a = new Coords();
    Coords segment_point_b = new Coords();
    
    // The step is the absolute span divided by the count, for example 0..360 with 8 gives 45°. The
    // angle always advances upward from starting_angle_degree. A count of 0 draws nothing.
    final float angle_stepping      = Tools.degToRad(  Math.abs(ending_angle_degree-starting_angle_degree) / count_of_triangles ); 
    
    float current_angle = Tools.degToRad( starting_angle_degree );

    // first segment...
    segment_point_b.x = (float) Math.sin(current_angle) * radius + center_pos.x;
    // x uses sin and y uses cos, so angle 0 points along +y and angles increase toward +x.
    segment_point_b.y = (float) Math.cos(current_angle) * radius + center_pos.y;
    // z is set once. set() copies it to point a each step, and only x and y change later.
    segment_point_b.z = center_pos.z;

    // Each segment adds 3 unshared vertices, so a full circle of n segments needs 3*n vertices.
    for (int i=0; i<count_of_triangles; i++)
    {
      // shift segment_point_b to segment_point_a
      segment_point_a.set(segment_point_b);
      
      // now calculate next segment_point_b as end-segment-point
      current_angle += angle_stepping;
      segment_point_b.x = (float) Math.sin(current_angle) * radius + center_pos.x;
      segment_point_b.y = (float) Math.cos(current_angle) * radius + center_pos.y;
      
      // ... and build the Triangle between these 2 points and the circle's center:
      addTriangleFace_colored(center_pos, center_col,
                             segment_point_a, outer_col,
                             segment_point_b, outer_col);
    }
  }
  
  
  public void addTriangledRing_colored(int count_of_quads, Coords inner_ring_center_pos, Coords outer_ring_center_pos, float inner_radius, float outer_radius, float starting_angle_degree, float ending_angle_degree, ColorFloats inner_col, ColorFloats outer_col) throws Exception
  {
    Coords segment_point_inner_a = new Coords();
    Coords segment_point_outer_a = new Coords();
    Coords segment_point_inner_b = new Coords();
    Coords segment_point_outer_b = new Coords();
    
    // Same stepping as the circle. Each segment adds 2 triangles, 6 vertices.
    final float angle_stepping      = Tools.degToRad(  Math.abs(ending_angle_degree-starting_angle_degree) / count_of_quads ); 
    
    float current_angle = Tools.degToRad( starting_angle_degree );

    // first segment...
    segment_point_inner_b.x = (float) Math.sin(current_angle) * inner_radius + inner_ring_center_pos.x;
    segment_point_inner_b.y = (float) Math.cos(current_angle) * inner_radius + inner_ring_center_pos.y;
    segment_point_inner_b.z = inner_ring_center_pos.z;
    
    segment_point_outer_b.x = (float) Math.sin(current_angle) * outer_radius + outer_ring_center_pos.x;
    segment_point_outer_b.y = (float) Math.cos(current_angle) * outer_radius + outer_ring_center_pos.y;
    segment_point_outer_b.z = outer_ring_center_pos.z;

    // The inner and outer rings may have different centers. Each ring uses its own center's z.
    for (int i=0; i<count_of_quads; i++)
    {
      // shift segment_point_b to segment_point_a
      segment_point_inner_a.set(segment_point_inner_b);
      segment_point_outer_a.set(segment_point_outer_b);
      
      // now calculate next segment_point_b as end-segment-point
      current_angle += angle_stepping;
      segment_point_inner_b.x = (float) Math.sin(current_angle) * inner_radius + inner_ring_center_pos.x;
      segment_point_inner_b.y = (float) Math.cos(current_angle) * inner_radius + inner_ring_center_pos.y;
      
      segment_point_outer_b.x = (float) Math.sin(current_angle) * outer_radius + outer_ring_center_pos.x;
      segment_point_outer_b.y = (float) Math.cos(current_angle) * outer_radius + outer_ring_center_pos.y;      

     
      
      // ... and build the quad between these 4 points as 2 triangles:
      addTriangleFace_colored(segment_point_outer_a, outer_col,
                              segment_point_outer_b, outer_col,
                              segment_point_inner_a, inner_col);
      
      addTriangleFace_colored(segment_point_outer_b, outer_col,
                              segment_point_inner_b, inner_col,
                              segment_point_inner_a, inner_col);      
    }
  }
  
  public void addUnitSphere(float x, float y, float z, float scale,
                            int width_steps, int height_steps,
                            float uv_x1, float uv_y1, float uv_width, float uv_height,
                            boolean generate_normals)
  {
    // Integer division. For example, height_steps 8 gives dtheta 22, so rows start at -90, -68 …
    // 64 and the top row ends at 86, not 90. width_steps 8 gives dphi 45.
    int dtheta = 180 / height_steps;      
    int dphi   = 360 / width_steps;
    int firstVertex;
    float DTOR = (float) Math.PI/180.0f; 
    
    // theta runs from the bottom pole upward. phi covers one full turn in dphi steps.
    for (int theta = -90; theta <= 90-dtheta; theta += dtheta)
    {
      for (int phi = 0; phi <= 360-dphi; phi += dphi)
      {  
        // Each cell needs up to 4 vertices. Cells that don't fit are skipped silently, with no
        // exception.
        if (m_currentVertex <= m_vertices_count-4) 
        {        
          // Triangle 1:       
          // we need 3 Points for this triangle...          
          firstVertex = m_currentVertex;
          
          // sin(theta) is the height and cos(theta) the radius of the ring at that height. At
          // theta = -90 every phi yields the same pole point.
          vertices[m_currentVertex*3 + 0] = (float)(Math.cos(theta*DTOR)*Math.cos(phi*DTOR)) * scale + x;
          vertices[m_currentVertex*3 + 1] = (float)(Math.cos(theta*DTOR)*Math.sin(phi*DTOR)) * scale + y;
          vertices[m_currentVertex*3 + 2] = (float)(                    Math.sin(theta*DTOR)) * scale + z;                                 
          m_currentVertex++;
          
          vertices[m_currentVertex*3 + 0] = (float)(Math.cos((theta+dtheta)*DTOR)*Math.cos(phi*DTOR)) * scale + x;
          vertices[m_currentVertex*3 + 1] = (float)(Math.cos((theta+dtheta)*DTOR)*Math.sin(phi*DTOR)) * scale + y;
          vertices[m_currentVertex*3 + 2] = (float)(                              Math.sin((theta+dtheta)*DTOR)) * scale + z;                    
          m_currentVertex++;
          
          vertices[m_currentVertex*3 + 0] = (float)(Math.cos((theta+dtheta)*DTOR)*Math.cos((phi+dphi)*DTOR)) * scale + x;
          vertices[m_currentVertex*3 + 1] = (float)(Math.cos((theta+dtheta)*DTOR)*Math.sin((phi+dphi)*DTOR)) * scale + y;
          vertices[m_currentVertex*3 + 2] = (float)(Math.sin((theta+dtheta)*DTOR)) * scale + z;                    
          m_currentVertex++;   
          
          // ...and their uv coordinates, too...
          m_UvBufferUsed = true;

          // calculate Uv coordinates of this triangle
          float uv_left   = phi / 360f;
          float uv_right  = (phi+dphi) / 360f;
          // v runs 0 at theta = -90 to 1 at theta = 90. u runs 0 at phi = 0 to 1 at 360. Both are
          // then mapped into the uv_x1/uv_y1/uv_width/uv_height rectangle.
          float uv_top    = (90f + theta) / 180.0f;
          float uv_bottom = (90f + theta + dtheta) / 180.0f;
          
          uv_left   = uv_x1 + uv_left  *uv_width;
          uv_right  = uv_x1 + uv_right *uv_width;
          uv_top    = uv_y1 + (uv_top  ) *uv_height;
          uv_bottom = uv_y1 + (uv_bottom) *uv_height;
           
          // now set the coordinates
          m_currentVertex -= 3;
          
          // Rewound to the 3 vertices of triangle 1 to write their uvs. This leaves
          // m_currentVertex where it was.
          uvCoords[m_currentVertex*2 + 0] = uv_left; 
          uvCoords[m_currentVertex*2 + 1] = uv_top; 
          m_currentVertex++;
          uvCoords[m_currentVertex*2 + 0] = uv_left; 
          uvCoords[m_currentVertex*2 + 1] = uv_bottom; 
          m_currentVertex++;
          uvCoords[m_currentVertex*2 + 0] = uv_right; 
          uvCoords[m_currentVertex*2 + 1] = uv_bottom; 
          m_currentVertex++;
          
          // ...and the index list for this triangle...
          indices[m_currentIndex] = (short) (firstVertex + 0);          
          // Winding 0-2-1 for triangle 1, then 0-3-2 for triangle 2.
          m_currentIndex++;
          indices[m_currentIndex] = (short) (firstVertex + 2);          
          m_currentIndex++;
          indices[m_currentIndex] = (short) (firstVertex + 1);          
          m_currentIndex++;          
                                
          
          
          
          // Triangle 2:
          // except one side of the sphere, we need another Triangle
          
          if ((theta > -90) && (theta < 90))
          {
             // 2nd triangle: one more vertex, reusing two of the first triangle
             vertices[m_currentVertex*3 + 0] = (float)(Math.cos(theta*DTOR)*Math.cos((phi+dphi)*DTOR)) * scale + x;
             // Skipped on the bottom row (theta = -90), where its two lower corners would both be
             // the pole. theta < 90 is always true inside the loop.
             vertices[m_currentVertex*3 + 1] = (float)(Math.cos(theta*DTOR)*Math.sin((phi+dphi)*DTOR)) * scale + y;
             vertices[m_currentVertex*3 + 2] = (float)(Math.sin(theta*DTOR)) * scale + z;                                 
             // ... and add uv for this vertex, too          
             uvCoords[m_currentVertex*2 + 0] = uv_right; 
             uvCoords[m_currentVertex*2 + 1] = uv_top;
             m_currentVertex++;

             // ...and the index list
             indices[m_currentIndex] = (short) (firstVertex + 0);          
             m_currentIndex++;
             indices[m_currentIndex] = (short) (firstVertex + 3);          
             m_currentIndex++;
             indices[m_currentIndex] = (short) (firstVertex + 2);          
             m_currentIndex++;                   
          }
          
          
          // Writes normals but does not set m_NormalBufferUsed. They are uploaded and rendered
          // only if another call sets that flag.
          if (generate_normals == true)
          {
            // we extend the mesh and add the normals to the triangles vertices:
            int vert_count = 3;
            
            // Normals cover the same 3 or 4 vertices just added, so the rewind count must match.
            if ((theta > -90) && (theta < 90))  // triangle 2
            {              
              vert_count = 4;
            }
            
            // we now have added 3 or 4 vertices => modify its normal
            m_currentVertex -= vert_count;
            
            for (int i=0; i<vert_count; i++)
            {
              // calculate this vertex's normal
              float nx = vertices[m_currentVertex*3 + 0] - x;
              float ny = vertices[m_currentVertex*3 + 1] - y;
              float nz = vertices[m_currentVertex*3 + 2] - z;
                
              // normalize length to 1
              float scale_length = (float)Math.sqrt(nx*nx + ny*ny + nz*nz);
              // The normal points from the sphere center to the vertex. A scale of 0 gives length
              // 0 and NaN normals.
              nx = nx / scale_length;
              ny = ny / scale_length;
              nz = nz / scale_length;
              
              // add normal to the normals array
              normals[m_currentVertex*3 + 0] = nx;
              normals[m_currentVertex*3 + 1] = ny;
              normals[m_currentVertex*3 + 2] = nz;          
              
              m_currentVertex++;
            }
            
          }    // if generate normals          
        }    // enough space in vertex buffer?
      } // for phi
    } // for theta
  }
  
  
  public void addUnitSphere_randomized(float x, float y, float z, float scale,
                                       int width_steps, int height_steps,
                                       float uv_x1, float uv_y1, float uv_width, float uv_height,
                                       float random_min_dist, float random_max_dist )
  {
    // One random distance table per call. The lookup uses only a corner's angles, so the same
    // corner gets the same distance in every cell that shares it.
    float[][] RandomDistances = new float[6][6];
    
    for (int i=0; i<6; ++i)
    {
      for (int k=0; k<6; ++k)
      {
        RandomDistances[i][k] =  Tools.random(random_min_dist, random_max_dist);
      }
    }
    
    int dtheta = 180 / height_steps;      
    int dphi   = 360 / width_steps;
    int firstVertex;
    float DTOR = (float) Math.PI/180.0f; 
    
    for (int theta = -90; theta <= 90-dtheta; theta += dtheta)
    {
      for (int phi = 0; phi <= 360-dphi; phi += dphi)
      {  
        if (m_currentVertex <= m_vertices_count-4) 
        {        
          // Triangle 1:       
          // we need 3 Points for this triangle...          
          firstVertex = m_currentVertex;
          
          // scaling with random-array:
          float dist = RandomDistances[ Tools.array_modulo(theta,6) ][ Tools.array_modulo(phi,6) ];
          // The random distance scales the radius of each corner, not the sphere as a whole.
          vertices[m_currentVertex*3 + 0] = scale*dist * (float)(Math.cos(theta*DTOR)*Math.cos(phi*DTOR)) + x;
          vertices[m_currentVertex*3 + 1] = scale*dist * (float)(Math.cos(theta*DTOR)*Math.sin(phi*DTOR)) + y;
          vertices[m_currentVertex*3 + 2] = scale*dist * (float)(                    Math.sin(theta*DTOR)) + z;                                 
          m_currentVertex++;
                   
          
          dist = RandomDistances[ Tools.array_modulo(theta+dtheta,6) ][ Tools.array_modulo(phi, 6) ];          
          vertices[m_currentVertex*3 + 0] =  scale*dist * (float)(Math.cos((theta+dtheta)*DTOR)*Math.cos(phi*DTOR)) + x;
          vertices[m_currentVertex*3 + 1] =  scale*dist * (float)(Math.cos((theta+dtheta)*DTOR)*Math.sin(phi*DTOR)) + y;
          vertices[m_currentVertex*3 + 2] =  scale*dist * (float)(                            Math.sin((theta+dtheta)*DTOR)) + z;                    
          m_currentVertex++;
          
          
          dist = RandomDistances[ Tools.array_modulo(theta+dtheta,6) ][ Tools.array_modulo(phi+dphi, 6) ];          
          vertices[m_currentVertex*3 + 0] =  scale*dist * (float)(Math.cos((theta+dtheta)*DTOR)*Math.cos((phi+dphi)*DTOR)) + x;
          vertices[m_currentVertex*3 + 1] =  scale*dist * (float)(Math.cos((theta+dtheta)*DTOR)*Math.sin((phi+dphi)*DTOR)) + y;
          vertices[m_currentVertex*3 + 2] =  scale*dist * (float)(Math.sin((theta+dtheta)*DTOR)) + z;                    
          m_currentVertex++;   
          
          
          // ...and their uv coordinates, too...
          m_UvBufferUsed = true;

          // calculate Uv coordinates of this triangle
          float uv_left   = phi / 360f;
          float uv_right  = (phi+dphi) / 360f;
          float uv_top    = (90f + theta) / 180.0f;
          float uv_bottom = (90f + theta + dtheta) / 180.0f;
          
          uv_left   = uv_x1 + uv_left  *uv_width;
          uv_right  = uv_x1 + uv_right *uv_width;
          uv_top    = uv_y1 + (uv_top  ) *uv_height;
          uv_bottom = uv_y1 + (uv_bottom) *uv_height;
           
          // now set the coordinates
          m_currentVertex -= 3;
          
          uvCoords[m_currentVertex*2 + 0] = uv_left; 
          uvCoords[m_currentVertex*2 + 1] = uv_top; 
          m_currentVertex++;
          uvCoords[m_currentVertex*2 + 0] = uv_left; 
          uvCoords[m_currentVertex*2 + 1] = uv_bottom; 
          m_currentVertex++;
          uvCoords[m_currentVertex*2 + 0] = uv_right; 
          uvCoords[m_currentVertex*2 + 1] = uv_bottom; 
          m_currentVertex++;
          
          // ...and the index list for this triangle...
          indices[m_currentIndex] = (short) (firstVertex + 0);          
          m_currentIndex++;
          indices[m_currentIndex] = (short) (firstVertex + 2);          
          m_currentIndex++;
          indices[m_currentIndex] = (short) (firstVertex + 1);          
          m_currentIndex++;          
                                
          
          
          
          // Triangle 2:
          // except one side of the sphere, we need another Triangle
          
          if ((theta > -90) && (theta < 90))
          {
             // 2nd triangle: one more vertex, reusing two of the first triangle
             
             // scaling with random-array:
             dist = RandomDistances[ Tools.array_modulo(theta,6) ][ Tools.array_modulo(phi+dphi, 6) ];             
             vertices[m_currentVertex*3 + 0] = scale*dist * (float)(Math.cos(theta*DTOR)*Math.cos((phi+dphi)*DTOR)) + x;
             vertices[m_currentVertex*3 + 1] = scale*dist * (float)(Math.cos(theta*DTOR)*Math.sin((phi+dphi)*DTOR)) + y;
             vertices[m_currentVertex*3 + 2] = scale*dist * (float)(Math.sin(theta*DTOR)) + z;                                 
             // ... and add uv for this vertex, too          
             
             uvCoords[m_currentVertex*2 + 0] = uv_right; 
             uvCoords[m_currentVertex*2 + 1] = uv_top;
             m_currentVertex++;

             // ...and the index list
             indices[m_currentIndex] = (short) (firstVertex + 0);          
             m_currentIndex++;
             indices[m_currentIndex] = (short) (firstVertex + 3);          
             m_currentIndex++;
             indices[m_currentIndex] = (short) (firstVertex + 2);          
             m_currentIndex++;    
          }             
          
        }    // enough space in vertex buffer?
      } // for phi
    } // for theta
  }
  
  
  
  /** Add a single CCW-oriented triangle towards +z
   * @throws Exception 
   */
  public void addTriangleFace_Zflat(float x1, float y1, float x2, float y2, float x3, float y3, float z_depth) throws Exception
  {
    int firstVertex;

    // Throws when fewer than 3 vertices remain, unlike the float addTriangleFace(), which skips
    // silently.
    if (m_currentVertex <= m_vertices_count-3) // enough space for another point ?
    {
      // we need 3 Points for this triangle...
      firstVertex = m_currentVertex;
      
      vertices[m_currentVertex*3 + 0] = x1;
      vertices[m_currentVertex*3 + 1] = y1;
      vertices[m_currentVertex*3 + 2] = z_depth;                                 
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x2;
      vertices[m_currentVertex*3 + 1] = y2;
      vertices[m_currentVertex*3 + 2] = z_depth;                    
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x3;
      vertices[m_currentVertex*3 + 1] = y3;
      vertices[m_currentVertex*3 + 2] = z_depth;                    
      m_currentVertex++;             
      
      // ...and the index list
      indices[m_currentIndex] = (short) (firstVertex + 0);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 1);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 2);          
      m_currentIndex++;                   
    }
    else
    {
      // The message divides by 3, for example 40 reserved vertices report 13.
      throw new Exception("GuiMesh: Can't call addTriangleFace_Zflat(), not enough Triangles reserved by SetupArray(): " + m_vertices_count/3);
    }  
  }  
  
  
  /** Add a single CW-oriented triangle from the coordinates given.
   * @throws Exception 
   */  
  public void addTriangleFace(Coords pos1,  Coords pos2, Coords pos3 ) throws Exception
  {
    addTriangleFace(pos1.x, pos1.y, pos1.z,
                    pos2.x, pos2.y, pos2.z,
                    pos3.x, pos3.y, pos3.z );
  }
  
  
  /** Add a single CW-oriented triangle from the coordinates given.
   * @throws Exception 
   */
  public void addTriangleFace_colored(Coords pos1, ColorFloats col1,
                                      Coords pos2, ColorFloats col2,
                                      Coords pos3, ColorFloats col3 ) throws Exception
  {
    addTriangleFace_colored( pos1.x, pos1.y, pos1.z,
                             pos2.x, pos2.y, pos2.z,
                             pos3.x, pos3.y, pos3.z,
                             col1.red, col1.green, col1.blue, col1.alpha,
                             col2.red, col2.green, col2.blue, col2.alpha,
                             col3.red, col3.green, col3.blue, col3.alpha);
  }  
  
  
  /** Add a single CW-oriented triangle from the coordinates given. The given color and Alphas are applied to 
   * the triangle's vertices on the ground (Y = given y).
   * @param col includes the RGB color values of the vertices on the ground
   * @param alpha1 to alpha3 override the alpha value of col for the individual vertices on the triangle's ground
   * @throws Exception 
   */
  public void addTriangleFace_colored_onGround(float x1, float z1,
                                               float x2, float z2,
                                               float x3, float z3, 
                                               float y, ColorFloats col,
                                               float alpha1, float alpha2, float alpha3 ) throws Exception
  {
    addTriangleFace_colored(x1, y, z1,
                            x2, y, z2,
                            x3, y, z3,
                            col.red  , col.green, col.blue, alpha1,
                            col.red  , col.green, col.blue, alpha2,
                            col.red  , col.green, col.blue, alpha3);
  }    
  
  
  /** Add a single CW-facing triangle from the coordinates given.
   */
  public void addTriangleFace(float x1, float y1, float z1, // as fast as possible
                              float x2, float y2, float z2,
                              float x3, float y3, float z3 )
  {
    // No room means the triangle is skipped without an exception or log. The variants that throw
    // check space before calling this method.
    if (m_currentVertex <= m_vertices_count-3) // enough space for another point ?
    {         
      vertices[m_currentVertex*3 + 0] = x1;
      vertices[m_currentVertex*3 + 1] = y1;
      vertices[m_currentVertex*3 + 2] = z1;                                  
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x2;
      vertices[m_currentVertex*3 + 1] = y2;
      vertices[m_currentVertex*3 + 2] = z2;                   
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x3;
      vertices[m_currentVertex*3 + 1] = y3;
      vertices[m_currentVertex*3 + 2] = z3;                   
      m_currentVertex++;             
      
      // ...and the index list
      indices[m_currentIndex] = (short) (m_currentVertex-3);          
      // Indices are computed after the increment, so m_currentVertex-3 is the first of the 3 new
      // vertices.
      m_currentIndex++;
      indices[m_currentIndex] = (short) (m_currentVertex-2);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (m_currentVertex-1);          
      m_currentIndex++;                   
    }  
  }   
  
  
  
  /** Add a single CCW-oriented triangle from the coordinates given.
   * @throws Exception 
   */
  public void addTriangleFace_colored(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, 
                                       float r1, float g1, float b1, float a1,
                                       float r2, float g2, float b2, float a2,
                                       float r3, float g3, float b3, float a3) throws Exception
  {
    // Space is checked here because the float addTriangleFace() drops a triangle silently when
    // full. After this check it is sure to add exactly 3 vertices, which the rewind below relies
    // on.
    if (m_currentVertex <= m_vertices_count-3) // enough space for another point ?
    {         
      addTriangleFace(x1, y1, z1, x2,y2,z2, x3,y3,z3) ;

      // prepare Color Buffer for the triangle vertices
      m_ColorBufferUsed=true;
      
      // Steps back over the 3 vertices just added, writes their colors, and ends with
      // m_currentVertex where it was.
      m_currentVertex -= 3;
      
      // A float-to-byte cast goes through int. 1.0 gives 255, stored as -1 (0xFF), which GL reads
      // as 255 with GL_UNSIGNED_BYTE. 0.5 gives 127. Values above 1.0 wrap, for example 1.2 gives
      // 306, stored as 50.
      colors[m_currentVertex*4 + 0] = (byte)(r1 * 255f);
      colors[m_currentVertex*4 + 1] = (byte)(g1 * 255f);
      colors[m_currentVertex*4 + 2] = (byte)(b1 * 255f);
      colors[m_currentVertex*4 + 3] = (byte)(a1 * 255f);       
      m_currentVertex++; 
        
      colors[m_currentVertex*4 + 0] = (byte)(r2 * 255f);
      colors[m_currentVertex*4 + 1] = (byte)(g2 * 255f);
      colors[m_currentVertex*4 + 2] = (byte)(b2 * 255f);
      colors[m_currentVertex*4 + 3] = (byte)(a2 * 255f);       
      m_currentVertex++; 
        
      colors[m_currentVertex*4 + 0] = (byte)(r3 * 255f);
      colors[m_currentVertex*4 + 1] = (byte)(g3 * 255f);
      colors[m_currentVertex*4 + 2] = (byte)(b3 * 255f);
      colors[m_currentVertex*4 + 3] = (byte)(a3 * 255f);       
      m_currentVertex++; 
    }
    else
    {
      throw new Exception("GuiMesh: Can't call addTriangleFace_colored(), not enough Triangles reserved by SetupArray(): " + m_vertices_count/3);
    }  
  }     
    
  /** Add the Uv coordinates of the previous triangle. USE WITH CARE! 
   */
  public void addUvCoordsForLastTriangle(float u1, float v1, float u2, float v2, 
                                         float u3, float v3)
  {
    // Rewinds by 3 with no bounds check. It is only correct right after a call that added exactly
    // 3 vertices, and throws ArrayIndexOutOfBounds if fewer than 3 exist.
    m_UvBufferUsed = true; 
    m_currentVertex -= 3;
    
    uvCoords[m_currentVertex*2 + 0] = u1; 
    uvCoords[m_currentVertex*2 + 1] = v1; 
    m_currentVertex++;
    
    uvCoords[m_currentVertex*2 + 0] = u2; 
    uvCoords[m_currentVertex*2 + 1] = v2; 
    m_currentVertex++;
    
    uvCoords[m_currentVertex*2 + 0] = u3; 
    uvCoords[m_currentVertex*2 + 1] = v3; 
    m_currentVertex++;  
  }
  
  /** Add a heightfield-Quad to a prepared GuiMesh.
   * @throws Exception 
   */
  public void addHeightfieldQuad(float x_start, float x_end, 
                                 float y_high_start, float y_high_end,
                                 float y_ground_start, float y_ground_end, 
                                 float z_depth) throws Exception
  {
   /*
    *     C          D
    *     +----------+     <-- 
    *     |          |     
    *     |          |     
    *     |          |     
    *     ------------+     <-- y=0
    *     A          B
    */
    int firstVertex;

    // Room for 4 vertices is checked. The 6 indices rely on the setupArraysQuadFaces() ratio of 6
    // indices per 4 vertices.
    if (m_currentVertex <= m_vertices_count-VERTICES_PER_QUAD) // enough space for another point ?
    {
      // add Vertices for both triangles...
      // we need 4 Points for this quad...
      firstVertex = m_currentVertex;
      
      // Stored order is A (ground start), C (high start), B (ground end), D (high end). The two
      // triangles below are A-C-B and B-C-D.
      vertices[m_currentVertex*3 + 0] = x_start;
      vertices[m_currentVertex*3 + 1] = y_ground_start;
      vertices[m_currentVertex*3 + 2] = z_depth;                                 
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x_start;
      vertices[m_currentVertex*3 + 1] = y_high_start;
      vertices[m_currentVertex*3 + 2] = z_depth;                    
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x_end;
      vertices[m_currentVertex*3 + 1] = y_ground_end;
      vertices[m_currentVertex*3 + 2] = z_depth;                   
      m_currentVertex++;
  
      vertices[m_currentVertex*3 + 0] = x_end;
      vertices[m_currentVertex*3 + 1] = y_high_end;
      vertices[m_currentVertex*3 + 2] = z_depth;                   
      m_currentVertex++;                
      
      // ...and the indices list
      indices[m_currentIndex] = (short) (firstVertex + 0);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 1);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 2);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 2);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 1);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 3);          
      m_currentIndex++;      
    }
    else
    {
      throw new Exception("GuiMesh: Can't call addHeightfieldQuad(), not enough Quads reserved by SetupArray(): " + m_vertices_count/VERTICES_PER_QUAD);
    }  
  }  
  
  
  /** This adds a color-information to the Colors-array with the previously 
   *  generated (via addHeightfieldQuad()) number of Quads.
   */
  public void addColorForLastQuad(float brightness)
  {
    addColorsForLastQuad(brightness, brightness,  brightness,  1.0f,
                         brightness, brightness,  brightness,  1.0f,
                         brightness, brightness,  brightness,  1.0f,
                         brightness, brightness,  brightness,  1.0f);
  }
  
  
  /** This adds a color-information to the Colors-array with the previously 
   *  generated (via addHeightfieldQuad()) number of Quads.
   */
  public void addColorForLastQuad(float brightness, float a)
  {
    addColorsForLastQuad(brightness, brightness,  brightness,  a,
                         brightness, brightness,  brightness,  a,
                         brightness, brightness,  brightness,  a,
                         brightness, brightness,  brightness,  a);
  } 
  
  
  /** This adds a color-information to the Colors-array with the previously 
   *  generated (via addHeightfieldQuad()) number of Quads.
   *  Color is r=b=g= b1,b2,b3 and b4. Alpha for p1,p2,p3,p4 is used to!
   */
  public void addColorsForLastQuad(float b1, float a1,  
                                    float b2, float a2,  
                                    float b3, float a3, 
                                    float b4, float a4  ) //FIRST b,a=p1, 2nd b,a=p2, 3rd b,a=p3, 4th b,a = p4
  {
    addColorsForLastQuad( b1, b1, b1, a1,
                          b2, b2, b2, a2,
                          b3, b3, b3, a3,
                          b4, b4, b4, a4);
  }
  
  
  /** This adds a color-information to the Colors-array with the previously 
   *  generated (via addHeightfieldQuad()) number of Quads.
   */
  public void addColorForLastQuad(float r, float g, float b, float a)
  {
    addColorsForLastQuad(r, g, b, a,
                         r, g, b, a,
                         r, g, b, a,
                         r, g, b, a);
  }
  
  
  /** This adds a color-information to the Colors-array with the previously 
   *  generated (via addHeightfieldQuad()) number of Quads.
   */
  public void addColorForLastQuad(ColorFloats color)
  {
    addColorsForLastQuad(color.red, color.green, color.blue, color.alpha,
                         color.red, color.green, color.blue, color.alpha,
                         color.red, color.green, color.blue, color.alpha,
                         color.red, color.green, color.blue, color.alpha);
  }  
  
  
  /** This adds a color-information to the Colors-array with the previously 
   *  generated (via addHeightfieldQuad()) number of Quads.
   */
  public void addColorsForLastQuad(ColorFloats vertex1, 
                                   ColorFloats vertex2, 
                                   ColorFloats vertex3, 
                                   ColorFloats vertex4)
  {
    addColorsForLastQuad(vertex1.red, vertex1.green, vertex1.blue, vertex1.alpha,
                         vertex2.red, vertex2.green, vertex2.blue, vertex2.alpha,
                         vertex3.red, vertex3.green, vertex3.blue, vertex3.alpha,
                         vertex4.red, vertex4.green, vertex4.blue, vertex4.alpha);    
  }
  
  
  /** This adds a color-information to the Colors-array with the previously 
   *  generated (via addHeightfieldQuad()) number of Quads.
   */
  public void addColorForLastQuad(ColorFloats color,
                                   float vertex1_alpha, float vertex2_alpha,
                                   float vertex3_alpha, float vertex4_alpha)
  {
    addColorsForLastQuad(color.red, color.green, color.blue, vertex1_alpha,
                          color.red, color.green, color.blue, vertex2_alpha,
                          color.red, color.green, color.blue, vertex3_alpha,
                          color.red, color.green, color.blue, vertex4_alpha);
  }  
  
  
  /** This adds a color-information to the Colors-array with the previously 
   *  generated (via addHeightfieldQuad()) number of Quads.
   */  
  public void addColorsForLastQuad(float r1, float g1, float b1, float a1,  
                                    float r2, float g2, float b2, float a2,  
                                    float r3, float g3, float b3, float a3,
                                    float r4, float g4, float b4, float a4)
  {    
      // prepare Color Buffer
      m_ColorBufferUsed=true;
     
      // to ensure right triangle - color recognition:
      //  p2------p4
      //  c |  ..  |  
      //    |    . |
      //  p1------p3
      //           -------> x
      // Note that with this scheme, only specific convex/concave shapes will look right in the end (no hammock-view) !
      
        
      m_currentVertex -= VERTICES_PER_QUAD;

      // update Colors Array
      colors[m_currentVertex*4 + 0] = (byte)(r1 * 255f);
      // Assumes the last 4 vertices belong to one quad, as added by addHeightfieldQuad(). There is
      // no bounds check.
      colors[m_currentVertex*4 + 1] = (byte)(g1 * 255f);
      colors[m_currentVertex*4 + 2] = (byte)(b1 * 255f);
      colors[m_currentVertex*4 + 3] = (byte)(a1 * 255f);
      m_currentVertex++; 
        
      colors[m_currentVertex*4 + 0] = (byte)(r2 * 255f);
      colors[m_currentVertex*4 + 1] = (byte)(g2 * 255f);
      colors[m_currentVertex*4 + 2] = (byte)(b2 * 255f);
      colors[m_currentVertex*4 + 3] = (byte)(a2 * 255f);
      m_currentVertex++; 
        
      // The third stored vertex takes the r4..a4 color and the fourth takes r3..a3. With
      // addHeightfieldQuad() order (ground start, high start, ground end, high end), the third
      // argument set colors high end and the fourth colors ground end.
      colors[m_currentVertex*4 + 0] = (byte)(r4 * 255f);
      colors[m_currentVertex*4 + 1] = (byte)(g4 * 255f);
      colors[m_currentVertex*4 + 2] = (byte)(b4 * 255f);
      colors[m_currentVertex*4 + 3] = (byte)(a4 * 255f);
      m_currentVertex++; 
          
      colors[m_currentVertex*4 + 0] = (byte)(r3 * 255f);
      colors[m_currentVertex*4 + 1] = (byte)(g3 * 255f);
      colors[m_currentVertex*4 + 2] = (byte)(b3 * 255f);
      colors[m_currentVertex*4 + 3] = (byte)(a3 * 255f);
      m_currentVertex++; 
  }
  
  
  /** This adds Color information to the last "vertices_count" amount of vertices.
   */
  public void addColorsForLastVertices(int vertices_count, float r, float g, float b, float a)
  {
    m_ColorBufferUsed=true;
    
    // No bounds check. vertices_count must not exceed the vertices already added, or the index
    // goes negative.
    m_currentVertex -= vertices_count;
    
    for (int i=0; i<vertices_count; ++i)
    {
      // update Colors Array
      colors[m_currentVertex*4 + 0] = (byte)(r * 255f);
      colors[m_currentVertex*4 + 1] = (byte)(g * 255f);
      colors[m_currentVertex*4 + 2] = (byte)(b * 255f);
      colors[m_currentVertex*4 + 3] = (byte)(a * 255f);             
      m_currentVertex++; 
    }
  }
  
  
  /** This adds a normal to the last 4 vertices.
   */
  public void addNormalForLastQuad(float nx, float ny, float nz)
  {
    addNormalForLastQuad( nx, ny, nz,     nx, ny, nz,
                          nx, ny, nz,     nx, ny, nz );            
  }  
  
  
  /** This adds normals to the last 4 vertices.
   */
  public void addNormalForLastQuad(float nx1, float ny1, float nz1,    // first vertex: p1
                                   float nx2, float ny2, float nz2,    //               p2
                                   float nx3, float ny3, float nz3,    //               p3
                                   float nx4, float ny4, float nz4     //               p4
                                   )
  {
    m_NormalBufferUsed=true;
    // Rewinds over the last 4 vertices. Only valid after a 4-vertex quad.
    m_currentVertex -= VERTICES_PER_QUAD;
    
    // first vertex: p1
    normals[m_currentVertex*3 + 0] = nx1;
    normals[m_currentVertex*3 + 1] = ny1;
    normals[m_currentVertex*3 + 2] = nz1;
    
    m_currentVertex++;
    
    // second vertex: p2
    normals[m_currentVertex*3 + 0] = nx2;
    normals[m_currentVertex*3 + 1] = ny2;
    normals[m_currentVertex*3 + 2] = nz2;
    
    m_currentVertex++;
    
    // third vertex: p3
    normals[m_currentVertex*3 + 0] = nx3;
    normals[m_currentVertex*3 + 1] = ny3;
    normals[m_currentVertex*3 + 2] = nz3;
    
    m_currentVertex++;
    
    
    // fourth vertex: p4
    normals[m_currentVertex*3 + 0] = nx4;
    normals[m_currentVertex*3 + 1] = ny4;
    normals[m_currentVertex*3 + 2] = nz4;
    
    m_currentVertex++;            
  }   

  /**
   * Renders a simple quad with sided right-angles.
   * Additionally, this quad has 5 naturally calculated Vertex colors (from b1 to b4) and the second "k-part" of its 4th uv is used to produce lava-flow-like random noise-textures.
   * This helps to have natural variation on simple quads like lava-stones, magma-surfaces, etc... 
   *  
   * Quad points' naming:
   *  a----------b
   *  |         /
   *  |     e  /
   *  |       /
   *  |      /
   *  c--k---d 
   *  
   */
  public void addQuad_4tris(float x1, float y1, float z1, //b
                            float x2, float y2, float z2, //a
                            float x3, float y3, float z3, //d
                            float x4, float y4, float z4, //c                            
                            float u1, float v1, //b
                            float u2, float v2, //a
                            float u3, float v3, //d
                            float u4, float v4,  //c
                            float nx, float ny, float nz, // normal
                            float b1, float b2, float b3, float b4, float alpha, //alpha is used for all vertices...
                            float fifth_uv_divisor)
       throws Exception
  {
    // Only vertex room is checked. The 12 indices also need free room, and a quad-face setup
    // reserves only 6 per quad. So one call uses 1.25 quads of vertices and 2 quads of indices.
    if (m_currentVertex <= m_vertices_count-5) // enough space for another 5 vertices ?
    {                
      int firstVertex = m_currentVertex;
      
      // first set the new Vertices...  
      // vertex1 - p1 = b
      vertices[m_currentVertex*3 + 0] = x1;
      vertices[m_currentVertex*3 + 1] = y1;
      vertices[m_currentVertex*3 + 2] = z1;
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x2;
      vertices[m_currentVertex*3 + 1] = y2;
      vertices[m_currentVertex*3 + 2] = z2;
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x3;
      vertices[m_currentVertex*3 + 1] = y3;
      vertices[m_currentVertex*3 + 2] = z3;
      m_currentVertex++;
      
      vertices[m_currentVertex*3 + 0] = x4;
      vertices[m_currentVertex*3 + 1] = y4;
      vertices[m_currentVertex*3 + 2] = z4;                   
      m_currentVertex++;             
      
      // The fifth vertex e is the mean of the four corners. All four triangles fan around it.
      float x5 = (x1 + x2 + x3 + x4) / 4.0f;
      float y5 = (y1 + y2 + y3 + y4) / 4.0f;
      float z5 = (z1 + z2 + z3 + z4) / 4.0f;
      
      // 5th vertex: middle point of the quad
      vertices[m_currentVertex*3 + 0] = x5;
      vertices[m_currentVertex*3 + 1] = y5;
      vertices[m_currentVertex*3 + 2] = z5;                   
      m_currentVertex++;
      
      // ...and next the new index list (4 triangles, each using the middle point)
      // first triangle
      indices[m_currentIndex] = (short) (firstVertex + 0);          
      // Triangles in corner names: b-a-e, a-c-e, c-d-e, d-b-e.
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 1);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 4);          
      m_currentIndex++;
      
      // 2nd triangle
      indices[m_currentIndex] = (short) (firstVertex + 1);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 3);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 4);          
      m_currentIndex++;
      
      // 3rd triangle
      indices[m_currentIndex] = (short) (firstVertex + 3);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 2);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 4);          
      m_currentIndex++;

      // 4th triangle
      indices[m_currentIndex] = (short) (firstVertex + 2);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 0);          
      m_currentIndex++;
      indices[m_currentIndex] = (short) (firstVertex + 4);          
      m_currentIndex++;
      
      
           
      
      // Now add Uvs:
      m_UvBufferUsed = true;

      // add uv for 1st vertex
      m_currentVertex -= 5;
      uvCoords[m_currentVertex*2 + 0] = u1; 
      uvCoords[m_currentVertex*2 + 1] = v1; 
      m_currentVertex++;
      uvCoords[m_currentVertex*2 + 0] = u2; 
      uvCoords[m_currentVertex*2 + 1] = v2; 
      m_currentVertex++;
      uvCoords[m_currentVertex*2 + 0] = u3; 
      uvCoords[m_currentVertex*2 + 1] = v3; 
      m_currentVertex++;
      uvCoords[m_currentVertex*2 + 0] = u4; 
      uvCoords[m_currentVertex*2 + 1] = v4;    
      m_currentVertex++; 
      
      // 5th vertex: middle point
      
      float u5 = (u1 + u2 + u3 + u4) / fifth_uv_divisor;
      // With fifth_uv_divisor 4 the middle uv is the plain average. With 2 it is twice that, for
      // example corners summing to 2.0 give 1.0. A divisor of 0 gives infinity.
      float v5 = (v1 + v2 + v3 + v4) / fifth_uv_divisor;
           
      // Add uv for 5th vertex with... THIS IS SECOND Uv's K-PART CALCULATION!
      uvCoords[m_currentVertex*2 + 0] = u5; 
      uvCoords[m_currentVertex*2 + 1] = v5;             
      m_currentVertex++;     
      
      
      /// prepare Color Buffer
      m_ColorBufferUsed=true;
      
      // Rewinds over the 5 vertices again to fill colors. Normals below repeat the same rewind.
      // Each block must end with m_currentVertex back at firstVertex + 5.
      m_currentVertex -= 5;
      
      // update Color Arrays for the first 4 vertices...
      colors[m_currentVertex*4 + 0] = (byte)(255f * b1);
      colors[m_currentVertex*4 + 1] = (byte)(255f * b1);
      colors[m_currentVertex*4 + 2] = (byte)(255f * b1);
      colors[m_currentVertex*4 + 3] = (byte)(255f * alpha);      
      m_currentVertex++;      

      colors[m_currentVertex*4 + 0] = (byte)(255f * b2);
      colors[m_currentVertex*4 + 1] = (byte)(255f * b2);
      colors[m_currentVertex*4 + 2] = (byte)(255f * b2);
      colors[m_currentVertex*4 + 3] = (byte)(255f * alpha);      
      m_currentVertex++;  
      
      colors[m_currentVertex*4 + 0] = (byte)(255f * b3);
      colors[m_currentVertex*4 + 1] = (byte)(255f * b3);
      colors[m_currentVertex*4 + 2] = (byte)(255f * b3);
      colors[m_currentVertex*4 + 3] = (byte)(255f * alpha);      
      m_currentVertex++;

      colors[m_currentVertex*4 + 0] = (byte)(255f * b4);
      colors[m_currentVertex*4 + 1] = (byte)(255f * b4);
      colors[m_currentVertex*4 + 2] = (byte)(255f * b4);
      colors[m_currentVertex*4 + 3] = (byte)(255f * alpha);      
      m_currentVertex++;
      
      
         // calculate color for the 5th vertex       
      float b5 = (b1 + b2 + b3 + b4) / 4.0f;
      // add color=b for 5th vertex:
      colors[m_currentVertex*4 + 0] = (byte)(255f * b5);
      // The middle color is the mean brightness, for example b1..b4 = 0.2, 0.4, 0.6, 0.8 gives 0.5
      // (stored as 127). Alpha is shared by all 5.
      colors[m_currentVertex*4 + 1] = (byte)(255f * b5);
      colors[m_currentVertex*4 + 2] = (byte)(255f * b5);
      colors[m_currentVertex*4 + 3] = (byte)(255f * alpha);      
      m_currentVertex++;      
      
      
      // prepare Normal Buffer
      m_NormalBufferUsed=true;

      m_currentVertex -= 5;
      
      // update Normal Array to same normal for all 5 quad vertices...
      for (int i=0; i<5; ++i)
      {
        normals[m_currentVertex*3 + 0] = nx;
        normals[m_currentVertex*3 + 1] = ny;
        normals[m_currentVertex*3 + 2] = nz;
        m_currentVertex++; 
      }      
    }
    else
    {
      throw new Exception("BasicMesh: Can't call addQuad_4tris(), not enough vertices reserved: " + m_vertices_count );
    }     
  }    

  
  /**
   * Add another Mesh instance to this Mesh. The given Mesh isn't affected at all!
   * The given other vertices are scaled and translated via 2 vectors.
   * @throws Exception 
   **/
  public void addBasicMesh(BasicMesh partner_to_copy_from, Vector3D vertex_translation, Vector3D vertex_scaling) throws Exception
  {
    partner_to_copy_from.copyIntoBasicMesh(this, vertex_translation, vertex_scaling);
  }
  
  /** Dynamically adds 1..many mesh's arrays into this existing mesh by expanding both. (NOT IMPLEMENTED!)
   */
  public void addMeshArrays_expanding(BasicMesh partner)
  {
    //TODO
  }
  
  /** Copy this instance into another 
   * @throws Exception 
   */
  public void copyIntoBasicMesh(BasicMesh target_to_copy_into, Vector3D vertex_translation, Vector3D vertex_scaling) throws Exception
  {
    // A null target throws. Uvs, colors and normals the source does not use are passed as null and
    // left untouched in the target.
    if (target_to_copy_into != null)
    {
      float[] copy_uvs=null;
      byte[]  copy_colors=null;
      float[] copy_normals=null;
      
      // Pass uvs, colors and normals only if this mesh uses them:
      if (this.m_UvBufferUsed  == true)
      { 
        copy_uvs    = uvCoords;
      }
      
      if (this.m_ColorBufferUsed  == true)
      { 
        copy_colors = colors; 
      }
      
      if (this.m_NormalBufferUsed == true)
      { 
        copy_normals= normals; 
      }   
      
      // Passes this mesh's arrays by reference together with its fill levels. Only the filled part
      // is read, and the target's arrays receive the values.
      target_to_copy_into.addArrays(vertices, copy_uvs, copy_colors, copy_normals, indices, m_currentVertex, m_currentIndex, vertex_translation, vertex_scaling); 
    }
    else
    {
      throw new Exception("BasicMesh.copyIntoBasicMesh() given target_to_copy_into is null!");
    }
  }
  
  
  /** Appends the given arrays to the arrays of this Mesh.
   *  This allows easy and fast form of some dynamic updates.
   *  !!BEWARE!!: Obviously only usable, if the given arrays would fit this meshe's arrays
   *  with vertex_floats, uvCoords_floats, colors_bytes and normals_floats
   *  then, this index-array needs to fit, too!!!
   *  @param newVertices see vertex_floats
   *  @param newUvCoords see uvCoords_floats
   *  @param newColors see colors_bytes
   *  @param newNormals see normals_floats
   *  @param newIndices see m_indices_count
   * vertices_count is the number of vertices that will be appended, index_count the number of indices
   * vertex_translation is an optional vector to move the vertices by this value (after scaling)
   * vertex_scaling is an optional vector to scale the vertices by this value (before translation)
   */
  public void addArrays(float[] newVertices, float[] newUvCoords, byte[] newColors, float[] newNormals, short[] newIndices, int vertices_count, int index_count, Vector3D vertex_translation, Vector3D vertex_scaling)
  {  
    int i;
          
    if (newVertices != null)
    {
      // No capacity check. Appending past the arrays' size throws ArrayIndexOutOfBounds after part
      // of the data has been written.
      if ((vertex_translation == null) && (vertex_scaling == null))
      {
        for (i=0; i < vertices_count*3; i++) 
        {
          vertices[m_currentVertex*3 +i] = newVertices[i];
        }
      }
      else
      {
        if (vertex_scaling == null)
        {
          for (i=0; i < vertices_count; i++) 
          {
            vertices[(m_currentVertex+i)*3 + 0] = newVertices[i*3+0] + vertex_translation.x;
            vertices[(m_currentVertex+i)*3 + 1] = newVertices[i*3+1] + vertex_translation.y;
            vertices[(m_currentVertex+i)*3 + 2] = newVertices[i*3+2] + vertex_translation.z;
          }
        }
        else
        {
          if (vertex_translation == null)
          {
            for (i=0; i < vertices_count; i++) 
            {
              vertices[(m_currentVertex+i)*3 + 0] = newVertices[i*3+0] * vertex_scaling.x;
              vertices[(m_currentVertex+i)*3 + 1] = newVertices[i*3+1] * vertex_scaling.y;
              vertices[(m_currentVertex+i)*3 + 2] = newVertices[i*3+2] * vertex_scaling.z;
            }            
          }
          else
          { 
            for (i=0; i < vertices_count; i++) 
            {
              // Scaling is applied before translation. For example, x = 2, scale 3 and translation
              // 1 give 7.
              vertices[(m_currentVertex+i)*3 + 0] = newVertices[i*3+0] * vertex_scaling.x + vertex_translation.x;
              vertices[(m_currentVertex+i)*3 + 1] = newVertices[i*3+1] * vertex_scaling.y + vertex_translation.y;
              vertices[(m_currentVertex+i)*3 + 2] = newVertices[i*3+2] * vertex_scaling.z + vertex_translation.z;
            }
          }
        }
      }
    }
    
    // Uvs, colors and normals are laid out per vertex from m_currentVertex, so they must have the
    // same vertex count as the vertices.
    if (newUvCoords != null) 
    { 
      m_UvBufferUsed = true;
      for (i=0; i<vertices_count*2; i++) 
      {
        uvCoords[ (m_currentVertex*2)+i ] = newUvCoords[i];
      }
    }
    
    if (newColors != null) 
    {
      m_ColorBufferUsed = true;
      for (i=0; i<vertices_count*4; i++) 
      {
        colors[ (m_currentVertex*4)+i ] = newColors[i];
      }
    }
    
    if (newNormals != null) 
    {
      m_NormalBufferUsed = true;
      for (i=0; i<vertices_count*3; i++) 
      {
        normals[ (m_currentVertex*3)+i ] = newNormals[i];
      }
    }
    
    if (newIndices != null) 
    { 
      for (i=0; i<index_count; i++) 
      {
        // Source indices are relative to the source's first vertex and are shifted by the fill
        // level before it advances below. Values past 32767 wrap to negative shorts, but GL reads
        // the bits as unsigned up to 65535.
        indices[ m_currentIndex+i ] = (short)( m_currentVertex  + newIndices[ i ]);
      }      
      m_currentIndex += index_count;
    }
    
    if (newVertices != null) 
    { 
      // The vertex count advances only when vertices were copied. Appending only uvs, colors or
      // normals writes them at the current end without advancing.
      m_currentVertex += vertices_count;
    }
  }
  
  /** Re-calculates the Bounding Box for this instance (useful for view-frustum-culling) */
  public void updateBoundingBox()
  {
    m_BoundingBox.reset();
    
    for (int i=0; i<m_currentVertex; ++i)
    {
      m_BoundingBox.addPoint(vertices[i*3+0], vertices[i*3+1], vertices[i*3+2]);
    }
    
    m_BoundingBoxUpToDate = true;
  }
  
  
  public BoundingBox getBoundingBox()
  {
    // Only convertArraysToBuffer() marks the box stale. scale() and the add methods leave the flag
    // as is.
    if (m_BoundingBoxUpToDate == false)
    {
      updateBoundingBox();
    }
      
    return m_BoundingBox;
  }  
  
  
  /** @return Returns the number of Faces = number of vertices / vertices per face.
   *  This method neglects whether the BasicMesh uses a vertices-index-buffer or not!
   *  => therefore it does NOT use m_currentIndex but the amount of used vertices !
   */
  public int getFacesCount()
  {
    // Before setup this divides by -1. For example, 12 vertices in a quad setup give 3 faces, but
    // addQuad_4tris() adds 5 vertices per quad.
    return m_currentVertex / m_VerticesPerFace;
  }
  
  
  /** @return Returns the number of vertices.
   */
  public int getVerticesCount()
  {
    return m_currentVertex;
  }
  
  /** @return Returns the max amount of indices appearing during rendering.
   */  
  public int getMaxAppearCount()
  {
    return m_currentIndex;
  }
 
  /**
   * Scales the whole mesh by the parameters given (just a loop on the vertices)
   * @param x_scale
   * @param y_scale
   * @param z_scale
   */
  public void scale(float x_scale, float y_scale, float z_scale)
  {
    int i;
    // Only filled vertices are scaled. The GPU buffers change only after convertArraysToBuffer()
    // or a new VBO setup.
    for (i=0; i<m_currentVertex; i++)
    {
      vertices[i*3+0] *= x_scale;
      vertices[i*3+1] *= y_scale;
      vertices[i*3+2] *= z_scale;
    }
  }
  
  /** puts all floats from sourceArray into targetBuffer */
  public static void copyFloatsIntoFloatBufferFast(float[] sourceArray, Buffer targetBuffer)
  {
    int count_of_floats_to_be_copied = sourceArray.length;
    int source_start_offset = 0;
    
    copyFloatsIntoBufferFastViaJNI(sourceArray, targetBuffer, count_of_floats_to_be_copied, source_start_offset);
    
    // Position 0 and limit equal to the copied float count. For example, 120 floats give limit
    // 120, so GL and later puts see exactly that range.
    targetBuffer.position(0);
    targetBuffer.limit(count_of_floats_to_be_copied);
  }
  
  /** puts all floats from sourceArray into targetBuffer */
  private static void copyFloatsIntoFloatBufferSlow(float[] sourceArray, FloatBuffer targetBuffer)
  {
    // put() fails if the source is longer than the buffer's remaining space.
    targetBuffer.put(sourceArray);
    targetBuffer.position(0);
  }
  
  /** puts count_of_floats_to_be_copied element floats from sourceArray into targetBuffer */
  public native static synchronized void copyFloatsIntoBufferFastViaJNI(float[] sourceArray, Buffer targetBuffer, int count_of_floats_to_be_copied, int source_start_offset);
  
  /** puts count_of_floats_to_be_copied element floats from sourceArray into targetBuffer */
  public native static synchronized void copyFloatsIntoBufferPositionFastViaJNI(float[] sourceArray, Buffer targetBuffer, int count_of_floats_to_be_copied, int source_start_offset, int target_start_offset);
}
