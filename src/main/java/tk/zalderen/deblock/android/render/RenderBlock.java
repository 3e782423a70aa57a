/*
 * Draws one game block as a coloured, textured unit square with OpenGL ES 2.0. Static direct
 * buffers hold a per-vertex colour for each palette entry plus a gray one. The constructor builds
 * the vertex, index and texture-coordinate buffers and links a shader program, so it must run
 * while a GL context is current. Each draw binds those buffers, picks a colour buffer from the
 * block's current state and sets the uniforms: the caller's matrix, the two bytes stored by
 * setBlock, a click highlight and the block's alpha. It then issues one indexed draw of two
 * triangles.
 */
package tk.zalderen.deblock.android.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import tk.zalderen.deblock.android.Constans;
import tk.zalderen.deblock.android.gui.GuiDifficultyBlock;
import tk.zalderen.deblock.game.Block;
import tk.zalderen.deblock.game.UserBlock;

public class RenderBlock implements Renderable {
	/**
	 * One buffer per palette row, each holding 12 floats: the row's first three components
	 * repeated for four vertices, because i%3 cycles R, G, B (e.g. i=7 reads component 1).
	 */
	private static FloatBuffer[] colorBuffer = new FloatBuffer[Block.colorTable.length];
	static {
		for(int j=0; j < colorBuffer.length; j++) {
			float color[] = new float[12];
			for(int i = 0; i < 12; i++) {
				color[i] = Block.colorTable[j][i%3];
			}
			// GL reads vertex data outside the Java heap, so the buffer is direct and in native
			// byte order, with 4 bytes per float.
			ByteBuffer cbb = ByteBuffer.allocateDirect(color.length * 4);
			cbb.order(ByteOrder.nativeOrder());
			colorBuffer[j] = cbb.asFloatBuffer();
			colorBuffer[j].put(color);
			((Buffer) colorBuffer[j]).position(0);
		}
	}
	
	/**
	 * Shared gray used when getBlockColor finds no block, a disabled difficulty block or colour
	 * -1.
	 */
	private static FloatBuffer grayColorBuffer;
	static {
		float color[] = new float[12];
		Arrays.fill(color, 0.6f);
		ByteBuffer cbb = ByteBuffer.allocateDirect(color.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		grayColorBuffer = cbb.asFloatBuffer();
		grayColorBuffer.put(color);
		((Buffer) grayColorBuffer).position(0);
	}
	
	private float[] vecs;
	private float[] uvs;
	private Block block;
	/**
	 * Set to identity in the constructor; scale multiplies into it in place.
	 */
	private float[] mModelMatrix = new float[16];
	
	/** OpenGL handles to our program attributes and uniforms. */
    public int mPositionHandle = 0;
    public int mColorHandle = 0;
    public int mMVPMatrixHandle = 0;
    public int mTexCoordLoc = 0;
    
	private short[] indices;
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private FloatBuffer textureBuffer;
 
    public RenderBlock(Block block){
    	this.block = block;
    	
    	// size is the number of quads; with 1 every loop runs once, and both offsets are 0
    	// whichever branch is taken.
    	int size = 1;
    	// vertexes
    	vecs = new float[12*size];
    	for (int i = 0; i < size; i++) {  
    		float offset_x = i%3 == 0 ? 0 : 0;
    		float offset_y = i%3 == 0 ? 0 : 0;
    		// Corners go top-left (0,1), bottom-left (0,0), bottom-right (1,0), top-right (1,1),
    		// all on z=0.
    		vecs[i*12 + 0] = 0.0f + offset_x;			//left
    		vecs[i*12 + 1] = 1.0f + offset_y;
    		vecs[i*12 + 2] = 0.0f;  
               
    		vecs[i*12 + 3] = 0.0f + offset_x;			//left
    		vecs[i*12 + 4] = 0.0f + offset_y;
    		vecs[i*12 + 5] = 0.0f;
                
    		vecs[i*12 + 6] = 1.0f + offset_x;			//right
    		vecs[i*12 + 7] = 0.0f + offset_y;
    		vecs[i*12 + 8] = 0.0f;
                
    		vecs[i*12 + 9] = 1.0f + offset_x ;	//right
    		vecs[i*12 + 10] = 1.0f + offset_y;
    		vecs[i*12 + 11] = 0.0f;
    	}  
		// indices
		indices = new short[6 * (size)];
		int last = 0;
		for (int i = 0; i < size; i++) {
			// Triangles 0-1-2 and 0-2-3 share the diagonal 0-2; last advances by 4 so a second
			// quad would use vertices 4 to 7.
			indices[i*6+0] = (short) (last + 0); 
			indices[i*6+1] = (short) (last + 1); 
			indices[i*6+2] = (short) (last + 2); 

			indices[i*6+3] = (short) (last + 0); 
			indices[i*6+4] = (short) (last + 2); 
			indices[i*6+5] = (short) (last + 3); 
			last = last + 4;
		}
		//FloatBuffer
		ByteBuffer vbb = ByteBuffer.allocateDirect(vecs.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vecs);
		((Buffer) vertexBuffer).position(0);
		//ShortBuffer
		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		drawListBuffer.put(indices);
		((Buffer) drawListBuffer).position(0);
		
		// S, T (or X, Y)   
		// Texture coordinate data.  
		// Because images have a Y axis pointing downward (values increase as you move down the image) while  
		// OpenGL has a Y axis pointing upward, we adjust for that here by flipping the Y axis.
		uvs = new float[8*size];               
		// u and v stay 0, so the corners span 0 to 0.125 on each axis, one eighth of the texture;
		// each corner is then pulled 0.002 toward the centre, e.g. (0.125,0.125) becomes
		// (0.123,0.123), keeping samples inside that cell.
		for (int i = 0; i < size; i++) { 
			int u = 0;
			int v = 0;
			uvs[i*8+0] = u * 0.125f;
			uvs[i*8+1] = v * 0.125f;
			
			uvs[i*8+2] = u * 0.125f;
			uvs[i*8+3] = 1 * 0.125f;
			
			uvs[i*8+4] = 1 * 0.125f;
			uvs[i*8+5] = 1 * 0.125f;
			
			uvs[i*8+6] = 1 * 0.125f;
			uvs[i*8+7] = v * 0.125f;

            uvs[i*8 + 0] = uvs[i*8 + 0] + 0.002f;			//1. left, bottom
            uvs[i*8 + 1] = uvs[i*8 + 1] + 0.002f;
            uvs[i*8 + 2] = uvs[i*8 + 2] + 0.002f;			//2. left, top
            uvs[i*8 + 3] = uvs[i*8 + 3] - 0.002f;
            uvs[i*8 + 4] = uvs[i*8 + 4] - 0.002f;			//3. right, top
            uvs[i*8 + 5] = uvs[i*8 + 5] - 0.002f;
            uvs[i*8 + 6] = uvs[i*8 + 6] - 0.002f;			//4. right, bottom
            uvs[i*8 + 7] = uvs[i*8 + 7] + 0.002f;
		}
		// The texture buffer
		ByteBuffer bb = ByteBuffer.allocateDirect(uvs.length * 4);
		bb.order(ByteOrder.nativeOrder());
		textureBuffer = bb.asFloatBuffer();
		textureBuffer.put(uvs);
		((Buffer) textureBuffer).position(0);
		//ShortBuffer drawList
		dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		drawListBuffer.put(indices);
		((Buffer) drawListBuffer).position(0);
    	
		// Shader sources come from ShaderHelper; every instance, including each copy, compiles and
		// links its own program.
		int vertexShader = ShaderHelper.loadShader(GLES20.GL_VERTEX_SHADER, ShaderHelper.vs_Blocks);
		
		int fragmentShader = ShaderHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, ShaderHelper.fs_Blocks);
		
		Matrix.setIdentityM(mModelMatrix, 0);
    
    	mProgram = GLES20.glCreateProgram();             		
    	GLES20.glAttachShader(mProgram, vertexShader);   	
    	GLES20.glAttachShader(mProgram, fragmentShader); 	
    	GLES20.glLinkProgram(mProgram);
    }
 
    private final int mProgram;
    
    @Override
    public void draw(float[] mvpMatrix) { 
    	// Add program to OpenGL environment
    	GLES20.glUseProgram(mProgram);

        // get handle to vertex shader's vPosition member
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");   
        
        // Enable generic vertex attribute array
        GLES20.glEnableVertexAttribArray(mPositionHandle);
  
        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, 3,
            GLES20.GL_FLOAT, false,
            0, vertexBuffer);
        
    	// Get handle to texture coordinates location
        mTexCoordLoc = GLES20.glGetAttribLocation ( mProgram, "a_texCoord" );
        // Prepare the texturecoordinates
        GLES20.glVertexAttribPointer ( mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);  

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glEnableVertexAttribArray ( mTexCoordLoc );

        // color
        mColorHandle = GLES20.glGetAttribLocation(mProgram, "a_Color");
        GLES20.glEnableVertexAttribArray(mColorHandle);
        // Stride 0 with three floats per vertex; the colour buffer is chosen anew on every draw,
        // so a change to the block's colour or enabled state shows on the next frame.
        GLES20.glVertexAttribPointer(mColorHandle, 3,
            GLES20.GL_FLOAT, false,
            0, getBlockColor());
        
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        // The caller supplies the full MVP matrix; transpose must be false in GL ES 2.0.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        
        // Get the sampler location
        int samplerLoc = GLES20.glGetUniformLocation ( mProgram, "s_texture" );
        // The sampler reads texture unit 0, so the caller must bind the block texture there before
        // drawing.
        GLES20.glUniform1i ( samplerLoc, 0);
        int positionHandle = GLES20.glGetUniformLocation(mProgram, "position");
        // position and texture_pos are the bytes stored by setBlock, sent as floats; both are 0
        // until setBlock is called.
        GLES20.glUniform1f(positionHandle, position);
        
        int texture_position = GLES20.glGetUniformLocation(mProgram, "texture_pos");
        GLES20.glUniform1f(texture_position, texture_pos);

        int highlightHandle = GLES20.glGetUniformLocation ( mProgram, "highlight" );
        // Clicked user blocks get 1.2; every other block, including a null one, gets 1.0.
        GLES20.glUniform1f(highlightHandle, block instanceof UserBlock ? ((UserBlock)block).isClicked() ? 1.2f : 1.0f : 1.0f);
        
        int alphaHandle = GLES20.glGetUniformLocation ( mProgram, "alpha" );
        // With no block the alpha uniform is 0.
        GLES20.glUniform1f(alphaHandle, block != null ? block.getAlpha() : 0.0f);
        // Draw the square
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES, indices.length,
            GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        
        // Disable vertex arrays
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // Turning the arrays off again keeps later draws with other programs from reading these
        // buffers.
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);
        GLES20.glDisableVertexAttribArray(mColorHandle);
    }  
    
    protected FloatBuffer getBlockColor() {
		// No block, disabled difficulty blocks and colour -1 draw gray; any other colour index wraps
		// around the palette length.
		return (block == null || (block instanceof GuiDifficultyBlock && !((GuiDifficultyBlock) block).isEnabled()) || block.getColor() == -1 ? grayColorBuffer :  colorBuffer[block.getColor()%colorBuffer.length]);
	}
    
    @Override
    public void scale(Object e) {
    	// The argument is ignored; the matrix is scaled uniformly by RENDER_SCALE*BLOCK_SCALE, and
    	// repeated calls compound, so two calls apply the factor squared.
    	Matrix.scaleM(getmModelMatrix(), 0, Constans.RENDER_SCALE*Constans.BLOCK_SCALE,Constans.RENDER_SCALE*Constans.BLOCK_SCALE, Constans.RENDER_SCALE*Constans.BLOCK_SCALE);
	}
    
	public float[] getUvs() {
		return uvs;
	}

	/**
	 * Only the array changes; textureBuffer already holds its own copy of the values, so what GL
	 * draws stays the same unless a new buffer is set.
	 */
	public void setUv(int i, float u) {
		this.uvs[i] = u;
	}
    
	public FloatBuffer getTextureBuffer() {
		return textureBuffer;
	}

	public void setTextureBuffer(FloatBuffer textureBuffer) {
		this.textureBuffer = textureBuffer;
	}

	@Override
	public float[] getmModelMatrix() {
		return mModelMatrix;
	}

	public void setmModelMatrix(float[] mModelMatrix) {
		// Stores the caller's array itself, so later scale calls modify that array.
		this.mModelMatrix = mModelMatrix;
	}

	/**
	 * The U, V and texture-id getters return fixed values, and their setters discard the argument.
	 */
	public float getV() {
		return -1;
	}

	public void setV(float v) {
	}

	public float getU() {
		return -1;
	}

	public void setU(float u) {
	}

	/**
	 * The UV width and height report the block's own dimensions.
	 */
	public float getUVW() {
		return block.getWidth();
	}

	public void setUVW(float w) {
	}

	public float getUVH() {
		return block.getHeight();
	}

	public void setUVH(float h) {
	}

	public short getTexId() {
		return 0;
	}

	public void setTexId(byte texId) {
	}
	
	/**
	 * Alpha lives on the Block, so every RenderBlock sharing that block, copies included, sees the
	 * change.
	 */
	public void setAlpha(float alpha) {
		block.setAlpha(alpha);
	}
	
	public float getAlpha() {
		return block.getAlpha();
	}

	@Override
	public Renderable copy() {
		// The copy shares the Block but gets fresh buffers, an identity matrix, a new program, and
		// position and texture_pos of 0.
		return new RenderBlock(block);
	}

	public Block getBlock() {
		return block;
	}

	public void setBlock(Block block, int texture_pos, int position) {
		this.block = block;
		// The narrowing casts wrap values above 127, e.g. 200 becomes -56.
		this.position = (byte)position;
		this.texture_pos = (byte)texture_pos;
	}
	
	private byte position;
	private byte texture_pos;
}
