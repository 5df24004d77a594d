/*
 * Collection of weak references, so the held objects can still be garbage collected, which drops
 * cleared references while it is being iterated. Membership is tested by identity, and addUnique
 * skips an object already present.
 */
package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeakArrayList<T> implements Iterable<T>{
  private CopyOnWriteArrayList mList; 


  public WeakArrayList(){
      init();
  }
  
  private void init(){
      mList = new CopyOnWriteArrayList();
  }
  
  public synchronized void addUnique(T obj) {
    if(!contains(obj)){
      mList.add(new WeakReference(obj)); 
    }
  }

  public synchronized boolean remove(final Object obj) {
    for(WeakReference ref: (CopyOnWriteArrayList<WeakReference<Object> >)mList){
      if(ref.get() == obj){
        mList.remove(ref); 
        return true; 
      }
    }
    return false;
  }

  
  public synchronized boolean contains(Object obj) {
    for(WeakReference ref: (CopyOnWriteArrayList<WeakReference<Object> >)mList){
      if(ref.get() == obj){
          return true;
      }
    }
    return false;
  }
  
  public synchronized void clear() {
    mList.clear();
  }
  
  public Iterator<T> iterator(){
    // Iteration reads the live list by index, so elements added meanwhile are visited; hasNext
    // must be called before each next.
    return new Iterator<T>() {//The pointer to the current index in the array
      int pos=-1;
      Object nextItem = null;

      public boolean hasNext() {//See if there is something after the current index, dropping cleared references
        nextItem = null;	  		
        // Cleared slots are removed from the list itself, so it shrinks and next() never meets
        // them.
        while(pos < mList.size()-1){
          nextItem = ((WeakReference)mList.get(pos+1)).get();
          if(nextItem == null){
            mList.remove(pos+1);
          }else{
            break;
          }
        }
        return nextItem != null;
      }
      
      public T next() {
        pos ++; //Increase index by one
        T obj = (T) ((WeakReference)mList.get(pos)).get();
        nextItem = null;
        return obj;
      }
        
      // Does nothing; removal goes through the collection's own remove.
      public void remove() {
      }
      
    }; 
  }  

}
