/*
 * Shows decoded camera video on an OpenGL ES 1.x surface. It asks for an RGBA8888 surface with a
 * 16-bit depth buffer and installs a Renderer2D, whose callbacks run on the GL thread. Each frame
 * clears the screen. While avHandle is nonzero, it then calls AVPlaySDK.PlayerUpdateImage with the
 * view size and draws one full-screen textured quad. clear() and each new surface set a flag that
 * makes the next frame reset the texture to a single transparent pixel. The public vw_* rectangle
 * becomes the viewport at the end of every drawn frame.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.vs98.PlaySDK.AVPlaySDK;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends GLSurfaceView {
    /**
     * Builds the view the same way as the other constructors, so the surface format always comes
     * from initView.
     */
    public GLView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        initView(context);
    }

    private static String TAG = "GLView";
    private static final boolean DEBUG = false;


    public Renderer2D renderer;

    public GLView(Context context) {
        super(context);
        initView(context);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil. GLSurfaceView requires this call before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        renderer = new Renderer2D(context);
        // Starts the GL thread, so every Renderer2D callback below runs there rather than on the
        // UI thread.
        setRenderer(renderer);

    }


    public static class Renderer2D implements GLSurfaceView.Renderer {
        private boolean clearBmp = true;

        /**
         * Each (s, t) pair belongs to the vertex at the same index in vertices. Bottom vertices
         * get t = 1, so row 0 of the uploaded image appears at the top of the screen.
         */
        private final float texture[] = {
                //Mapping coordinates for the vertices计算出左为0坐标
                0.0f, 1.0f, // A. left-bottom
                0.0f, 0.0f, // B. left-top
                1.0f, 1.0f, // C. right-bottom
                1.0f, 0.0f  // E. right-top
        };
        /**
         * The four corners of clip space at z = 0, in the order bottom-left, top-left,
         * bottom-right, top-right. As a 4-vertex triangle strip under an identity matrix they
         * cover the whole viewport with two triangles.
         */
        private final float vertices[] = {
                -1f, -1f, 0f,
                -1f, 1f, 0f,
                1f, -1f, 0f,
                1f, 1f, 0f
        };

        private FloatBuffer vertexBuffer, textureBuffer;
        /**
         * Holds the one texture name that glGenTextures fills in onSurfaceCreated.
         */
        private int[] textures = new int[1];

        /**
         * While this is 0, onDrawFrame only clears the screen and draws nothing.
         */
        public long avHandle = 0;

        private Context mContext;
        private AVPlaySDK avPlaySDK;

        public int tag;
        /**
         * Viewport rectangle applied at the end of each drawn frame. resetView and
         * onSurfaceChanged set it to the full surface.
         */
        public int vw_x, vw_y, vw_width, vw_height;
        private int view_width, view_height;

        private Bitmap bitmap;

        private byte[] bmpBuff;
        private int bmpWidth, bmpHeight;
        private boolean bmpChange;

        public Renderer2D(Context _context) {


            mContext = _context;
            avPlaySDK = AVPlaySDK.getInstance();

            //The vertex buffer.  从ByteBuffer转换成FloatBuffer存储，传递到opengl中去。
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
            // GL reads the raw bytes, so the buffer must use the platform's native byte order.
            byteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = byteBuffer.asFloatBuffer();
            vertexBuffer.put(vertices);
            // put leaves the position after the last float, so it is rewound for GL to read from
            // the first vertex.
            vertexBuffer.position(0);

            byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            textureBuffer = byteBuffer.asFloatBuffer();
            textureBuffer.put(texture);
            textureBuffer.position(0);
        }


        //update image
        public void updateImage(Bitmap _bmp) {
            // bmpChange is lowered before the fields change and raised only after all of them are
            // set. Setting clearBmp to false cancels any clear that is still pending.
            bmpChange = false;
            bitmap = _bmp;
            bmpWidth = _bmp.getWidth();
            bmpHeight = _bmp.getHeight();
            bmpBuff = null;
            bmpChange = true;
            clearBmp = false;
        }

        /**
         * Stores a raw byte buffer with its size and drops any stored Bitmap, following the same
         * flag order as updateImage.
         */
        public void setRGBBuff(byte[] _buff, int _width, int _height) {
            bmpChange = false;
            bmpBuff = _buff;
            bmpWidth = _width;
            bmpHeight = _height;
            bitmap = null;

            bmpChange = true;
            clearBmp = false;
        }

        public void clear() {
            // Only raises a flag. The texture itself is reset inside onDrawFrame, because GL calls
            // are only valid on the GL thread.
            clearBmp = true;
        }


        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Create the texture.
            gl.glGenTextures(1, textures, 0);
            // A new EGL context loses texture names from the old one, so a fresh texture is
            // created and configured each time the surface is created.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            //Set the texture's stretching properties        纹理边缘
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            // Enable Smooth Shading.
            gl.glShadeModel(GL10.GL_SMOOTH);
            // Set the background color to black ( rgba ).
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
            // Depth buffer setup.
            gl.glClearDepthf(1.0f);
            // Enables depth testing.
            gl.glEnable(GL10.GL_DEPTH_TEST);
            // The type of depth testing to do.
            gl.glDepthFunc(GL10.GL_LEQUAL);
            // Really nice perspective calculations.
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
            // Makes the first frame give the new texture defined 1x1 content.
            clearBmp = true;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Sets the current view port to the new size.
            view_width = width;
            view_height = height;
            // A resize throws away any custom vw_* rectangle and falls back to the full surface.
            resetView();
            gl.glViewport(0, 0, width, height);
        }

        /**
         * Public, so callers that moved the vw_* rectangle can restore the full surface. The
         * change takes effect at the end of the next drawn frame.
         */
        public void resetView() {
            vw_x = 0;
            vw_y = 0;
            vw_width = view_width;
            vw_height = view_height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            // This color is used from the next glClear on, not the one just made.
            gl.glClearColor(0, 0, 0, 0);
            if (clearBmp) {
                clearBmp = false;
                // Four zero bytes make one RGBA pixel that is black with alpha 0.
                ByteBuffer mPixels = ByteBuffer.allocate(4);
                mPixels.putInt(0);
                mPixels.rewind();

                // Replaces level 0 of the bound texture with that 1x1 pixel, so old frame content
                // is not drawn again.
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 1, 1, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mPixels);
                System.gc();
            }

            if (avHandle == 0) return;
            // Runs on the GL thread with the current context, before the quad is drawn.
            avPlaySDK.PlayerUpdateImage(avHandle, view_width, view_height);
            // Resets the current matrix so the clip-space vertices map straight onto the viewport.
            gl.glLoadIdentity();

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);//普通的平面显示 绑定纹理
            // Enable vertices and texture coord buffer.
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glFrontFace(GL10.GL_CW);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
            // 12 floats / 3 = 4 vertices, which form two triangles in a strip.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
            // Disables the arrays again so later GL work does not read these client pointers.
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Set after drawing, so a changed vw_* rectangle shows from the next frame.
            gl.glViewport(vw_x, vw_y, vw_width, vw_height);
            return;
        }
    }
}
