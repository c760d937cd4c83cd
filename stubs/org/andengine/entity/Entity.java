/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;

/**
 * Keeps what the engine keeps of an entity: its centre, size, scale, rotation, colour,
 * visibility, parent and children. Positions are centres, in the parent's space.
 */
public class Entity implements IEntity {
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private IEntity mParent;
	private float mX;
	private float mY;
	protected float mWidth;
	private final float mHeight;
	private float mScaleX = 1;
	private float mScaleY = 1;
	private float mRotation;
	private float mRed = 1;
	private float mGreen = 1;
	private float mBlue = 1;
	private float mAlpha = 1;
	private boolean mVisible = true;

	public Entity(float pX, float pY, float pWidth, float pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void attachChild(final IEntity pEntity) throws IllegalStateException {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("pEntity already has a parent");
		}
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachSelf() {
		if (mParent == null) {
			return false;
		}
		((Entity) mParent).mChildren.remove(this);
		mParent = null;
		return true;
	}

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(IEntity pEntity) {
		mParent = pEntity;
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public IEntity getChildByIndex(int pIndex) {
		return mChildren.get(pIndex);
	}

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setScale(float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public void setScaleX(float pScaleX) {
		mScaleX = pScaleX;
	}

	public void setScaleY(float pScaleY) {
		mScaleY = pScaleY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public void setRotation(float pRotation) {
		mRotation = pRotation;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public float getRed() {
		return mRed;
	}

	public void setAlpha(float pAlpha) {
		mAlpha = pAlpha;
	}

	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	/** Whether a point in scene space lies in this entity's scaled box; rotation is not counted. */
	public boolean contains(float pX, float pY) {
		float[] point = mParent == null ? new float[] {pX, pY} : ((Entity) mParent).toLocal(pX, pY);
		return Math.abs(point[0] - mX) <= mWidth * mScaleX * 0.5f
				&& Math.abs(point[1] - mY) <= mHeight * mScaleY * 0.5f;
	}

	/** Turns a point in scene space into the space of this entity's children. */
	private float[] toLocal(float pX, float pY) {
		float[] point = mParent == null ? new float[] {pX, pY} : ((Entity) mParent).toLocal(pX, pY);
		return new float[] {(point[0] - mX) / mScaleX, (point[1] - mY) / mScaleY};
	}

	/** Walks the visible tree as drawing does, with no GL behind it. */
	public void onDraw(GLState pGLState, Camera pCamera) {
		if (!mVisible) {
			return;
		}
		preDraw(pGLState, pCamera);
		for (IEntity child : new ArrayList<IEntity>(mChildren)) {
			((Entity) child).onDraw(pGLState, pCamera);
		}
		postDraw(pGLState, pCamera);
	}

	protected void preDraw(GLState pGLState, Camera pCamera) {
	}

	protected void postDraw(GLState pGLState, Camera pCamera) {
	}
}
