/*
 * Serializable album holding a count and a list of Item, where each Item wraps a Photo and an
 * avatar flag.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class AvatarAlbum implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set independently, so it may differ from items.size().
	 */
	private  int numItems;
	private List<Item> items;
	
	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}
	public int getNumItems() {
		return numItems;
	}
	
	public void setItems(List<Item> items) {
		this.items = items;
	}
	public List<Item> getItems() {
		return items;
	}
	
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		private Photo photo;
		private boolean isAvatar;
		
		{
			// The instance initializer creates the Photo before any constructor body runs, so
			// setUrl and getUrl never see a null photo.
			photo = new Photo();
		}
		
		public Photo getPhoto() {
			return photo;
		}
		
		/**
		 * The URL lives only in the wrapped Photo, and this Item has no field of its own for it.
		 */
		public void setUrl(String url){
			photo.setUrl(url);
		}
		
		public String getUrl(){
			return photo.getUrl();
		}
		
		public void setAvatar(boolean isAvatar) {
			this.isAvatar = isAvatar;
		}
		
		public boolean isAvatar() {
			return isAvatar;
		}
		
	}
}
