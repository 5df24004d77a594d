package com.privenex.taflib.types;

/**
 * A width and height pair in pixels.
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension(){
	}

	public Dimension(int width, int height){
		this.width = width;
		this.height = height;
	}
}
