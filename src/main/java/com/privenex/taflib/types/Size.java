package com.privenex.taflib.types;

/**
 * A width and height pair in pixels, as returned for the screen size.
 */
public class Size extends Dimension {

	public Size(){
		super();
	}

	public Size(int width, int height){
		super(width, height);
	}
}
