package com.dranotia.es.wfb.saveFile;

/** Object that contains a pair of strings: one for name, and one for value. */
public class NameValuePair {
	/**
	 * Both start empty, so toString prints "" until they are assigned.
	 */
	public String name="";
	public String value="";

	@Override
    public String toString()
	{
		return "Name:"+name+"\t"+"Value: "+this.value+"\n";
	}

}
