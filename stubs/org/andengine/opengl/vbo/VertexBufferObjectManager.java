/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.opengl.vbo;

/** Nothing to manage without GL. */
public class VertexBufferObjectManager {
}
