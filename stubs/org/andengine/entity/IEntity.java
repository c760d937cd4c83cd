/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.entity;

public interface IEntity {
	public IEntity getParent();

	public void setParent(IEntity pEntity);

	public boolean detachSelf();
}
