// Stand-in for VTM's org.oscim.renderer.GLMatrix (vtm), whose matrices live in the native vtm-jni
// library, which has no build for the host JVM. It keeps a column-major 4x4 matrix in Java
// (android.opengl.Matrix's layout, as the class's static helpers use) with the members that the
// map's viewport calls, so that the served org.oscim.map classes project and unproject.
package org.oscim.renderer;

import android.opengl.Matrix;

public class GLMatrix {
    private final float[] m = new float[16];
    private final float[] tmp = new float[16];

    public GLMatrix() { setIdentity(); }

    public void set(float[] values) { System.arraycopy(values, 0, m, 0, 16); }

    public void get(float[] out) { System.arraycopy(m, 0, out, 0, 16); }

    public void copy(GLMatrix other) { set(other.m); }

    public void setIdentity() { Matrix.setIdentityM(m, 0); }

    /** Projects the point in [vec] (x, y, z) through this matrix, in place. */
    public void prj(float[] vec) {
        float x = vec[0], y = vec[1], z = vec[2];
        float w = m[3] * x + m[7] * y + m[11] * z + m[15];
        vec[0] = (m[0] * x + m[4] * y + m[8] * z + m[12]) / w;
        vec[1] = (m[1] * x + m[5] * y + m[9] * z + m[13]) / w;
        vec[2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) / w;
    }

    /** this = this * rhs */
    public void multiplyRhs(GLMatrix rhs) { Matrix.multiplyMM(tmp, 0, m, 0, rhs.m, 0); set(tmp); }

    /** this = lhs * this */
    public void multiplyLhs(GLMatrix lhs) { Matrix.multiplyMM(tmp, 0, lhs.m, 0, m, 0); set(tmp); }

    /** this = lhs * rhs */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) { Matrix.multiplyMM(m, 0, lhs.m, 0, rhs.m, 0); }

    public void setRotation(float angle, float x, float y, float z) { Matrix.setRotateM(m, 0, angle, x, y, z); }

    public void setTranslation(float x, float y, float z) { setIdentity(); m[12] = x; m[13] = y; m[14] = z; }

    public void setScale(float x, float y, float z) { setIdentity(); m[0] = x; m[5] = y; m[10] = z; }

    public static void frustumM(float[] out, int offset, float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(out, offset, left, right, bottom, top, near, far);
    }

    public static boolean invertM(float[] out, int outOffset, float[] in, int inOffset) {
        return Matrix.invertM(out, outOffset, in, inOffset);
    }
}
