package com.pelmera.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ParticleManager {
	// entry point to the C++ library
	static { 
		String library_id = "dripFXjni";
		try { 
			System.loadLibrary(library_id);
			// The library contains a runtime check. A version mismatch is reported as a loading error.
			final int expected_version = 20140503 * 10 + 1;
			// The expected value is 20140503 * 10 + 1 = 201405031. A mismatch is thrown inside the
			// try, so it is reported through ErrorOutput like any other load exception or error,
			// and the static initializer does not rethrow it.
			int library_version = GetLibraryVersion();
			if (library_version != expected_version) {
				throw new Exception("Trying to load, but versions are not matching. Found in library: " + library_version + ", Expected in java: " + expected_version);
			}
		} catch (Throwable e) {
			new ErrorOutput("ParticleManager", "Exception loading Library '" + library_id + "':", new Exception(e));
		}
	};

	// constants
	public static final float USE_FROM_PFX = -999.9f;

	// Android specific
	private Context m_Context = null;
	private FloatBuffer m_InterleavedBuffer = null;		// for the draw methods.
	/**
	 * Every buffer capacity below is derived from this value. Quads use 4 vertices per particle,
	 * so 1500 particles need 6000 vertices, well inside unsigned short indices. Above 16383
	 * particles (16384 * 4 = 65536), indices would no longer fit.
	 */
	public final int MAXPARTICLESRENDERABLE = 1500;
	private FloatBuffer m_QuadsInterleavedBuffer = null;		// for the draw methods.
	private ShortBuffer m_QuadsIndexBuffer = null;

	private ShortBuffer m_BlendmodeBuffer = null;

	private FloatBuffer m_EmitterAttributesBuffer = null;
	
	private LogOutput DebugLogOutput = null;
	// time
	private float m_TimeNow = 0.0f;
	
	// abilities of the phone
	private PhoneAbilities m_PhoneAbilities = null;
	
	public ParticleManager(Context context,LogOutput DebugLogOutput_to_use,PhoneAbilities phoneAbilities) throws Exception {
		m_Context = context;
		m_PhoneAbilities = phoneAbilities;
		// 8 floats (xyz, rgba and the size of sized point sprites) * 4 bytes * 1500 = 48000 bytes.
		ByteBuffer b = ByteBuffer.allocateDirect(8*4*MAXPARTICLESRENDERABLE); // 4 = sizeof(float)
		// GL10 pointer calls and the native library read these buffers as raw memory, so they must
		// be direct and in native byte order.
		b.order(ByteOrder.nativeOrder());
		m_InterleavedBuffer = b.asFloatBuffer();

		// TODO: These Buffers are sized statically to MAXPARTICLESRENDERABLE particles, with 4 vertices per particle.
		// still its a lot! Maybe we need to decide better how much is returned from the library, as the need is obviously much lower.
		ByteBuffer blarge = ByteBuffer.allocateDirect(4*9*MAXPARTICLESRENDERABLE*4); 
		blarge.order(ByteOrder.nativeOrder());
		// 4 vertices * 9 floats * 1500 particles = 54000 floats: xyz at 0, rgba at 3, uv at 7.
		m_QuadsInterleavedBuffer = blarge.asFloatBuffer();

		ByteBuffer bshorts = ByteBuffer.allocateDirect(2*3*MAXPARTICLESRENDERABLE*2); 
		bshorts.order(ByteOrder.nativeOrder());
		// 2 triangles * 3 indices * 1500 = 9000 shorts, 6 per quad.
		m_QuadsIndexBuffer = bshorts.asShortBuffer();

		// for blendmode alike data (3 shorts per entry) and the totem parameters: 396 shorts
		ByteBuffer blendmodes = ByteBuffer.allocateDirect(3*2*132); 
		blendmodes.order(ByteOrder.nativeOrder());
		// 396 shorts hold up to 131 blend mode triples after the header triple, or up to 99
		// four-short totem entries.
		m_BlendmodeBuffer = blendmodes.asShortBuffer();
		
		// enough buffer for 99 emitters/attractors
		ByteBuffer attributes = ByteBuffer.allocateDirect((7*99)*4); 
		attributes.order(ByteOrder.nativeOrder());
		// 7 floats per entry * 99 = 693 floats (2772 bytes).
		m_EmitterAttributesBuffer = attributes.asFloatBuffer();
		
		DebugLogOutput = DebugLogOutput_to_use;
	}

	public int LoadEffectFileFromAssets(Context context,String asset_filename) throws Exception { 
		return LoadEffectFileFromInputStream(context.getResources().getAssets().open(asset_filename), asset_filename);
	}

	public int LoadEffectFileFromRes(int resId) throws Exception {
		return LoadEffectFileFromInputStream(m_Context.getResources().openRawResource(resId), m_Context.getResources().getString(resId));
	}
	
	public int LoadEffectFileFromInputStream(InputStream is,String filename_info) throws Exception {
		int loadedEffectId = -1;
		try {
			// When this check fails, nothing is read and -1 is returned.
			if (m_PhoneAbilities.isSupported(PhoneAbilities.ABILITY_PARTICLES)) {
				DebugLogOutput.log(2,"ParticleManager.LoadEffectFileFromRes() atempting to load file: " + filename_info);
				StringBuilder sb = new StringBuilder();
				// The resource is opened in text mode, and regular string function are used to read from it.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 4096);
				// Each line gets "\n" appended, so line endings come out as "\n" whatever the file
				// used. Reading stops at end of stream, or once more than 5000 characters are
				// buffered. The limit is checked after appending, so the last line can overshoot it,
				// and everything after that is dropped.
				do {
					// read from the effect
					String line = reader.readLine(); 
					if (line != null) {
						sb.append(line).append("\n");
					} else {
						break;
					}
				} while (sb.length() > 0 && sb.length() <= 5000); // limit for the file size
			
				String fileString = sb.toString();
				DebugLogOutput.log(4,"ParticleManager.LoadEffectFileFromRes() loading file content:\n" + fileString);
			
				loadedEffectId = LoadEffectFile(fileString, filename_info);
				DebugLogOutput.log(2,"ParticleManager.LoadEffectFileFromRes() effect load result in id: " + loadedEffectId);
			}
		} finally {
			// finished reading or failed, close the in.
			is.close();
		}
		return loadedEffectId;
	}
	
	/**
	 * The stored time is what now() returns until the next update.
	 */
	public int UpdateEffects_andSetTimeNow(float currentTime) {
		m_TimeNow = currentTime;
		return UpdateEffects(currentTime);
	}
	
	public float now() {
		return m_TimeNow;
	}
	
	/**
	 * The draw methods and the native calls all synchronize on this instance, so the shared
	 * buffers cannot be refilled by another thread while they are being bound and drawn.
	 */
	public synchronized int drawTest() {
		return GetRenderableParticlesAsNonSizedPointSprites(m_InterleavedBuffer);
	}
	
	public synchronized int drawNonSizedPointSprites(GL10 gl) {
		int renderableParticlesCount = GetRenderableParticlesAsNonSizedPointSprites(m_InterleavedBuffer);

		if (renderableParticlesCount > 0) {
			final int BYTES_PER_FLOAT = Float.SIZE / 8; // number of bytes in a float
			int stride_bytes = 7*BYTES_PER_FLOAT; // floats per Vertex * size of float
			// pointer, size, type, stride, buffer
			m_InterleavedBuffer.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, stride_bytes, m_InterleavedBuffer); // each vertex is 3 floats * size of a float
			m_InterleavedBuffer.position(3);
			gl.glColorPointer(4, GL10.GL_FLOAT, stride_bytes, m_InterleavedBuffer); // each color is 4 floats * size of a float
			// One vertex per particle, so the count is the particle count.
			gl.glDrawArrays(GL10.GL_POINTS, 0, renderableParticlesCount); 
			PhoneAbilities.checkForGlErrors(gl,"ParticleManager.drawNonSizedPointSprites() gl.glDrawArrays. renderableParticlesCount: " + renderableParticlesCount);
		}
		return renderableParticlesCount;
	}

	public synchronized int drawSizedPointSprites(GL10 gl) {
		int renderableParticlesCount = GetRenderableParticlesAsSizedPointSprites(m_InterleavedBuffer);

		if (renderableParticlesCount > 0) {
			// stride is in bytes !!
			final int BYTES_PER_FLOAT = Float.SIZE / 8; // number of bytes in a float
			// 8 floats = 32 bytes per vertex. Only xyz and rgba are bound here.
			int stride_bytes = 8*BYTES_PER_FLOAT; // floats per Vertex * size of float
			// pointer, size, type, stride, buffer
			m_InterleavedBuffer.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, stride_bytes, m_InterleavedBuffer); // each vertex is 3 floats
			m_InterleavedBuffer.position(3); 
			gl.glColorPointer(4, GL10.GL_FLOAT, stride_bytes, m_InterleavedBuffer); // each color is 4 floats
			gl.glDrawArrays(GL10.GL_POINTS, 0, renderableParticlesCount); 
			PhoneAbilities.checkForGlErrors(gl,DebugLogOutput,"ParticleManager.drawSizedPointSprites() gl.glDrawArrays");
		}
		return renderableParticlesCount;
	}

	public synchronized int drawTriangledQuads(GL10 gl) {
		int renderableParticlesCount = GetVisibleParticlesAsTriangledQuadZ(m_QuadsInterleavedBuffer, m_QuadsIndexBuffer);

		if (renderableParticlesCount > 0) {
			// stride is in bytes !!
			int stride_bytes = 9*4; // 9 floats per vertex a 4 byte per float
			// pointer, size, type, stride, buffer
			m_QuadsInterleavedBuffer.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each vertex is 3 floats
			m_QuadsInterleavedBuffer.position(3);
			gl.glColorPointer(4, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each color is 4 floats
			m_QuadsInterleavedBuffer.position(7);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each texture coordinate is 2 floats
			// Each quad is two triangles, i.e. 6 indices. For example, 10 particles draw 60
			// indices.
			m_QuadsIndexBuffer.position(0);
			// mode, count, type, buffer
			gl.glDrawElements(GL10.GL_TRIANGLES, renderableParticlesCount*2*3, GL10.GL_UNSIGNED_SHORT, m_QuadsIndexBuffer); 

			PhoneAbilities.checkForGlErrors(gl,DebugLogOutput,"ParticleManager.drawTriangledQuads() gl.glDrawElements");
		}
		return renderableParticlesCount;
	}

	public synchronized int drawTriangledQuads_blendModeSorted(GL10 gl,boolean disable_and_re_enable_z_writes, DrawStatistics pDrawStatistics) {
		// Right (1,0,0) and up (0,1,0) give quads aligned with the x and y axes.
		return drawTriangledQuads_blendModeSorted3D(gl, disable_and_re_enable_z_writes, 1,0,0, 0,1,0, pDrawStatistics);
	}
	
	/**
	 * Codes 2 and any value outside 0..15 fall back to standard alpha blending. Codes 4 and 11 set
	 * the same function.
	 */
	private void setBlendMode(GL10 gl,short blend_mode) {
		switch(blend_mode) {
		case 1:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE); 
			break;
		case 0: // kBlendOne
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE); 
			break;
		case 3:
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); 
			break;
		case 4:
			gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR,GL10.GL_ONE_MINUS_SRC_ALPHA); 
			break;
		case 5:
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);
			break;
		case 6: //	kBlendZeroOneMinusSourceAlpha
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case 7:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_COLOR);
			break;
		case 8:
			gl.glBlendFunc(GL10.GL_ONE_MINUS_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_COLOR);
			break;
		case 9:
			gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
			break;
		case 10: //kBlendDestinationColorOneMinusSourceAlpha
			gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case 11:
			gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR,GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case 12:
			gl.glBlendFunc(GL10.GL_SRC_COLOR, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case 13:
			gl.glBlendFunc(GL10.GL_SRC_COLOR, GL10.GL_ONE);
			break;
		case 14:
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_ALPHA);
			break;
		case 15: // kBlendOneMinusSourceAlphaOne
			gl.glBlendFunc(GL10.GL_ONE_MINUS_SRC_ALPHA, GL10.GL_ONE);
			break;
		case 2: // kBlendSourceAlphaOneMinusSourceAlpha
		default:
			// standard alpha blending
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		}
	}
	
	public synchronized int drawTriangledQuads_blendModeSorted3D(GL10 gl,boolean disable_and_re_enable_z_writes,
			float vec_right_x,float vec_right_y,float vec_right_z,float vec_up_x,float vec_up_y,float vec_up_z, DrawStatistics pDrawStatistics) {
		// quads are created now as blocks of blendmode similar particles. This method takes advantage of that.
		int renderableParticlesCount = GetVisibleParticlesAsTriangledQuadsBlendModeSorted3D(m_QuadsInterleavedBuffer, m_QuadsIndexBuffer,m_BlendmodeBuffer,
				vec_right_x,vec_right_y,vec_right_z,vec_up_x,vec_up_y,vec_up_z);

		//  (BlendMode: (short)0 - ... , Count: short , Offset: short)
		int blendmodespresent = m_BlendmodeBuffer.get(1); // index 1 has the length
		// Layout is triples of (mode, count, start particle). Index 1 of the first triple holds
		// the number of entries, and entries start at index 3. For example, 2 entries occupy
		// indices 3..8.
		if (blendmodespresent > 0) {
			// Disabling Writing to the ZBuffer makes sense
			if (disable_and_re_enable_z_writes) { gl.glDepthMask(false); }

			// stride is in bytes !!
			int stride_bytes = 9*4; // 9 floats per vertex a 4 byte per float
			// pointer, size, type, stride, buffer
			m_QuadsInterleavedBuffer.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each vertex is 3 floats
			m_QuadsInterleavedBuffer.position(3);
			gl.glColorPointer(4, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each color is 4 floats
			m_QuadsInterleavedBuffer.position(7);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each texture coordinate is 2 floats

			//  (BlendMode: (short)0 - ... , Count: short , Offset: short)
			for (int i = 1; i <= blendmodespresent; i++) { // entries start at offset 1*3
				short blend_mode = m_BlendmodeBuffer.get((i*3+0)); // short
				short blend_mode_count = m_BlendmodeBuffer.get((i*3+1)); // short
				if (blend_mode_count > 0) {
					short blend_mode_start_particle = m_BlendmodeBuffer.get((i * 3 + 2)); // short
					setBlendMode(gl, blend_mode);
					// Position counts shorts, so start particle 5 begins at index 30.
					m_QuadsIndexBuffer.position(blend_mode_start_particle*2*3);
					// mode, count, type, buffer
					gl.glDrawElements(GL10.GL_TRIANGLES, blend_mode_count*2*3, GL10.GL_UNSIGNED_SHORT,m_QuadsIndexBuffer);
					PhoneAbilities.checkForGlErrors(gl,DebugLogOutput,"ParticleManager.drawTriangledQuads_blendModeSorted3D() gl.glDrawElements");
					if (pDrawStatistics != null) { pDrawStatistics.addDrawCall(blend_mode_count*2*3); }
				}
			}	

			// Depth writes are set back to true, not restored to any earlier state. They are only
			// touched when at least one entry is present.
			if (disable_and_re_enable_z_writes) { gl.glDepthMask(true); }	
		}	
		// This returns the native particle count even when no entry was drawn.
		return renderableParticlesCount;		
	}	

	public synchronized int drawTriangledQuads_TotemsSorted(GL10 gl, DrawStatistics pDrawStatistics,
			float camera_x,float camera_y,float camera_width,float Z_PFX_OFFSET,float Z_LANDSCAPES_NEAR,float Z_LANDSCAPES_FAR,float LANDSCAPE_WIDTH,short[] landscape_layers_order) {
		// fill in the parameters
		m_BlendmodeBuffer.put(0, (short)camera_x);
		m_BlendmodeBuffer.put(1, (short)camera_y);
		m_BlendmodeBuffer.put(2, (short)camera_width);
		m_BlendmodeBuffer.put(3, (short)Z_PFX_OFFSET); // note: we don't need this to be a float
		m_BlendmodeBuffer.put(4, (short)Z_LANDSCAPES_NEAR);
		m_BlendmodeBuffer.put(5, (short)Z_LANDSCAPES_FAR);
		m_BlendmodeBuffer.put(6, (short)LANDSCAPE_WIDTH);
		m_BlendmodeBuffer.put(7, (short)landscape_layers_order.length);
		// and finally copy all the layer groupings into the blendmode buffer
		for (int i = 0; i < landscape_layers_order.length; i++) {
			// The header takes 8 shorts and the buffer holds 396, so landscape_layers_order can
			// have at most 388 entries before put throws IndexOutOfBoundsException.
			m_BlendmodeBuffer.put(i+8, landscape_layers_order[i]);
		}
		// now we can call the particleManager
		
		int batch_entries_present = GetVisibleParticlesTriangledTotemsSorted(m_QuadsInterleavedBuffer, m_QuadsIndexBuffer,m_BlendmodeBuffer,1234567);

		if (batch_entries_present > 0) {
			// stride is in bytes !!
			int stride_bytes = 9*4; // 9 floats per vertex a 4 byte per float
			// pointer, size, type, stride, buffer
			m_QuadsInterleavedBuffer.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each vertex is 3 floats
			m_QuadsInterleavedBuffer.position(3);
			gl.glColorPointer(4, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each color is 4 floats
			m_QuadsInterleavedBuffer.position(7);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, stride_bytes, m_QuadsInterleavedBuffer); // each texture coordinate is 2 floats
		}

		// The short at offset 1 of each entry is not read here.
		for (int e = 0; e < batch_entries_present; e++) { // 4 shorts per entry: BlendMode at 0, start particle at 2, count at 3
			short particle_count = m_BlendmodeBuffer.get((e * 4) + 3); // short
			if (particle_count > 0) {
				short blend_mode = m_BlendmodeBuffer.get((e * 4) + 0); // short
				short start_particle = m_BlendmodeBuffer.get((e * 4) + 2); // short
				setBlendMode(gl, blend_mode);
				m_QuadsIndexBuffer.position(start_particle*2*3); // note: position counts shorts, not bytes
				// mode, count, type, buffer
				gl.glDrawElements(GL10.GL_TRIANGLES, particle_count*2*3, GL10.GL_UNSIGNED_SHORT,m_QuadsIndexBuffer);
				PhoneAbilities.checkForGlErrors(gl,DebugLogOutput,"ParticleManager.drawTriangledQuads_TotemsSorted() gl.glDrawElements");
				// The second argument is the index count, 6 per particle.
				if (pDrawStatistics != null) {pDrawStatistics.addParticleDraw(particle_count, particle_count*2*3);}
			}
		}
		// This returns the number of batch entries, not particles.
		return batch_entries_present;	
	}		
	
	/******************************************************
	 ****** Calls to ParticleFX
	 *****************************************************/	

	// modifies the quality of particle emitting
	private synchronized native void SetEmitQualityFactor(float quality_factor);

	/**
	 * Reached from Java only through LoadEffectFileFromInputStream, which passes the text read
	 * there.
	 */
	private synchronized native int LoadEffectFile(String effect_string,String filename_info);
	
	public synchronized native int CreateParticleFromPosition(String particle_effect,
			float posx,float posy,float posz,
			float speedx,float speedy,float speedz,
			float scale_width, float scale_height,float movement_goes_left, float adjust_flightpath_z_scalefactor);
	public synchronized native int CreateParticleFromPositionById(int id,
			float posx,float posy,float posz,
			float speedx,float speedy,float speedz,
			float scale_width, float scale_height,float movement_goes_left, float adjust_flightpath_z_scalefactor);
	public synchronized native int StartLoadedEffect(String particle_effect,
			float posx,float posy,float posz,
			float emit_width,float emit_height,float emit_depth,
			float speedx,float speedy,float speedz, // initial speed of the particles
			float initial_gravity,
			float scale_width, float scale_height);
	public synchronized native int StartLoadedEffectMoving(String particle_effect,
			float posx,float posy,float posz,
			float emit_width,float emit_height,float emit_depth,
			float speedx,float speedy,float speedz, // initial speed of the particles
			float initial_gravity,
			float scale_width, float scale_height,
			float emitter_direction_x,float emitter_direction_y,float emitter_direction_z);

	public synchronized native int StartLoadedEffectById(int id,
			float posx,float posy,float posz,
			float emit_width,float emit_height,float emit_depth,
			float speedx,float speedy,float speedz, // initial speed of the particles
			float initial_gravity,
			float scale_width, float scale_height);
	public synchronized native int StartLoadedEffectMovingById(int id,
			float posx,float posy,float posz,
			float emit_width,float emit_height,float emit_depth,
			float speedx,float speedy,float speedz, // initial speed of the particles
			float initial_gravity,
			float scale_width, float scale_height,
			float emitter_direction_x,float emitter_direction_y,float emitter_direction_z);
	
	public synchronized native int StopLoadedEffect(int effect_id);
	public synchronized native int StopAllRunningEmitters();
	
	// particle attractors
	public synchronized native int CreateParticleAttractor();
	public synchronized native void RemoveParticleAttractor(int attractor_id);
	public synchronized native void SetNextParticleAttractor(int attractor_id, int next_attractor_id);
	public synchronized native void MoveParticleAttractor(int attractor_id,float x,float y,float z);
	public synchronized native void ModifyParticleAttractor(int attractor_id,float pulse_factor,float pulse_speed,float strength,float min_speed,float next_attractor_radius,float speed_loss);
	public synchronized native void SetParticleAttractorForEmitter(int attractor_id,int emitter_id);

	public synchronized native void GetStatusInfoCounts(IntBuffer status_counts);
	public synchronized native int UpdateEffects(float milliseconds_now);
	public synchronized native int SetEffectPosition(int effect_id,float posx,float posy,float posz);
	public synchronized native int SetEffectEmitZone(int effect_id,float posx,float posy,float posz,float emit_width,float emit_height,float emit_depth);
	
	// fetching renderable particle data
	public synchronized native int GetRenderableParticlesAsNonSizedPointSprites(FloatBuffer interleaved_buffer);

	public synchronized native int GetRenderableParticlesAsSizedPointSprites(FloatBuffer interleaved_buffer);
	public synchronized native int GetVisibleParticlesAsTriangledQuadZ(FloatBuffer interleaved_buffer,ShortBuffer index_buffer);
	public synchronized native int GetVisibleParticlesAsTriangledQuadZ3D(FloatBuffer interleaved_buffer,ShortBuffer index_buffer, float cam_x,float cam_y,float cam_z, float vec_up_x,float vec_up_y,float vec_up_z);
	// same as above, but returns the quads grouped by blendmode
	//  (BlendMode: (short)0 - ... , Count: short , Offset: short)
	public synchronized native int GetVisibleParticlesAsTriangledQuadsBlendModeSorted(FloatBuffer interleaved_buffer,ShortBuffer index_buffer,ShortBuffer blendmode_buffer);
	public synchronized native int GetVisibleParticlesAsTriangledQuadsBlendModeSorted3D(FloatBuffer interleaved_buffer,ShortBuffer index_buffer,ShortBuffer blendmode_buffer,
			float vec_right_x,float vec_right_y,float vec_right_z,
			float vec_up_x,float vec_up_y,float vec_up_z);
	//  (short: camera_x , short: camera_y, short: camera_width , short: Z_PFX_OFFSET , short: Z_LANDSCAPES_NEAR , short: Z_LANDSCAPES_FAR , short: LANDSCAPE_WIDTH , short: length , ... layer_order )
	public synchronized native int GetVisibleParticlesTriangledTotemsSorted(FloatBuffer interleaved_buffer,ShortBuffer index_buffer,ShortBuffer blendmode_buffer,int magic_key);
	
	// version of the native library
	private static synchronized native int GetLibraryVersion();
}
