/*
 * Holds GLSL ES source for five shader pairs as string constants, plus a helper that compiles one
 * shader stage. Every vertex shader transforms vPosition by uMVPMatrix. The block, GUI and text
 * fragment shaders sample s_texture, tint it by the vertex color and multiply RGB by alpha. The
 * sp_ fields are static slots for program handles, set and read by whatever code uses them.
 * loadShader needs a current GL context on the calling thread, because every GLES20 call acts on
 * that context.
 */
package tk.zalderen.deblock.android.render;

import android.opengl.GLES20;

public class ShaderHelper {
	public static final String vs_Background =
			"uniform mat4 uMVPMatrix;" +
			"attribute vec4 vPosition;" +
			"void main() {" +
			"  gl_Position = uMVPMatrix * vPosition;" +
			"}";
	
	/**
	 * Vignette: alpha here is the fragment's distance from the screen centre in 0..1 coordinates,
	 * and RGB is scaled by 1 - 0.5*alpha. The centre keeps the full uColor, while a corner
	 * (distance about 0.707) drops to about 65%. The output alpha stays 1.
	 */
	public static final String fs_Background =
			"precision mediump float;" +
			"uniform vec2 uResolution;" +
			"uniform vec3 uColor;" +
			"void main() {" +
			"  vec2 position = gl_FragCoord.xy/uResolution;" +
			"  float alpha = distance(position, vec2(0.5, 0.5));" +
			"  gl_FragColor = vec4 (uColor.rgb, 1);" +
			"  gl_FragColor.rgb *= (1.0 - alpha * 0.5);" +
			"}";
	
	public static final String vs_Grid =
			"uniform mat4 uMVPMatrix;" +
			"attribute vec4 vPosition;" +
			"void main() {" +
			"  gl_Position = uMVPMatrix * vPosition;" +
			"}";
	
	public static final String fs_Grid =
			"precision mediump float;" +
			"void main() {" +
			"  gl_FragColor = vec4 (0.0, 0.0, 0.0, 1.0);" +
			"}";
	
	/**
	 * texture_pos picks the transform. Below 3, the quad shifts by position in x and is squashed
	 * vertically by alpha around y 0.5. Below 5, it scales both axes by alpha around 0.5 and
	 * shifts by position in y. Otherwise it only scales. With alpha 0.5, y 0 maps to 0.25 and y 1
	 * maps to 0.75. The vertex color is multiplied by highlight.
	 */
	public static final String vs_Blocks =
			"precision mediump float;" +
			"uniform mat4 uMVPMatrix;" +
			"attribute vec4 vPosition;" +
			"attribute vec3 a_Color;" +
			"attribute vec2 a_texCoord;" +
			"varying vec3 v_Color;" +
			"varying vec2 v_texCoord;" +
			"uniform float alpha;" +
			"uniform float position;" +
			"uniform float texture_pos;" +
			"uniform float highlight;" +
			"void main() {" +
			"  if (texture_pos < 3.0) {" +
			"    gl_Position = uMVPMatrix * vec4(vPosition.x + position, vPosition.y * alpha - alpha * 0.5 + 0.5, vPosition.z, vPosition.w);" +
			"  } else if (texture_pos < 5.0) {" +
			"    gl_Position = uMVPMatrix * vec4(vPosition.x * alpha - alpha * 0.5 + 0.5, vPosition.y * alpha - alpha * 0.5 + 0.5 + position, vPosition.z, vPosition.w);" +
			"  } else {" +
			"    gl_Position = uMVPMatrix * vec4(vPosition.x * alpha - alpha * 0.5 + 0.5, vPosition.y * alpha - alpha * 0.5 + 0.5, vPosition.z, vPosition.w);" +
			"  }" +
			"  v_texCoord = a_texCoord;" +
			"  v_Color = a_Color.rgb * highlight;" +
			"}";
	
	/**
	 * The texture is offset by 0.125 in u per texture_pos unit, so texture_pos 2 samples from u
	 * offset 0.25. alpha sets the output alpha and also scales RGB.
	 */
	public static final String fs_Blocks =
			"precision mediump float;" +
			"varying vec3 v_Color;" +
			"varying vec2 v_texCoord;" +
			"uniform sampler2D s_texture;" +
			"uniform float alpha;" +
			"uniform float texture_pos;" +
			"void main() {" +
			"  gl_FragColor = texture2D( s_texture, vec2( v_texCoord.x + 0.125 * texture_pos, v_texCoord.y ) ) * vec4(v_Color, alpha);" +
			"  gl_FragColor.rgb *= alpha;" +
			"}";
	
	public static final String vs_Gui =
			"precision mediump float;" +
			"uniform mat4 uMVPMatrix;" +
			"attribute vec4 vPosition;" +
			"attribute vec3 a_Color;" +
			"attribute vec2 a_texCoord;" +
			"varying vec3 v_Color;" +
			"varying vec2 v_texCoord;" +
			"void main() {" +
			"  gl_Position = uMVPMatrix * vPosition;" +
			"  v_texCoord = a_texCoord;" +
			"  v_Color = a_Color;" +
			"}";
	
	public static final String fs_Gui =
			"precision mediump float;" +
			"varying vec3 v_Color;" +
			"varying vec2 v_texCoord;" +
			"uniform sampler2D s_texture;" +
			"uniform float alpha;" +
			"uniform float texture_u;" +
			"uniform float texture_v;" +
			"void main() {" +
			"  gl_FragColor = texture2D( s_texture, vec2( v_texCoord.x + texture_u, v_texCoord.y + texture_v ) ) * vec4(v_Color, alpha);" +
			"  gl_FragColor.rgb *= alpha;" +
			"}";
	
	public static final String vs_Text =
			"precision mediump float;" +
			"uniform mat4 uMVPMatrix;" +
			"attribute vec4 vPosition;" +
			"attribute vec3 a_Color;" +
			"attribute vec2 a_texCoord;" +
			"varying vec3 v_Color;" +
			"varying vec2 v_texCoord;" +
			"void main() {" +
			"  gl_Position = uMVPMatrix * vPosition;" +
			"  v_texCoord = a_texCoord;" +
			"  v_Color = a_Color;" +
			"}";
	
	public static final String fs_Text =
			"precision mediump float;" +
			"varying vec3 v_Color;" +
			"varying vec2 v_texCoord;" +
			"uniform sampler2D s_texture;" +
			"uniform float alpha;" +
			"void main() {" +
			"  gl_FragColor = texture2D( s_texture, v_texCoord ) * vec4(v_Color, alpha);" +
			"  gl_FragColor.rgb *= alpha;" +
			"}";
	
	public static int sp_Background;
	public static int sp_Grid;
	public static int sp_Gui;
	public static int sp_Text;
	
	/**
	 * Creates a shader object of the given type, attaches the source and compiles it, then returns
	 * the handle for the caller to attach and link.
	 */
	public static int loadShader(int type, String shaderCode){
		int shader = GLES20.glCreateShader(type);

	    GLES20.glShaderSource(shader, shaderCode);
	    GLES20.glCompileShader(shader);

	    return shader;
	}
}
