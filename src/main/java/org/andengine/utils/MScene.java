/*
 * Scene that remembers each child it attaches, so all of them can be detached together later.
 */
package org.andengine.utils;

import java.util.ArrayList;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;

public class MScene extends Scene {
	
	
	ArrayList<IEntity> entitities = new  ArrayList<IEntity>();


	@Override
	public void attachChild(final IEntity pEntity) throws IllegalStateException {
		super.attachChild(pEntity);
		entitities.add(pEntity);
	}
	
	
	public void _freeEntities(){
		for (IEntity pEntity : entitities){
			pEntity.detachSelf();
		}
		// Clearing after detaching keeps a later call from detaching the same entities again.
		entitities.clear();
	}

	
}
