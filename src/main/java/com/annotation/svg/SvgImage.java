/*
 * Holds a drawing's top-level elements in a copy-on-write list, so iterating stays consistent
 * while elements are added, and selects or deselects every element together with its subtree.
 */
package com.annotation.svg;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgImage implements Serializable, Cloneable {
	private List<SvgElement> elements = new CopyOnWriteArrayList<>();

	
	public void addElement(SvgElement ele){
		elements.add(ele);
	}
	
	public List<SvgElement> getElements (){
		return this.elements;
	}
	
	public void setZoom(float zoom){
		
	}
	
	public void setRotation(float rotation){
		
	}
	
	public void setAllSelected(boolean selected){
		for(SvgElement ele: this.elements){
			ele.setSelected2(selected);
		}
	}
	
	/**
	 * The superclass clone copies fields, so the clone shares this same element list.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
