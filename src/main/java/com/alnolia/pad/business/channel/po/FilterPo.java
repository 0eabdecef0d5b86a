/*
 * Describes one filter: a name, a label, its option values, and a selected index kept apart from
 * the response data. Until setCurrentIndex is called, the getters fall back to the first option
 * flagged as the default.
 */
package com.alnolia.pad.business.channel.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class FilterPo extends SelectableItem{	

	public String name;
	 public String label;
	 public NamedValue[] values;
	 /**
	  * -1 means no explicit choice; transient keeps this field out of serialization.
	  */
	 private transient int currentIndex = -1;
	 
		public void setCurrentIndex(int currentIndex) {
			this.currentIndex = currentIndex;
		}
		
		public NamedValue getValue() {
			// With no explicit choice and no default option, this returns null.
			return currentIndex != -1 ? values[currentIndex] : getDefaultValue();
		}
		
		public int getCurrentIndex() {
			return currentIndex != -1 ?  currentIndex : getDefaultIndex();
		}
		
		public NamedValue getDefaultValue() {
			int index = getDefaultIndex();
			return index != -1 ? values[index] : null;
		}
		
		/**
		 * Scans for the first option with the defaults flag set. For flags false, true, true it
		 * returns 1, and it returns -1 if no flag is set; values must not be null.
		 */
		public int getDefaultIndex() {
			for (int i = 0; i < values.length; i++) {
				if (values[i].defaults) {
					return i;
				}
			}
			return -1;
		}	 
	 
	 
	 public static class NamedValue extends SelectableItem {

			public String value;
			public String label;
			public boolean defaults;			
			 public String toString() {
				return ("value=[" + value + "]," + "label=[" + label +"]," +
						"defaults=[" + defaults + "]");
			}
	 }

	public String toString() {
		return ("name=[" + name + "]," + "label=[" + label +"]," + "NamedValue=[" + values + "]," +
				"mCurrentIndex=[" + currentIndex + "]");
	}
}
