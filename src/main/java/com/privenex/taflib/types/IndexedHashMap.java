/*
 * Insertion-ordered map that also allows lookup by position through a parallel key list, kept in
 * step by put and remove.
 */
package com.privenex.taflib.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class IndexedHashMap<K,V> extends LinkedHashMap<K,V> {
	private ArrayList<K> mTags;
    
    public IndexedHashMap(){
    	super();
    	init();
    }

    private void init(){
    	mTags = new ArrayList<K>();
    }
 
    /**
     * Putting an existing key again keeps its position.
     */
    public V put(K k, V v){
    	if(!containsKey(k)){
    		mTags.add(k);
    	}
    	return super.put(k, v);
    }

	public V remove(Object k){
		mTags.remove(k);
		return super.remove(k);
	}
    
	/**
	 * With Integer keys, get(5) picks this positional overload rather than a key lookup.
	 */
	public V get(int index){
        K key = mTags.get(index);
        return super.get(key);
	}

	public K getKey(int index){
		return mTags.get(index);
	}
}
