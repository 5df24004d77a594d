package com.privenex.taflib.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps a parallel key list so entries can be read by insertion position.
 */
public class IndexedHashMap extends LinkedHashMap {
	private ArrayList mTags;
    
    public IndexedHashMap(){
    	super();
    	init();
    }

    private void init(){
    	mTags = new ArrayList();
    }
 
    public Object put(Object k, Object v){
    	// Putting an existing key again keeps its original position.
    	if(!containsKey(k)){
    		mTags.add(k);
    	}
    	return super.put(k, v);
    }

	public Object remove(Object k){
		mTags.remove(k);
		return super.remove(k);
	}
    
	public Object get(int index){
        Object key = mTags.get(index);
        return super.get(key);
	}

	public Object getKey(int index){
		return mTags.get(index);
	}
}
